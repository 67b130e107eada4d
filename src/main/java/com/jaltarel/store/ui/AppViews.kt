package com.jaltarel.store.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.jaltarel.store.R
import com.jaltarel.store.data.ArabicFormat
import com.jaltarel.store.data.DownloadProgress
import com.jaltarel.store.data.InstallState
import com.jaltarel.store.data.InstalledInfo
import com.jaltarel.store.data.StoreApp
import java.io.File

/** The app's icon, with the bundled emblem while it loads and when it can't be had. */
@Composable
fun AppIcon(app: StoreApp, size: Dp) {
    AsyncImage(
        model = app.icon,
        contentDescription = null,
        modifier = Modifier.size(size).clip(RoundedCornerShape(size / 4)),
        placeholder = painterResource(R.drawable.logo_emblem),
        error = painterResource(R.drawable.logo_emblem),
    )
}

/**
 * The one action that the state implies: a running download shows its progress, a downloaded
 * APK not yet installed offers install, an installed app offers open, and an update or a new app
 * offers download.
 */
@Composable
fun AppAction(
    app: StoreApp,
    info: InstalledInfo?,
    progress: DownloadProgress?,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
) {
    val file = progress?.file
    when {
        progress != null && !progress.finished -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
            LinearProgressIndicator(progress = { progress.fraction }, color = gold, modifier = Modifier.width(72.dp))
            Text("${ArabicFormat.num((progress.fraction * 100).toInt())}٪", style = MaterialTheme.typography.labelSmall)
        }
        file != null && info?.state != InstallState.INSTALLED -> ActionButton("تثبيت") { onInstall(file) }
        info?.state == InstallState.INSTALLED -> ActionButton("فتح") { onOpen(app) }
        info?.state == InstallState.UPDATE_AVAILABLE -> ActionButton("تحديث") { onDownload(app) }
        else -> ActionButton("تنزيل") { onDownload(app) }
    }
}

@Composable
private fun ActionButton(label: String, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = navy)) {
        Text(label, fontWeight = FontWeight.Bold)
    }
}

/** A card of the Store tab's grid; a tap opens the app. */
@Composable
fun AppCard(app: StoreApp, installedPackage: InstalledInfo?, onOpen: (StoreApp) -> Unit, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.clickable { onOpen(app) },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            AppIcon(app, 56.dp)
            Spacer(Modifier.height(8.dp))
            Text(app.name, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(app.tagline, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
            Spacer(Modifier.height(4.dp))
            val status = when (installedPackage?.state) {
                InstallState.INSTALLED -> "مثبّت"
                InstallState.UPDATE_AVAILABLE -> "تحديث متاح"
                else -> "★ ${ArabicFormat.avg(app.stats.average)}"
            }
            Text(status, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** A list row: icon, name and tagline open the app; the action sits at the end. */
@Composable
fun AppRow(
    app: StoreApp,
    info: InstalledInfo?,
    progress: DownloadProgress?,
    onOpenApp: (StoreApp) -> Unit,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onOpenApp(app) }.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(app, 52.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(app.name, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(app.tagline, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
        }
        Spacer(Modifier.width(8.dp))
        AppAction(app, info, progress, onDownload, onInstall, onOpen)
    }
}
