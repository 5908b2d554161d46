package net.fenledor.classic

/** One clickable tile: optional image plus a title and subtitle. */
data class Cell(val image: String?, val title: String, val subtitle: String = "", val onClick: () -> Unit)
