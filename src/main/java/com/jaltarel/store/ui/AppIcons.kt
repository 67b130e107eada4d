package com.jaltarel.store.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storefront

/** The app's icons; [Back] is the back button's spoken description. */
object AppIcons {
    val ArrowBack = Icons.AutoMirrored.Filled.ArrowBack
    val Store = Icons.Filled.Storefront
    val Grid = Icons.Filled.GridView
    val Download = Icons.Filled.Download
    val Settings = Icons.Filled.Settings
    const val Back = "رجوع"
}
