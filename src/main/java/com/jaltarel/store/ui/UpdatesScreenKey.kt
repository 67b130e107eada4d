/*
 * Adapts a per-item key function into an index-based key lookup over a fixed list.
 */
package com.jaltarel.store.ui

import com.jaltarel.store.data.InstalledInfo

internal class UpdatesScreenKey(
    private val key: (InstalledInfo) -> Any,
    private val items: List<InstalledInfo>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
