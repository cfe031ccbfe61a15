// Stand-in for DSBridge's wendu.dsbridge.DWebView (the library is not served here).
// The app uses it only as a platform WebView: its bridge is the plain addJavascriptInterface(JsApi, "app"),
// which WebView itself exposes to the page, and loadUrl("javascript:...") for calls into the page.
package wendu.dsbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * Adds nothing to WebView; DSBridge's DWebView also injects its own JS bridge.
 */
class DWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
