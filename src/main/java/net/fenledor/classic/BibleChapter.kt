package net.fenledor.classic

// A reading-plan stop. The plan names a book; the chosen version decides
// which bible.com page the link opens.
data class BibleChapter(val name: String, val book: String, val chapter: Int) {
    /**
     * Path is id/book.chapter.abbr, e.g. chapter 3 in version 1 ends ".3.KJV".
     */
    fun url(v: BibleVersion) =
        "https://www.bible.com/bible/${v.id}/$book.$chapter.${v.abbr}"
}
