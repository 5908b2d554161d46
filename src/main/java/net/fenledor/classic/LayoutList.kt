package net.fenledor.classic

/** A titled list of rows shown in a given style. */
data class LayoutList(val title: String, val style: String, val rows: List<LayoutRow>)
