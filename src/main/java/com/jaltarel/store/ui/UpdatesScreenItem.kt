/*
 * Renders one installed app as a rounded card in a lazy list. The class holds the list, the UI
 * state and the callbacks, and its invoke extension is called with an index inside a
 * LazyItemScope. It shows a row built by AppRow, then a release-notes line with an update icon
 * when the app has whatsNew text.
 */
package com.jaltarel.store.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltarel.store.data.InstalledInfo
import com.jaltarel.store.data.StoreApp
import java.io.File

internal class UpdatesScreenItem(
    private val items: List<InstalledInfo>,
    private val state: StoreUiState,
    private val onOpenApp: (String) -> Unit,
    private val onDownload: (StoreApp) -> Unit,
    private val onInstall: (File) -> Unit,
    private val onOpen: (StoreApp) -> Unit,
) {
  @Composable
  fun LazyItemScope.invoke(index: Int) {
    val info = items[index]
    Card(modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
      Column {
        val app = info.app
        // Download progress is looked up in state.downloads by the app's slug, so entries are
        // matched per slug, not per list position.
        val progress = state.downloads[info.app.slug]
        // remember keeps the same UpdatesOpenApp wrapper across recompositions and builds a new
        // one only when onOpenApp changes.
        AppRow(app, info, progress,
            remember(onOpenApp) { UpdatesOpenApp(onOpenApp) },
            onDownload, onInstall, onOpen)
        // Skips the notes row when whatsNew is empty or only whitespace.
        if (info.app.whatsNew.isNotBlank()) {
          Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
              verticalAlignment = Alignment.Top) {
            // The null contentDescription marks the icon as decorative. Because the row aligns to
            // Top, the 2 dp top padding inside the 16 dp box moves the icon down from the text's
            // top edge.
            Icon(imageVector = Icons.Filled.SystemUpdate,
                contentDescription = null, modifier = Modifier.size(16.dp).padding(top = 2.dp),
                tint = goldTextLight)
            Spacer(Modifier.width(8.dp))
            Text(text = info.app.whatsNew, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
          }
        }
      }
    }
  }
}
