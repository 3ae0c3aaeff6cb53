package com.rs.account.ben.bean

/** One cell of the yi/ji word grid: a section title (with its icon) or a word. */
class GridItem {
    var text: String? = null
    /**
     * Resource id of the title icon. The default 0 is never a valid resource id.
     */
    var drawableId: Int = 0
    var isTitle: Boolean = false
}
