package com.jaltarel.store.data

/** Расширение StoreApp — текущее состояние в системе. */
data class InstalledInfo(
    val app: StoreApp,
    val state: InstallState,
    val installedVersionCode: Long?,
    val installedVersionName: String?,
)
