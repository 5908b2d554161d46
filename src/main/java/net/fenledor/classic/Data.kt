/*
 * Holds the library base URL and JSON readers that return Kotlin null for a missing or null key,
 * and an empty list for a null array.
 */
package net.fenledor.classic

import org.json.JSONArray
import org.json.JSONObject

/** Base URL of the content library. */
const val LIBRARY_BASE = "https://content.example/library/"

internal fun JSONObject.str(k: String): String? = if (isNull(k)) null else optString(k)
internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { optString(it) }
