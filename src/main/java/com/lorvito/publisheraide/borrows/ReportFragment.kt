/*
 * Hosts the report pages in a ViewPager: onCreateView reads an optional starting page and sets the
 * toolbar subtitle, onViewCreated attaches a CollectionPagerAdapter built on the child fragment
 * manager, and updateFragments refreshes the pages after their data changes.
 */
package com.lorvito.publisheraide.borrows

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import com.lorvito.publisheraide.MainActivityBottomNavigate
import com.lorvito.publisheraide.R

import java.util.ConcurrentModificationException

class ReportFragment: Fragment() {

    /**
     * Starting page from the "currentPage" argument; null opens the last page.
     */
    var currentPage: Int? = null
    lateinit var collectionPagerAdapter: CollectionPagerAdapter
    var fragments = ArrayList<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be MainActivityBottomNavigate, or this cast throws.
        val activity = activity as MainActivityBottomNavigate
        if (arguments != null) {
            if (arguments!!.containsKey("currentPage")) {
                currentPage = arguments!!.getInt("currentPage")
            }
        }

        activity.findViewById<Toolbar>(R.id.toolbar).setSubtitle(R.string.subtitle_report)
        // Inflate the layout for this fragment

        this.setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        collectionPagerAdapter = CollectionPagerAdapter(childFragmentManager, this)
        this.view!!.findViewById<ViewPager>(R.id.pager).adapter = collectionPagerAdapter
        if (currentPage != null) {
            this.view!!.findViewById<ViewPager>(R.id.pager).currentItem = currentPage!!
        }
        else {
            // The count is one past the last index; ViewPager clamps it, so the last page is
            // shown.
            this.view!!.findViewById<ViewPager>(R.id.pager).currentItem = collectionPagerAdapter.count
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first leaves only the items of reports_menu.
        menu.clear()
        inflater.inflate(R.menu.reports_menu, menu)
    }

    fun updateFragments() {
        // The page count is refreshed before each fragment updates. A NullPointerException skips
        // only that fragment, a ConcurrentModificationException ends the loop, and every entry
        // must be a MonthViewFragment for the cast.
        collectionPagerAdapter.notifyDataSetChanged()

        try {
            fragments.forEach {
                try {
                    (it as MonthViewFragment).update()
                } catch (ex: NullPointerException) {}
            }
        } catch (ex: ConcurrentModificationException) {}
    }
}
