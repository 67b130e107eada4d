/*
 * An IOException subclass that carries an integer code alongside its message.
 */
package com.jaltarel.store.data

import java.io.IOException

class ApiException(val code: Int, message: String) : IOException(message)
