package net.fenledor.classic

import android.util.Base64
import org.json.JSONObject

/**
 * Pages of the site's host under /app stay in the WebView.
 */
const val PAGE_BASE = "https://church.example/app/"
/**
 * Player-only embed with extras off; defaultVideo=next shows the upcoming service when nothing is
 * live.
 */
const val BOXCAST_EMBED = "https://boxcast.tv/view-embed/YOUR_BOXCAST_CHANNEL_ID?defaultVideo=next&playInline=1&dvr=1&showTitle=1&showDescription=0&showHighlights=0&showRelated=0&showChat=0&showDonations=0&showDocuments=0&showIndex=0&showCountdown=1&market=house-of-worship&layout=player-only"
const val RADIO_STREAM = "https://radio.church.example/stream/main"
const val RADIO_STATUS = "https://radio.church.example/stream/status-json.xsl"
const val RADIO_ART = "tile-resources-calvary-vero-radio-square.jpg"
const val RADIO_BANNER = "tile-resources-calvary-vero-radio-banner.jpg"

// Hides the site's header, footer, navigation and banners on Bible pages.
const val BIBLE_CSS = "header, footer, nav[aria-label=\"Quick navigation\"], [data-testid=\"cookie-banner-wrapper\"], .cc-banner, div.fixed.inset-x-0.bottom-0, #branch-banner-iframe, #branch-banner, iframe.branch-animation { display: none !important; } body.branch-banner-is-active { margin-top: 0 !important; }"

// Reports audible media that starts playing to the app's ccvbMedia bridge, and
// pauses all media on the page and in its frames on a ccvbPause message.
const val FRAME_SCRIPT = """
(function () {
  if (window.__ccvb) return; window.__ccvb = 1;
  function report(e) {
    var m = e.target;
    if (!m || m.paused || m.muted || m.volume === 0) return;
    try { ccvbMedia.postMessage('play'); } catch (x) {}
  }
  document.addEventListener('playing', report, true);
  document.addEventListener('volumechange', report, true);
  window.addEventListener('message', function (e) {
    var d = e.data;
    if (!d || !d.ccvbPause) return;
    document.querySelectorAll('video, audio').forEach(function (m) { m.pause(); });
    document.querySelectorAll('iframe').forEach(function (f) {
      try { f.contentWindow.postMessage({ ccvbPause: 1 }, '*'); } catch (x) {}
      if (/player\.vimeo\.com/.test(f.src)) f.contentWindow.postMessage(JSON.stringify({ method: 'pause' }), '*');
    });
  });
})();
"""

/**
 * Fixed text with no outside data, so nothing here is escaped; allow lets the embed autoplay and
 * go fullscreen.
 */
val LIVE_PAGE = head("h1 { font-weight: 800; } h1 .dot { color: #ff3b30; } p { color: #bbb; }") +
    """
<div class="player"><iframe src="$BOXCAST_EMBED" title="Church live service"
  allow="autoplay; encrypted-media; fullscreen; picture-in-picture" allowfullscreen></iframe></div>
<div class="info"><h1><span class="dot">●</span> Live Service</h1>
  <p>Sundays at 9:20 AM and Thursdays at 6:50 PM. When nothing is on, the player shows the next service and when it starts.</p></div>
</body></html>"""

// Adds the given CSS to the page once, as an adopted sheet or else a <style> element.
fun cssScript(css: String): String =
    """(function(){var css=${JSONObject.quote(css)};
  if (window.__ccvbCss === css) return; window.__ccvbCss = css;
  try { var sh = new CSSStyleSheet(); sh.replaceSync(css); document.adoptedStyleSheets = document.adoptedStyleSheets.concat([sh]); return; } catch (x) {}
  var s = document.createElement('style'); s.textContent = css; (document.head || document.documentElement).appendChild(s);
})();"""

