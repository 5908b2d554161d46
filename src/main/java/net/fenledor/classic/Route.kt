package net.fenledor.classic

/** The screens a layout row can open; LayoutRow.route() picks one. */
sealed class Route {
    data class Dynamic(val key: String, val title: String) : Route()
    data class ListR(val id: String) : Route()
    data class Series(val id: String) : Route()
    data class TeachingR(val id: String) : Route()
    object Live : Route()
    object Radio : Route()
    data class Web(val title: String, val url: String) : Route()
    data class Podcast(val title: String, val url: String, val image: String?) : Route()
}
