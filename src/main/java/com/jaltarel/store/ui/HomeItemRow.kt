/*
 * Renders one lazy-list row from a list of app groups, drawing a card for each app with its
 * installed entry looked up by slug, and passing taps on as the app's slug.
 */
package com.jaltarel.store.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltarel.store.data.StoreApp

// صف من البطاقات؛ إذا كان فيه تطبيق واحد يُملأ الباقي بـ Spacer.
internal class HomeItemRow(
    private val items: List<List<StoreApp>>,
    private val state: StoreUiState,
    private val onOpenApp: (String) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val pair = items[index]
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            pair.forEach { app ->
                AppCard(
                    app = app,
                    installedPackage = state.installed[app.slug],
                    onOpen = { onOpenApp(it.slug) },
                    modifier = Modifier.weight(1f),
                )
            }
            // A lone app gets an equal-weight spacer, so its card takes half the row width rather
            // than all of it.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
