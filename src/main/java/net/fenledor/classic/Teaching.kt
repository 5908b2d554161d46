/*
 * Holds one teaching record built from a JSONObject by from, keeping the date as its raw
 * yyyy-MM-dd string; day parses it on each read, and isSunday and dateText derive from day, giving
 * false and an empty string when parsing fails.
 */
package net.fenledor.classic

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

data class Teaching(
    val id: String,
    val date: String, // ISO yyyy-MM-dd
    val title: String,
    val subtitle: String,
    val speaker: String?,
    val series: String?,
    val scripture: List<String>,
    val summary: String?,
    val kind: String?,
    val minutes: Int?,
    val vimeo: String?,
    val audio: String?,
) {
    /**
     * An empty title falls back to subtitle, and if both are empty the name is empty too.
     */
    val name: String get() = title.ifEmpty { subtitle }

    val day: Date?
        get() = try { dayFormat().parse(date) } catch (e: Exception) { null }

    val isSunday: Boolean
        get() = day?.let { Calendar.getInstance().apply { time = it }.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY } ?: false

    val dateText: String
        get() = day?.let { DateFormat.getDateInstance(DateFormat.LONG).format(it) } ?: ""

    companion object {
        fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        /**
         * date, title and subtitle become empty strings where str yields null; minutes is null
         * when the key is missing or JSON null, and a non-numeric value gives 0 through optInt.
         */
        fun from(o: JSONObject) = Teaching(
            id = o.optString("id"),
            date = o.str("date") ?: "",
            title = o.str("title") ?: "",
            subtitle = o.str("subtitle") ?: "",
            speaker = o.str("speaker"),
            series = o.str("series"),
            scripture = o.optJSONArray("scripture").strings(),
            summary = o.str("summary"),
            kind = o.str("kind"),
            minutes = if (o.isNull("minutes")) null else o.optInt("minutes"),
            vimeo = o.str("vimeo"),
            audio = o.str("audio"),
        )
    }
}
