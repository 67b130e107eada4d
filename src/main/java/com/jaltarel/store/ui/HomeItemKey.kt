package com.jaltarel.store.ui

// يحوّل فهرس العنصر إلى مفتاحه في القائمة.
internal class HomeItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must lie within items, otherwise the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
