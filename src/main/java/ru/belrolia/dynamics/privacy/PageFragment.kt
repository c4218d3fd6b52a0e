/*
 * Shows one of two policy pages in a WebView. newInstance stores the page index in the fragment
 * arguments, and onCreate reads it back. onCreateView then loads the privacy URL for page 0, or
 * the cookie URL for any other page, taken from the stored handshake. A progress bar stays visible
 * until the page finishes loading. If no handshake is stored, the inflated layout is returned
 * without loading anything.
 */
package ru.belrolia.dynamics.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.prefs.UserAppPreference

class PageFragment : Fragment() {

    /**
     * Defaults to 0, so a fragment created without arguments shows the privacy page.
     */
    private var mPage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mPage = arguments!!.getInt(ARG_PAGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_web_view, container, false)
        val mUserAppPref = UserAppPreference.getInstance()
        val mHandshake = mUserAppPref.handshake
        if (mHandshake != null) {
            val pbLoading = view.findViewById<ProgressBar>(R.id.progressBar)
            pbLoading?.visibility = View.VISIBLE
            val webView = view.findViewById<WebView>(R.id.webView)!!
            val webviewSettings = webView.settings
            webviewSettings.javaScriptEnabled = true
            view.findViewById<WebView>(R.id.webView)!!.webViewClient = object : WebViewClient() {
                override fun onPageFinished(webView: WebView?, url: String?) {
                    // The progress bar lives in the fragment's root layout, not inside the WebView
                    val pbLoading = view.findViewById<ProgressBar>(R.id.progressBar)
                    pbLoading?.visibility = View.GONE
                }
            }
            // Position 0 maps to gdpr.privacy; position 1 from the pager, or any other value, maps
            // to gdpr.cookie.
            view.findViewById<WebView>(R.id.webView).loadUrl(if (mPage == 0) mHandshake.gdpr.privacy else mHandshake.gdpr.cookie)
        }
        return view
    }

    companion object {

        const val ARG_PAGE = "ARG_PAGE"

        /**
         * Passing the page through arguments lets the framework recreate the fragment with the
         * same index.
         */
        fun newInstance(page: Int): PageFragment {
            val args = Bundle()
            args.putInt(ARG_PAGE, page)
            val fragment = PageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
