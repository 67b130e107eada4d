package com.jaltarel.store.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.store.data.StoreApp
import java.io.File

/** The Categories tab: each category of the catalogue with its apps. */
@Composable
fun CategoriesScreen(
    state: StoreUiState,
    onOpenApp: (String) -> Unit,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
) {
    val open = remember(onOpenApp) { UpdatesOpenApp(onOpenApp) }
    LazyColumn(Modifier.fillMaxSize()) {
        state.payload?.categories.orEmpty().forEach { category ->
            item(key = "category:${category.key}") {
                Text(category.label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.tertiary, modifier = Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp))
            }
            items(state.apps.filter { it.category == category.key }, key = { it.slug }) { app ->
                AppRow(app, state.installed[app.slug], state.downloads[app.slug], open, onDownload, onInstall, onOpen)
            }
        }
    }
}
