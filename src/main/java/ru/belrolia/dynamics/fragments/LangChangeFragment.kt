/*
 * Shows a radio list of five languages and switches the app locale when the user picks one.
 * onCreateView first applies the stored language's layout direction, then checks the matching
 * button, and only afterwards attaches the listener. Because of that order, the initial check does
 * not count as a user change. A pick sets the locale, retitles the action bar and raises the
 * shared changed flag. It also resets the stored policy agreement and hands control to the host
 * LangActivity.
 */
package ru.belrolia.dynamics.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment

import ru.belrolia.dynamics.LangActivity
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.prefs.prefs
import ru.belrolia.dynamics.prefs.set
import ru.belrolia.dynamics.util.LocaleHelper

class LangChangeFragment : Fragment() {

    var rootView: View? = null
    var radioGroup: RadioGroup? = null
    /**
     * Requires the host to be a LangActivity with a support action bar; otherwise a cast fails or
     * the !! throws.
     */
    var radioGroupOnCheckedChangeListener: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // The language is looked up from the checked button's view id, not from its label.
            val language = LocaleHelper.getStringResourceByName(checkedId, activity)
            LocaleHelper.setLocale(activity, language)
            (activity as AppCompatActivity).supportActionBar!!.setTitle(LocaleHelper.getString(R.string.choose_lang_title))
            changed = true
            prefs()["POLICY_AGREED"] = false
            (activity as LangActivity).applyLangChange()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.fragment_lang_change, null)
        radioGroup = rootView!!.findViewById(R.id.lang_change_radio_group)
        val en = rootView!!.findViewById<AppCompatRadioButton>(R.id.en)
        val ar = rootView!!.findViewById<AppCompatRadioButton>(R.id.ar)
        val es = rootView!!.findViewById<AppCompatRadioButton>(R.id.es)
        val zh = rootView!!.findViewById<AppCompatRadioButton>(R.id.zh)
        val fa = rootView!!.findViewById<AppCompatRadioButton>(R.id.fa)
        // Must run after rootView is assigned, because applyLayoutDirection dereferences it with
        // !!.
        applyLayoutDirection()
        // Russian and unknown languages fall back to the English button
        val languageId = when (LocaleHelper.getLanguage(context)) {
            "ru" -> {
                -1
            }
            "en" -> {
                R.id.en
            }
            "es" -> {
                R.id.es
            }
            "ar" -> {
                R.id.ar
            }
            "zh" -> {
                R.id.zh
            }
            "fa" -> {
                R.id.fa
            }
            else -> {
                -1
            }
        }
        // The check happens before the listener is attached on the next line, so it triggers
        // neither a locale change nor the LangActivity handoff.
        radioGroup!!.check(if (languageId == -1) R.id.en else languageId)
        radioGroup!!.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener)
        en.setText(R.string.lang_en)
        es.setText(R.string.lang_es)
        zh.setText(R.string.lang_zh)
        ar.setText(R.string.lang_ar)
        fa.setText(R.string.lang_fa)

        // Applies the locale of the checked button. For a stored "ru" the English button was
        // checked above, so this replaces ru with the language derived from that button.
        val language = LocaleHelper.getStringResourceByName(radioGroup!!.checkedRadioButtonId, activity)
        LocaleHelper.setLocale(activity, language)

        return rootView
    }


    /**
     * Re-applies the stored language. On API 17 and up it then copies the resulting configuration
     * direction onto both this fragment's root and the window decor view. It also invalidates the
     * options menu so the action bar items are rebuilt for that direction.
     */
    fun applyLayoutDirection() {
        LocaleHelper.setLocale(activity, LocaleHelper.getLanguage(activity))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val supportActionBar = (activity as AppCompatActivity).supportActionBar
            if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                rootView!!.layoutDirection = View.LAYOUT_DIRECTION_RTL
                activity!!.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                rootView!!.layoutDirection = View.LAYOUT_DIRECTION_LTR
                activity!!.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            supportActionBar?.invalidateOptionsMenu()
        }
    }

    companion object {
        /**
         * Exposed to Java as a plain static field. Once any selection sets it to true, nothing in
         * this class sets it back.
         */
        @JvmField
        var changed = false
    }

}
