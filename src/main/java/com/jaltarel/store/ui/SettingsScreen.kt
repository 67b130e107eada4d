package com.jaltarel.store.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.store.BuildConfig
import com.jaltarel.store.data.ThemeMode

/** The Settings tab: theme, automatic update check, clear cache, refresh, version. */
@Composable
fun SettingsScreen(
    state: StoreUiState,
    onThemeMode: (ThemeMode) -> Unit,
    onAutoCheck: (Boolean) -> Unit,
    onClearCache: () -> Unit,
    onRefresh: () -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("المظهر", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        listOf(ThemeMode.SYSTEM to "حسب النظام", ThemeMode.LIGHT to "فاتح", ThemeMode.DARK to "داكن").forEach { (mode, label) ->
            Row(
                Modifier.fillMaxWidth().selectable(selected = state.themeMode == mode, onClick = { onThemeMode(mode) }).padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = state.themeMode == mode, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = gold))
                Text(label, modifier = Modifier.padding(start = 12.dp))
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 12.dp))
        Row(Modifier.toggleable(state.autoCheckUpdates, onValueChange = onAutoCheck), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("التحقق التلقائي من التحديثات", fontWeight = FontWeight.Bold)
                Text("إشعار عند توفر تحديث لتطبيق مثبّت", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Switch(
                checked = state.autoCheckUpdates,
                onCheckedChange = null,
                colors = SwitchDefaults.colors(checkedTrackColor = gold, checkedThumbColor = navy),
            )
        }
        HorizontalDivider(Modifier.padding(vertical = 12.dp))
        OutlinedButton(onClick = onClearCache, modifier = Modifier.fillMaxWidth()) { Text("مسح الذاكرة المؤقتة") }
        OutlinedButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) { Text("تحديث المتجر") }
        Spacer(Modifier.height(16.dp))
        Text("الإصدار ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
