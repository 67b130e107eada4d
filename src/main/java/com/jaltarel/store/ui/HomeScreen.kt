package com.jaltarel.store.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.store.data.StoreApp
import java.io.File

/** The Store tab: featured app, search, category chips and the apps two to a row. */
@Composable
fun HomeScreen(
    state: StoreUiState,
    onQuery: (String) -> Unit,
    onCategory: (String) -> Unit,
    onOpenApp: (String) -> Unit,
    onRefresh: () -> Unit,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
) {
    if (state.payload == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (state.loading) CircularProgressIndicator(color = gold)
            else Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(state.error ?: "تعذر تحميل المتجر", color = MaterialTheme.colorScheme.error)
                Button(onClick = onRefresh) { Text("إعادة المحاولة") }
            }
        }
        return
    }
    val rows = state.visibleApps.chunked(2)
    val row = HomeItemRow(rows, state, onOpenApp)
    val categories = listOf("all" to "الكل") + state.payload.categories.map { it.key to it.label }
    LazyColumn(Modifier.fillMaxSize()) {
        if (state.fromCache) item {
            Text("تعرض نسخة محفوظة من المتجر", color = MaterialTheme.colorScheme.tertiary, modifier = Modifier.padding(16.dp, 8.dp))
        }
        state.featured?.let { app ->
            item { FeaturedCard(app, state, onOpenApp, onDownload, onInstall, onOpen) }
        }
        item {
            OutlinedTextField(
                value = state.query,
                onValueChange = onQuery,
                placeholder = { Text("ابحث عن تطبيق") },
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(24.dp),
                modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp),
            )
        }
        item {
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                categories.forEach { (key, label) ->
                    FilterChip(
                        selected = state.category == key,
                        onClick = { onCategory(key) },
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = gold, selectedLabelColor = navy),
                    )
                }
            }
        }
        items(
            rows.size,
            key = HomeItemKey({ apps -> (apps as List<*>).joinToString { (it as StoreApp).slug } }, rows),
            contentType = HomeItemContentType(NullItemType, rows),
        ) { index -> row.Content(this, index) }
        if (rows.isEmpty()) item {
            Text("لا توجد نتائج", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(24.dp))
        }
    }
}

@Composable
private fun FeaturedCard(
    app: StoreApp,
    state: StoreUiState,
    onOpenApp: (String) -> Unit,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = navy),
        onClick = { onOpenApp(app.slug) },
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(app, 64.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("التطبيق المميز", color = goldLight, style = MaterialTheme.typography.labelMedium)
                Text(app.name, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(app.tagline, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall, maxLines = 2)
            }
            AppAction(app, state.installed[app.slug], state.downloads[app.slug], onDownload, onInstall, onOpen)
        }
    }
}
