package com.jaltarel.store.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.store.data.ArabicFormat
import com.jaltarel.store.data.StoreApp
import java.io.File

/** The Updates tab: installed apps that have a newer version in the store. */
@Composable
fun UpdatesScreen(
    state: StoreUiState,
    onOpenApp: (String) -> Unit,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
    onRefresh: () -> Unit,
) {
    val updates = state.updates
    val item = UpdatesScreenItem(updates, state, onOpenApp, onDownload, onInstall, onOpen)
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("تحديثات متاحة: ${ArabicFormat.num(updates.size)}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onRefresh) { Text("تحقق الآن", color = MaterialTheme.colorScheme.tertiary) }
            }
        }
        if (updates.isEmpty()) item {
            Text("كل تطبيقاتك محدّثة", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(24.dp))
        }
        items(
            updates.size,
            key = UpdatesScreenKey({ it.app.slug }, updates),
            contentType = UpdatesScreenContentType(UpdatesScreenNullType, updates),
        ) { index -> with(item) { invoke(index) } }
    }
}
