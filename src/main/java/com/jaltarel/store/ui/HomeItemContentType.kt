package com.jaltarel.store.ui

// يحوّل فهرس العنصر إلى نوع محتواه في القائمة.
internal class HomeItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; contentType receives the element, not the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
