package net.fenledor.classic

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

// Stores the search text and runs the refresh.
class SearchTextWatcher(private val q: Ref.ObjectRef<String>, private val refresh: Ref.ObjectRef<() -> Unit>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * A null Editable counts as an empty query; q is set before refresh so refresh reads the new
     * text.
     */
    override fun afterTextChanged(e: Editable?) {
        q.element = e?.toString() ?: ""
        refresh.element()
    }
}
