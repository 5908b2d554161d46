/*
 * Lists the translations offered for reading-plan links; each id and abbr go into the page path
 * that BibleChapter.url builds.
 */
package net.fenledor.classic

// Bible.com translations: the numeric id used in page URLs plus its abbreviation.
data class BibleVersion(val id: Int, val abbr: String, val name: String) {
    companion object {
        /**
         * The list keeps the order written here, so NKJV comes first.
         */
        val all = listOf(
            BibleVersion(114, "NKJV", "New King James Version (NKJV)"),
            BibleVersion(1, "KJV", "King James Version (KJV)"),
            BibleVersion(111, "NIV", "New International Version (NIV)"),
            BibleVersion(59, "ESV", "English Standard Version (ESV)"),
            BibleVersion(116, "NLT", "New Living Translation (NLT)"),
            BibleVersion(2692, "NASB2020", "New American Standard Bible (NASB 2020)"),
        )
    }
}
