/*
 * Hosts LangChangeFragment for picking the app language; the Up arrow appears only when the
 * launching intent sets SHOW_BACK_PARAM to true.
 */
package ru.belrolia.dynamics

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.belrolia.dynamics.fragments.LangChangeFragment
import ru.belrolia.dynamics.prefs.UserAppPreference

class LangActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("SHOW_BACK_PARAM", false))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, LangChangeFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Sets firstLaunchKey to false, then reports RESULT_OK before finishing; leaving by Up instead
     * gives the caller the default cancelled result.
     */
    fun applyLangChange() {
        UserAppPreference.getInstance().firstLaunchKey = false
        setResult(RESULT_OK)
        finish()
    }
}
