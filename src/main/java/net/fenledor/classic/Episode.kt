package net.fenledor.classic

/** One audio episode. */
data class Episode(
    val id: String, val title: String, val date: String,
    val audio: String, val summary: String,
)
