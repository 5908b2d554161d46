package net.fenledor.classic

/** A series: title, subtitle, artwork variants and its items. */
data class LayoutSeries(
    val title: String?, val subtitle: String?, val banner: String?,
    val square: String?, val wide: String?, val items: List<String>,
)
