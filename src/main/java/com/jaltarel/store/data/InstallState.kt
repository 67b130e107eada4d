/*
 * Three states for whether an app is installed or updatable.
 */
package com.jaltarel.store.data

enum class InstallState { NOT_INSTALLED, INSTALLED, UPDATE_AVAILABLE }
