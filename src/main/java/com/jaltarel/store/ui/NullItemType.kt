package com.jaltarel.store.ui

// نوع المحتوى الافتراضي: null لكل عنصر.
internal object NullItemType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so no item is distinguished.
     */
    override fun invoke(item: Any?): Any? = null
}
