/*
 * Builds the store's root screen. It collects the view model's state, runs one-off effects for
 * opening the updates tab, opening a deep-linked app and showing pending notices as snackbars,
 * then draws a top bar, a bottom navigation bar and a content area. Data flows one way: each state
 * emission recomposes the tree, and every user action is handed back as a view-model method
 * reference that changes that state. A selected app takes precedence over the current tab. While
 * an app is selected, the top bar shows a back button and the bottom bar is hidden.
 */
package com.jaltarel.store.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.jaltarel.store.R

/**
 * Callers can ask to start on the updates tab or to open an app by slug. The default view model
 * comes from viewModel(), so it is scoped to the enclosing ViewModelStoreOwner and survives
 * recomposition.
 */
@Composable
fun StoreAppRoot(openUpdatesOnStart: Boolean = false, deepLinkSlug: String? = null, vm: StoreViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below STARTED, so a backgrounded screen does no UI
    // work for state changes.
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // The effect is keyed on the flag. Recomposing with the same value does not call
    // openUpdatesTab again; only a change of the key restarts it.
    LaunchedEffect(openUpdatesOnStart) { if (openUpdatesOnStart) vm.openUpdatesTab() }
    // Null and blank slugs are ignored. Keying on the slug means a new deep link with a different
    // slug opens that app, while a repeat of the same slug does not.
    LaunchedEffect(deepLinkSlug) { if (!deepLinkSlug.isNullOrBlank()) vm.openApp(deepLinkSlug) }
    // Keyed on the notice itself. If a new notice arrives while one is showing, the running effect
    // is cancelled and restarted for the new one, so consumeNotice is not reached for the old one.
    LaunchedEffect(state.notice) {
        state.notice?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the notice is
            // only consumed after the user has had the chance to see it.
            snackbar.showSnackbar(it)
            vm.consumeNotice()
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // With an app selected, the title becomes a back button plus the app
                            // name; otherwise it shows the store branding.
                            if (state.selectedApp != null) {
                                IconButton(onClick = vm::closeApp) {
                                    Icon(AppIcons.ArrowBack, AppIcons.Back, tint = Color.White)
                                }
                                Spacer(Modifier.width(4.dp))
                                // The null check above does not smart-cast a delegated property,
                                // hence the assertion; it holds because this branch only runs when
                                // selectedApp is non-null.
                                Text(state.selectedApp!!.name, color = Color.White, fontWeight = FontWeight.Black, maxLines = 1)
                            } else {
                                // The local emblem drawable serves both as the placeholder while
                                // the remote image loads and as the fallback if loading fails.
                                AsyncImage(
                                    model = "https://app.brand.example/branding/store-emblem.png",
                                    contentDescription = null,
                                    modifier = Modifier.size(width = 42.dp, height = 38.dp),
                                    placeholder = painterResource(R.drawable.logo_emblem),
                                    error = painterResource(R.drawable.logo_emblem),
                                    contentScale = ContentScale.Fit,
                                )
                                Spacer(Modifier.width(10.dp))
                                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                Text("نوفا متجر التطبيقات", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                                Text("NOVA APP STORE", color = goldLight.copy(alpha = 0.8f), letterSpacing = 2.sp, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = navy),
                )
            },
            bottomBar = {
                if (state.selectedApp == null) NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                    NavigationBarItem(selected = state.tab == StoreTab.STORE, onClick = { vm.setTab(StoreTab.STORE) }, icon = { Icon(AppIcons.Store, null) }, label = { Text("المتجر") }, colors = navColors())
                    NavigationBarItem(selected = state.tab == StoreTab.CATEGORIES, onClick = { vm.setTab(StoreTab.CATEGORIES) }, icon = { Icon(AppIcons.Grid, null) }, label = { Text("التصنيفات") }, colors = navColors())
                    // The badge appears only when the update list is non-empty and shows its size;
                    // for example, three pending updates show "3".
                    NavigationBarItem(selected = state.tab == StoreTab.UPDATES, onClick = { vm.setTab(StoreTab.UPDATES) }, icon = {
                        BadgedBox(badge = { if (state.updates.isNotEmpty()) Badge(containerColor = gold, contentColor = navy) { Text(state.updates.size.toString(), fontWeight = FontWeight.Bold) } }) {
                            Icon(AppIcons.Download, null)
                        }
                    }, label = { Text("التحديثات") }, colors = navColors())
                    NavigationBarItem(selected = state.tab == StoreTab.SETTINGS, onClick = { vm.setTab(StoreTab.SETTINGS) }, icon = { Icon(AppIcons.Settings, null) }, label = { Text("الإعدادات") }, colors = navColors())
                }
            },
            snackbarHost = { SnackbarHost(snackbar) },
            containerColor = MaterialTheme.colorScheme.background,
        ) { padding ->
            Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Copying into a local val allows a smart cast, so the details screen gets a
                // non-null app without an assertion.
                val detailApp = state.selectedApp
                // Callbacks are passed positionally as method references, so their order must
                // match the DetailsScreen parameter list.
                if (detailApp != null) DetailsScreen(state, detailApp, vm::closeApp, vm::download, vm::install, vm::openInstalled, vm::openApp, vm::rate)
                else when (state.tab) {
                    StoreTab.STORE -> HomeScreen(state, vm::setQuery, vm::setCategory, vm::openApp, vm::refresh, vm::download, vm::install, vm::openInstalled)
                    StoreTab.CATEGORIES -> CategoriesScreen(state, vm::openApp, vm::download, vm::install, vm::openInstalled)
                    StoreTab.UPDATES -> UpdatesScreen(state, vm::openApp, vm::download, vm::install, vm::openInstalled, vm::refresh)
                    StoreTab.SETTINGS -> SettingsScreen(state, vm::setThemeMode, vm::setAutoCheck, vm::clearCache, vm::refresh)
                }
            }
        }
    }
}

/**
 * This is composable because it reads MaterialTheme colors. All four items share it, so selected
 * items use gold text and a faint gold indicator.
 */
@Composable
private fun navColors(): NavigationBarItemColors = NavigationBarItemDefaults.colors(
    selectedIconColor = goldTextLight,
    selectedTextColor = goldTextLight,
    indicatorColor = gold.copy(alpha = 0.18f),
    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
)
