/*
 * One tab: key, title and icon, plus nullable list and plan strings.
 */
package net.fenledor.classic

data class LayoutTab(val key: String, val title: String, val icon: String, val list: String?, val plan: String?)
