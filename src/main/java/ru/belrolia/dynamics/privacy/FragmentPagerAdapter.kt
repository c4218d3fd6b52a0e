/*
 * Supplies one tab per entry in tabTitles, each showing a PageFragment created for its position.
 */
package ru.belrolia.dynamics.privacy

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentPagerAdapter(
        fm: FragmentManager?,
        private val context: Context) : androidx.fragment.app.FragmentPagerAdapter(fm!!) {

    /**
     * Set this before the pager reads it: its size is the page count, and getPageTitle indexes it
     * directly.
     */
    var tabTitles: List<String> = ArrayList()

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getItem(position: Int): Fragment {
        return PageFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }
}