// Style shared by the generated pages.
private const val STYLE = """
  html, body { margin: 0; background: #000; color: #fff; font: 17px/1.5 Roboto, system-ui, sans-serif; }
  .player { position: relative; width: 100%; aspect-ratio: 16 / 9; background: #111; }
  .player iframe { position: absolute; inset: 0; width: 100%; height: 100%; border: 0; }
  .audio { padding: 24px 16px 8px; text-align: center; } .audio audio { width: 100%; }
  .thumb { width: 60%; max-width: 280px; aspect-ratio: 1; object-fit: cover; margin: 0 auto 16px; display: block; }
  .none { padding: 40px 16px; color: #999; text-align: center; }
  .info { padding: 16px 16px 40px; }
  h1 { margin: 0 0 4px; font-size: 24px; line-height: 1.25; }
  h2 { margin: 0 0 10px; font-size: 18px; font-weight: 500; color: #ccc; }
  .meta { color: #999; font-size: 15px; margin-bottom: 14px; }
  .series { color: #999; font-size: 14px; text-transform: uppercase; letter-spacing: .04em; margin-bottom: 6px; }
  p { margin: 0 0 12px; color: #ddd; }
"""

/**
 * Opens html, head and body; each page must close </body></html> itself. extra follows STYLE, so
 * it wins over STYLE rules of equal specificity.
 */
private fun head(extra: String = ""): String =
    """<!doctype html><html lang="en"><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1"><style>$STYLE$extra</style></head><body>"""

// Inline cover image, or nothing when the art isn't available.
private fun thumbTag(art: String?): String =
    Art.bytes(art)?.let { "<img class=\"thumb\" src=\"data:image/jpeg;base64," +
        Base64.encodeToString(it, Base64.NO_WRAP) + "\" alt=\"\">" } ?: ""

/**
 * & goes first so the entities added after it aren't escaped twice. Single quotes stay as they
 * are, so use it only in text and double-quoted attributes.
 */
fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

fun teachingPage(t: Teaching): String {
    // Order: an audio-kind teaching with a file shows audio with cover art, then a Vimeo video,
    // then plain audio without art, then a not-online notice.
    val video = if (t.kind == "audio" && t.audio != null)
        "<div class=\"audio\">${thumbTag(Layout.oldThumb(t.id, t.series, Store.seriesOf[t.id]))}<audio controls preload=\"metadata\" src=\"https://media.church.example/library/${t.audio}\"></audio></div>"
    else if (t.vimeo != null)
        "<div class=\"player\"><iframe src=\"https://player.vimeo.com/video/${t.vimeo}?title=0&byline=0&portrait=0&dnt=1&playsinline=1\"\n" +
        "  allow=\"autoplay; fullscreen; picture-in-picture\" allowfullscreen title=\"${esc(t.name)}\"></iframe></div>"
    else if (t.audio != null)
        "<div class=\"audio\"><audio controls preload=\"metadata\" src=\"https://media.church.example/library/${t.audio}\"></audio></div>"
    else "<div class=\"none\">This Teaching isn't online yet.</div>"

    // Empty parts are dropped before joining, so no stray separators: speaker null, dateText "",
    // scripture ["John 3", "Acts 2"] gives "John 3, Acts 2".
    val meta = listOf(
        t.speaker ?: "", t.dateText, t.scripture.joinToString(", ")
    ).filter { it.isNotEmpty() }.joinToString(" · ") { esc(it) }
    // Each non-blank line becomes its own escaped paragraph; "a\n\nb" gives two <p>, and a null
    // summary gives none.
    val desc = (t.summary ?: "").split("\n").filter { it.isNotBlank() }
        .joinToString("") { "<p>${esc(it)}</p>" }

    // The series line is left out when series is null.
    return head() + video + """<div class="info">
  ${t.series?.let { "<div class=\"series\">${esc(it)}</div>" } ?: ""}
  <h1>${esc(t.name)}</h1>
  ${if (t.title.isNotEmpty() && t.subtitle.isNotEmpty()) "<h2>${esc(t.subtitle)}</h2>" else ""}
  <div class="meta">$meta</div>
  $desc
</div></body></html>"""
}

/**
 * The cover is left out when Art has no bytes for picture; e.audio is escaped because it sits in a
 * quoted attribute.
 */
fun episodePage(e: Episode, picture: String?): String =
    head() + "<div class=\"audio\">${thumbTag(picture)}<audio controls preload=\"metadata\" src=\"${esc(e.audio)}\"></audio></div>" +
    "<div class=\"info\"><h1>${esc(e.title)}</h1><div class=\"meta\">${esc(e.date)}</div><p>${esc(e.summary)}</p></div></body></html>"
