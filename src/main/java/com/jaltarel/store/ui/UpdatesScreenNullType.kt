/*
 * Function object that ignores its argument and always returns null.
 */
package com.jaltarel.store.ui

object UpdatesScreenNullType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
