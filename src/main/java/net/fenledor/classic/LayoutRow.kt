/*
 * One list row: title, subtitle, an optional image and an Opens value.
 */
package net.fenledor.classic

data class LayoutRow(val title: String, val subtitle: String, val image: String?, val open: Opens)
