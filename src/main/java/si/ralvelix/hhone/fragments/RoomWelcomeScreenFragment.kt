/*
 * Shows a room welcome page in a WebView and gives the page's JavaScript the room name and
 * passcode through an object named Android. newInstance stores the url, name and passcode in the
 * arguments bundle, filling in the [HUBIP], [CLIENT] and [REALM] placeholders first if the
 * five-argument form is used. onCreate reads the bundle back, onViewCreated finds the WebView, and
 * onResume installs a client, enables JavaScript and loads the url. The client records each page
 * URL as it starts loading. getPasscode returns the passcode only while that page URL has the same
 * scheme, host and port as the configured url.
 */
package si.ralvelix.hhone.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import org.slf4j.LoggerFactory
import si.ralvelix.hhone.MainActivity
import si.ralvelix.hhone.R
import si.ralvelix.hhone.utils.appendTag
import si.ralvelix.hhone.utils.buildLog

private const val TAG = "RoomWelcomeScreenFragment"
private const val ANDROID_JS_INTERFACE_NAME = "Android"
private const val URL_PARAMETER = "URL"
private const val ROOM_NAME_PARAMETER = "ROOM_NAME"
private const val ROOM_PASSCODE_PARAMETER = "ROOM_PASSCODE"
private const val CLIENT_TYPE_PLACEHOLDER = "[CLIENT]"
private const val HUBIP_PLACEHOLDER = "[HUBIP]"
private const val REALM_PLACEHOLDER = "[REALM]"
private const val CLIENT_TYPE = "andtv"
private val logger = LoggerFactory.getLogger(MainActivity::class.java)

internal fun substitutePlaceholdersInUrl(url: String, hubIp: String, realm:String): String =
        url.replace(HUBIP_PLACEHOLDER, hubIp, false)
                .replace(CLIENT_TYPE_PLACEHOLDER, CLIENT_TYPE, false)
                .replace(REALM_PLACEHOLDER, realm, false)

class RoomWelcomeScreenFragment : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    private var webView: WebView? = null

    private var url: String? = null
    private var roomName: String? = null
    private var roomPasscode: String? = null

    // Volatile because onPageStarted writes the value on the UI thread, while WebView runs
    // JavaScript interface calls on a different thread.
    @Volatile
    private var loadedPageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val logTag = appendTag(TAG, "onCreate")
        logger.debug(buildLog(TAG, "onCreate"))
        // Without arguments the three fields stay null, and onResume needs url to be set.
        arguments?.also {
            url = it.getString(URL_PARAMETER)
            roomName = it.getString(ROOM_NAME_PARAMETER)
            roomPasscode = it.getString(ROOM_PASSCODE_PARAMETER)
        }
        logger.debug(buildLog(logTag, "url: $url, roomName: $roomName"))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        logger.debug(buildLog(TAG, "onCreateView"))
        return inflater.inflate(R.layout.fragment_room_welcome_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.debug(buildLog(TAG, "onViewCreated"))
        webView = view.findViewById(R.id.webView)
        webView?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onResume() {
        super.onResume()
        logger.debug(buildLog(TAG, "onResume"))
        // The client is installed before loadUrl so the first page start is recorded; each later
        // navigation or redirect overwrites loadedPageUrl.
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadedPageUrl = url
                super.onPageStarted(view, url, favicon)
            }
        }
        webView?.settings?.javaScriptEnabled = true
        // Only methods marked @JavascriptInterface can be called on window.Android.
        webView?.addJavascriptInterface(this, ANDROID_JS_INTERFACE_NAME)
        webView?.loadUrl(url!!)
        logger.debug(buildLog(TAG, "onResume DONE!"))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that does not implement the interface leaves listener null; onDetach clears it
        // again.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    @JavascriptInterface
    fun getRoomName(): String {
        // A missing name is returned to JavaScript as an empty string.
        return roomName ?: ""
    }

    @JavascriptInterface
    fun getPasscode(): String {
        if (!isConfiguredOrigin(loadedPageUrl)) {
            return ""
        }
        return roomPasscode ?: ""
    }

    // A URL with no port (-1) has its scheme's default port, so it matches the same URL with that
    // port written out.
    private fun isConfiguredOrigin(pageUrl: String?): Boolean {
        val expected = url?.let { Uri.parse(it) } ?: return false
        val actual = pageUrl?.let { Uri.parse(it) } ?: return false
        // Scheme and host are compared ignoring case; a URL with no host (file:, data:) has no
        // origin to match, so it matches nothing.
        return expected.scheme.equals(actual.scheme, true) &&
                !expected.host.isNullOrEmpty() && expected.host.equals(actual.host, true) &&
                portOf(expected) == portOf(actual)
    }

    // With no port and a scheme other than http or https, the result is -1, so two such URLs count
    // as having the same port.
    private fun portOf(uri: Uri): Int = if (uri.port != -1) uri.port else
        when (uri.scheme?.lowercase()) { "http" -> 80; "https" -> 443; else -> -1 }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, roomName: String, roomPasscode: String) =
                RoomWelcomeScreenFragment().apply {
                    arguments = Bundle().apply {
                        putString(URL_PARAMETER, url)
                        putString(ROOM_NAME_PARAMETER, roomName)
                        putString(ROOM_PASSCODE_PARAMETER, roomPasscode)
                    }
                }


        /**
         * The stored URL is the substituted one, so isConfiguredOrigin compares pages against the
         * filled-in address.
         */
        @JvmStatic
        fun newInstance(url: String,
                        hubIp: String,
                        roomName: String,
                        roomPasscode: String,
                        roomRealm: String): RoomWelcomeScreenFragment {
            val substitutedUrl = substitutePlaceholdersInUrl(url, hubIp, roomRealm)
            return newInstance(substitutedUrl, roomName, roomPasscode)
        }
    }
}
