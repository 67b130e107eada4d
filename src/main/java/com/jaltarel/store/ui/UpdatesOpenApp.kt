/*
 * Adapts a slug callback so that it can be called with a whole app.
 */
package com.jaltarel.store.ui

import com.jaltarel.store.data.StoreApp

internal class UpdatesOpenApp(
    private val onOpenApp: (String) -> Unit,
) : (StoreApp) -> Unit {
    override fun invoke(app: StoreApp) = onOpenApp(app.slug)
}
