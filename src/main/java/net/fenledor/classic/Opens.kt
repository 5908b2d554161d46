package net.fenledor.classic

/**
 * Several fields may be set; route() takes one by fixed priority.
 */
data class Opens(val list: String?, val series: String?, val item: String?,
    val dynamic: String?, val action: String?, val url: String?)
