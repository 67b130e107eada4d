/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package com.jaltarel.store.ui

import com.jaltarel.store.data.InstalledInfo

internal class UpdatesScreenContentType(
    private val contentType: (InstalledInfo) -> Any?,
    private val items: List<InstalledInfo>,
) : (Int) -> Any? {
  /**
   * An index outside items throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
