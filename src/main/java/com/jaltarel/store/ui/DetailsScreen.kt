package com.jaltarel.store.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.jaltarel.store.R
import com.jaltarel.store.data.ArabicFormat
import com.jaltarel.store.data.StoreApp
import java.io.File

/** One app's page: its fields, action, rating, screenshots and the store's other apps. */
@Composable
fun DetailsScreen(
    state: StoreUiState,
    app: StoreApp,
    onBack: () -> Unit,
    onDownload: (StoreApp) -> Unit,
    onInstall: (File) -> Unit,
    onOpen: (StoreApp) -> Unit,
    onOpenApp: (String) -> Unit,
    onRate: (String, Int) -> Unit,
) {
    BackHandler(onBack = onBack)
    val others = state.apps.filter { it.slug != app.slug }
    val open = remember(onOpenApp) { UpdatesOpenApp(onOpenApp) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(app, 72.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(app.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text(app.nameEn, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(app.developer, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.bodySmall)
                }
                AppAction(app, state.installed[app.slug], state.downloads[app.slug], onDownload, onInstall, onOpen)
            }
            Text(app.tagline, modifier = Modifier.padding(horizontal = 16.dp))
        }
        item {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                Stat("التنزيلات", ArabicFormat.num(app.stats.downloads))
                Stat("التقييم", "${ArabicFormat.avg(app.stats.average)} (${ArabicFormat.num(app.stats.ratingCount)})")
                Stat("الحجم", app.sizeLabel.ifBlank { ArabicFormat.size(app.sizeBytes) })
                Stat("الإصدار", app.version)
            }
        }
        item { RatingSection(state, app, onRate) }
        if (app.shots.isNotEmpty()) item {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(app.shots) { shot ->
                    AsyncImage(
                        model = shot,
                        contentDescription = null,
                        modifier = Modifier.size(width = 140.dp, height = 250.dp).clip(RoundedCornerShape(16.dp)),
                        placeholder = painterResource(R.drawable.logo_lockup),
                        error = painterResource(R.drawable.logo_lockup),
                    )
                }
            }
        }
        item { Section("عن التطبيق", app.description) }
        if (app.features.isNotEmpty()) item { Section("المزايا", app.features.joinToString("\n") { "• $it" }) }
        if (app.whatsNew.isNotBlank()) item { Section("ما الجديد في ${app.version}", app.whatsNew) }
        if (others.isNotEmpty()) item { Section("تطبيقات أخرى", "") }
        items(others, key = { it.slug }) { other ->
            AppRow(other, state.installed[other.slug], state.downloads[other.slug], open, onDownload, onInstall, onOpen)
        }
    }
}

@Composable
private fun Stat(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun Section(title: String, text: String) {
    Column(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
        Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.tertiary)
        if (text.isNotBlank()) Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Five stars that vote through [onRate]; they wait while a vote is on its way. */
@Composable
private fun RatingSection(state: StoreUiState, app: StoreApp, onRate: (String, Int) -> Unit) {
    val rating = state.rating
    Column(Modifier.fillMaxWidth().padding(16.dp, 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("قيّم التطبيق", fontWeight = FontWeight.Bold)
        Row {
            (1..5).forEach { stars ->
                IconButton(onClick = { onRate(app.slug, stars) }, enabled = !state.ratingSubmitting) {
                    Icon(
                        if (stars <= (rating?.myVote ?: 0)) Icons.Filled.Star else Icons.Filled.StarBorder,
                        contentDescription = "$stars من ٥",
                        tint = gold,
                    )
                }
            }
        }
        if (rating != null) Text(
            "المتوسط ${ArabicFormat.avg(rating.average)} من ${ArabicFormat.num(rating.count)} تقييم",
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(4.dp))
    }
}
