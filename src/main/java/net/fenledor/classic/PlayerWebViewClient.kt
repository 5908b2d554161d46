package net.fenledor.classic

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Unless browsing, only about:, data: and /app pages of the site load here;
// other main-frame links are opened outside.
class PlayerWebViewClient(
    private val browse: Boolean,
    private val activity: MainActivity,
    private val css: String?,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Subframes, such as embedded players, always load in place.
        if (request.isForMainFrame) {
            if (browse) {
                return false
            }
            val u = request.url
            if (u.scheme != "about") {
                if (u.scheme != "data") {
                    // On the site's host, only /app paths stay here; its other paths and every
                    // other host go to openOutside.
                    if (u.host == "church.example") {
                        if (!u.path.orEmpty().startsWith("/app")) {
                            activity.openOutside(u.toString())
                            return true
                        }
                        return false
                    }
                    activity.openOutside(u.toString())
                    return true
                }
                return false
            }
            return false
        }
        return false
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        // Injected at commit and again at finish so the style shows early and holds after late
        // changes; cssScript skips a second identical injection.
        if (css != null) {
            view.evaluateJavascript(cssScript(css), null)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        view.evaluateJavascript(FRAME_SCRIPT, null)
        if (css != null) {
            view.evaluateJavascript(cssScript(css), null)
        }
    }
}
