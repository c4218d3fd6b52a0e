package ru.belrolia.dynamics.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ru.belrolia.dynamics.BuildConfig
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.events.UpdateTitleTabActivity
import ru.belrolia.dynamics.externalUtils.ParseUtils
import ru.belrolia.dynamics.onesignal.Const
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.util.openWeb

class AboutFragment : BaseRiaFragment() {
  companion object {
    private val TAG = AboutFragment::class.java.simpleName
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.activity_about, container, false)
    // Applies the saved language first, so each LocaleHelper.getString call below returns text in
    // that language.
    val lang: String = LocaleHelper.getLanguage(context)
    LocaleHelper.setLocale(context, lang)
    // Joins the label, the version name and the version code, e.g. label "Version", name "2.3" and
    // code 45 give "Version 2.3 (45)".
    val appVersion = LocaleHelper.getString(R.string.settings_about_version) + " " + ParseUtils.getAppVersion(context) + " (" + ParseUtils.getCodeVersion(context) + ")"
    val tvAppVersion = view.findViewById<TextView>(R.id.about_app_version)
    tvAppVersion.text = appVersion

    val tvAppUserId = view.findViewById<TextView>(R.id.about_app_user_id)
    tvAppUserId.text = ParseUtils.getClientId()

    val tvAppCopyright = view.findViewById<TextView>(R.id.about_app_copyright)
    tvAppCopyright.text = LocaleHelper.getString(R.string.settings_about_copyright)

    val tvAboutAppText = view.findViewById<TextView>(R.id.about_text)
    tvAboutAppText.text = LocaleHelper.getString(R.string.settings_about_text)

    val tvPrivacy = view.findViewById<TextView>(R.id.privacy_policy)
    val tvUsingRules = view.findViewById<TextView>(R.id.using_rules)
    // The trending and covid flavors take their links from the handshake's GDPR data
    if(BuildConfig.FLAVOR == "trending" || BuildConfig.FLAVOR == "covid") {
      val handshake = UserAppPreference.getInstance().handshake
      val tvCookieSettings = view.findViewById<TextView>(R.id.cookieSettings)
      val grpcFeedback = view.findViewById<TextView>(R.id.grpcFeedback)
      // Shown only when the handshake, its gdpr block and the cookie URL are all non-null and the
      // URL is not blank.
      tvCookieSettings.visibility =
        if (handshake != null && handshake.gdpr != null&& handshake.gdpr.cookie != null && !handshake.gdpr.cookie.isBlank()) View.VISIBLE else View.GONE
      grpcFeedback.visibility =
        if (handshake != null && handshake.gdpr != null && handshake.gdpr.feedback_web != null && !handshake.gdpr.feedback_web.isBlank()) View.VISIBLE else View.GONE
      // The listener is attached even when the view is hidden; the handshake!! inside runs only on
      // a click, which requires the visible state and so a non-null handshake.
      tvCookieSettings.setOnClickListener {
        openWeb(context!!, handshake!!.gdpr.cookie)
      }
      grpcFeedback.setOnClickListener {
        openWeb(context!!, handshake!!.gdpr.feedback_web)
      }
      // Uses the same visibility rule as the cookie link, applied to the privacy URL. In this
      // branch tvUsingRules keeps its layout visibility and gets no listener.
      tvPrivacy.visibility = if (handshake != null && handshake.gdpr != null && handshake.gdpr.privacy != null && !handshake.gdpr.privacy.isBlank()) View.VISIBLE else View.GONE
      tvPrivacy.setOnClickListener {
        openWeb(context!!, handshake!!.gdpr.privacy)
      }
    }else {
      // Flavors without handshake data open fixed addresses for the privacy policy and the terms
      // of use.
      tvPrivacy.setOnClickListener {
        openWeb(context!!, "https://mirror.example/getcontent?url=http%3A%2F%2Fportal.example%2Fdocs%2Fprivacy%2Fpolicy.html%3Fxml=1")
      }
      tvUsingRules.setOnClickListener {
        openWeb(context!!, "https://mirror.example/getcontent?url=http%3A%2F%2Fportal.example%2Fdocs%2Fabout%2Fcopyright.html%3Fxml=1")
      }
    }
    // Logs the push player id at debug level; it is not shown on screen.
    Log.d(TAG, "getPlayerId():" + Const.getPlayerId())

    // Posts an UpdateTitleTabActivity event carrying the localized About title.
    UpdateTitleTabActivity(LocaleHelper.getString(R.string.settings_about_title)).post()
    return view
  }
}
