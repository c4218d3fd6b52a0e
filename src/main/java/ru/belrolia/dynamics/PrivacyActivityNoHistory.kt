/*
 * Shows the privacy consent screen and stores the user's agreement in preferences. On creation it
 * reads the "POLICY_AGREED" and "KEY_POLICY_UPDATED" flags to decide whether the update notice and
 * accept button show. It reads the handshake from UserAppPreference to decide whether the privacy
 * and cookie link buttons show. Accepting sets the agreed flag, clears the update flag and opens
 * TabsActivity, passing any "article" extra along.
 */
package ru.belrolia.dynamics

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import ru.belrolia.dynamics.prefs.prefs
import ru.belrolia.dynamics.prefs.set
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.util.openWeb

open class PrivacyActivityNoHistory : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))

        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val displayed: Boolean = prefs().getBoolean("POLICY_AGREED", false)
        val needUpdate: Boolean = prefs().getBoolean("KEY_POLICY_UPDATED", false)

        supportActionBar!!.title = LocaleHelper.getString(R.string.gdpr_title)

        findViewById<TextView>(R.id.privacyUpdatedText).visibility = if (needUpdate) View.VISIBLE else View.GONE

        // Accept stays visible unless the policy was agreed and no update is pending, so
        // agreed=true with updated=true still shows it.
        if (displayed && !needUpdate)
            findViewById<AppCompatButton>(R.id.acceptButton).visibility = View.GONE
        else
            findViewById<AppCompatButton>(R.id.acceptButton).visibility = View.VISIBLE

        findViewById<AppCompatButton>(R.id.acceptButton).setOnClickListener {
            prefs()["POLICY_AGREED"] = true //Aggree
            prefs()["KEY_POLICY_UPDATED"] = false //Remove needUpdate
            startTabsActivity()
        }

        val hs = UserAppPreference.getInstance().handshake

        // A link shows only when the handshake holds a non-blank URL for it; the click handlers
        // below rely on this, as they dereference hs without a null test.
        findViewById<AppCompatButton>(R.id.privacyPolicy).visibility = if (hs != null && hs.gdpr != null && hs.gdpr.privacy != null && hs.gdpr.privacy.isNotBlank()) View.VISIBLE else View.GONE
        findViewById<AppCompatButton>(R.id.cookiePolicy).visibility = if (hs != null && hs.gdpr != null && hs.gdpr.cookie != null && hs.gdpr.cookie.isNotBlank()) View.VISIBLE else View.GONE

        findViewById<AppCompatButton>(R.id.privacyPolicy).setOnClickListener {
            this.openWeb(hs!!.gdpr.privacy)
        }

        findViewById<AppCompatButton>(R.id.cookiePolicy).setOnClickListener {
            this.openWeb(hs!!.gdpr.cookie)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Finishing after the start removes this screen from the back stack, so Back from the tabs
     * does not return here.
     */
    private fun startTabsActivity() {
        val intent = Intent(this, TabsActivity::class.java)
        passPushData(intent)
        startActivity(intent)
        finish()
    }

    private fun passPushData(otherIntent: Intent) {
        // Only a non-empty "article" extra is copied; otherwise the new intent gets no such key.
        if (!TextUtils.isEmpty(intent.getStringExtra("article"))) {
            otherIntent.putExtra("article", intent.getStringExtra("article"))
        }
    }
}
