/*
 * Runs the entry screen. It sets a locale, clears the local article store and asks for a
 * handshake, then opens the next screen when that request finishes. The activity is itself the rx
 * Observer passed to LoadDataManager.reqHandshake, so onCompleted chooses the next screen and
 * onError shows a toast and reveals the enter button. The private FLAVOR constant picks the locale
 * and decides whether the language and privacy screens can appear.
 */
package ru.belrolia.dynamics

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import java.util.Calendar

import ru.belrolia.dynamics.db.ArticleEntryManager
import ru.belrolia.dynamics.externalUtils.ParseUtils
import ru.belrolia.dynamics.http.LoadDataManager
import ru.belrolia.dynamics.prefs.prefs
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.LocaleHelper

import rx.Observer

class EnterActivity : AppCompatActivity(), Observer<Any> {
    var splashLogo: ImageView? = null
    var mEnterButton: AppCompatButton? = null

    override fun onStop() {
        super.onStop()
    }

    /**
     * Only a successful return from the language screen, started with LANG_CHANGE, re-applies the
     * chosen language, refreshes the logo and button text and retries the handshake.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == LANG_CHANGE) {
            LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))
            splashLogo!!.setImageResource(R.drawable.splash_logo)
            mEnterButton!!.text = LocaleHelper.getString(R.string.continue_action)
            LoadDataManager.INSTANCE.reqHandshake(this)
        }
    }

    override fun onStart() {
        super.onStart()
        ParseUtils.unSubscribe(applicationContext)

        // The timer below runs only for users with no stored token. A start date of 0 is replaced
        // by the current time. Once 1209600000 ms (14 × 24 × 3600 × 1000) have passed, the date
        // goes back to 0 and the flag is raised.
        val tokenKey = UserAppPreference.getInstance().tokenStringKey
        if (tokenKey.isEmpty()) {
            val currentDate = Calendar.getInstance()
            val startDate = UserAppPreference.getInstance().profDialogToShowStartDate
            if (startDate == null || startDate != 0L) {
                // two weeks have passed since the start date
                if (currentDate.getTimeInMillis() >= startDate + 1209600000L) {
                    UserAppPreference.getInstance().profDialogToShowStartDate = 0L
                    UserAppPreference.getInstance().profDialogToShowFlag = true
                }
            } else {
                //set new date
                UserAppPreference.getInstance().profDialogToShowStartDate = currentDate.getTimeInMillis()
            }
        }

        // With FLAVOR set to "dynamics", this goes straight to dropDbAndHsReq. Only "trending" may
        // open the language screen first, on a first launch.
        if (FLAVOR == "trending") {
            if (UserAppPreference.getInstance().firstLaunchKey) {
                val i = Intent(this, LangActivity::class.java)
                startActivityForResult(i, LANG_CHANGE)
            } else {
                dropDbAndHsReq()
            }
        } else {
            dropDbAndHsReq()
        }
    }

    /**
     * Requests the handshake when the drop transaction reports completion, or at once if drop
     * throws, so a handshake is attempted on both paths.
     */
    fun dropDbAndHsReq() {
        try {
            ArticleEntryManager.drop(this, object : ArticleEntryManager.TransactionComplete {
                override fun onComplete() {
                    LoadDataManager.INSTANCE.reqHandshake(this@EnterActivity)
                }
            })
        } catch (e: Exception) {
            LoadDataManager.INSTANCE.reqHandshake(this@EnterActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter)
        LocaleHelper.setLocale(this, if (FLAVOR == "trending") LocaleHelper.getLanguage(
                this) else if (FLAVOR == "covid") "en" else "ru")
        splashLogo = findViewById(R.id.splash_logo)
        mEnterButton = findViewById(R.id.enter_button)
        splashLogo!!.setImageResource(R.drawable.splash_logo)
        mEnterButton!!.text = LocaleHelper.getString(R.string.continue_action)
        mEnterButton!!.setOnClickListener { LoadDataManager.INSTANCE.reqHandshake(this@EnterActivity) }
    }

    /**
     * True when the stored handshake has GDPR data with a non-empty privacy or cookie text. False
     * when the handshake or its gdpr part is null.
     */
    private val isGDPR: Boolean
        get() {
            val hs = UserAppPreference.getInstance().handshake
            if (hs != null && hs.gdpr != null && (!TextUtils.isEmpty(hs.gdpr.privacy) || !TextUtils.isEmpty(hs.gdpr.cookie))) {
                return true
            }
            return false
        }

    override fun onCompleted() {
        val gdprAlreadyShown: Boolean = prefs().getBoolean("POLICY_AGREED", false)
        val gdprUpdated: Boolean = prefs().getBoolean("KEY_POLICY_UPDATED", false)

        if (FLAVOR == "trending") {
            if (isGDPR) {
                // The policy screen opens if the policy was never agreed or is marked as updated;
                // otherwise the tabs open.
                if (!gdprAlreadyShown || gdprUpdated) {
                    startPolicyActivity()
                } else {
                    startTabsActivity()
                }
            } else {
                startTabsActivity()
            }
        } else {
            startTabsActivity()
        }
    }

    private fun startPolicyActivity() {
        val i = Intent(this, PrivacyActivity::class.java)
        passPushData(i)
        startActivity(i)
        finish()
    }

    private fun startTabsActivity() {
        val i = Intent(this, TabsActivity::class.java)
        passPushData(i)
        // These flags start the tabs screen in a new task and clear the old one, so Back cannot
        // return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(i)
        this.finish()
    }

    /**
     * Copies a non-empty "article" extra from the launching intent to the next screen's intent.
     */
    private fun passPushData(intent: Intent) {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("article"))) {
            intent.putExtra("article", getIntent().getStringExtra("article"))
        }
    }

    /**
     * Shows the enter button, whose click listener from onCreate retries the handshake.
     */
    override fun onError(e: Throwable) {
        Toast.makeText(this, LocaleHelper.getString(R.string.connection_error_info), Toast.LENGTH_LONG).show()
        mEnterButton!!.visibility = View.VISIBLE
    }

    override fun onNext(o: Any) {}

    companion object {
        const val LANG_CHANGE = 1000

        // build flavour of this app
        private const val FLAVOR = "dynamics"
    }
}
