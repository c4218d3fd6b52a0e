/*
 * Shows AboutFragment full-screen under an action bar whose title is read in the stored app
 * language, and closes on the Up arrow.
 */
package ru.belrolia.dynamics

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.belrolia.dynamics.fragments.AboutFragment
import ru.belrolia.dynamics.util.LocaleHelper

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = LocaleHelper.getString(R.string.settings_about_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores AboutFragment itself; replacing it again
        // would drop the restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, AboutFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
