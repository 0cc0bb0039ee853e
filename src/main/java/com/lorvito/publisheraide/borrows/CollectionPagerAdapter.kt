/*
 * Supplies one ViewPager page per month, ending with the current month at the last position.
 * getCount searches back over at most preference.getMaxMonthView() months for the oldest month
 * that has a report entry, and getItem and getPageTitle turn a position into a month and year
 * through the offset count - 1 - position. notifyDataSetChanged reloads the entries and, when the
 * page count changes, swaps in a new ReportFragment whose currentPage keeps the same month in
 * view. mainFragment must be a ReportFragment, because getItem adds each page to its fragments
 * list.
 */
package com.lorvito.publisheraide.borrows

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager

import com.lorvito.publisheraide.R

import java.util.Calendar

class CollectionPagerAdapter(fragmentManager: FragmentManager, var mainFragment: Fragment) : FragmentStatePagerAdapter(fragmentManager) {

    var context: Context = mainFragment.context!!.applicationContext
    val preference: Preference = Preference(context)
    val db: ReportEntryDatabase = ReportEntryDatabase(context)
    var reportEntries: ArrayList<ReportEntry> = db.get()
    val cal: Calendar = Calendar.getInstance()

    override fun getItem(position: Int): Fragment {

        val fragment = MonthViewFragment()
        val args = Bundle()

        val m = cal.get(Calendar.MONTH)
        var y = cal.get(Calendar.YEAR)
        // Example: in March (m = 2) with count 5, position 0 gives offset 4; since 2 < 4, mi = 12
        // - (4 - 2) = 10, which is November of the previous year.
        val offset = count - 1 - position
        var mi = m
        if (m < offset) {
            mi = 12 - (offset - m)
            y -= 1
        } else {
            mi -= offset
        }

        args.putInt(MonthViewFragment.MONTH, mi)
        args.putInt(MonthViewFragment.YEAR, y)
        fragment.arguments = args
        (mainFragment as ReportFragment).fragments.add(fragment)
        return fragment
    }

    override fun getCount(): Int {

        // The loop runs from the oldest month down to the newest, so it returns the widest window
        // whose oldest month has an entry, or 1 when no month does.
        for (i in preference.getMaxMonthView() downTo 1) {
            val m = cal.get(Calendar.MONTH)
            var y = cal.get(Calendar.YEAR)
            var mi = m
            val offset = i - 1
            if (m < offset) {
                mi = 12 - (offset - m)
                y -= 1
            } else {
                mi -= offset
            }

            for (reportEntry in reportEntries) {
                // The first two dash-separated parts are read as the year and a 1-based month, so
                // they are compared with mi + 1.
                val dates = reportEntry.formattedDate.split("-")
                if (dates[0].toInt() == y && dates[1].toInt() == mi + 1)
                    return i
            }
        }

        return 1
    }

    override fun notifyDataSetChanged() {

        // Reading count calls getCount, so prevCount is taken from the old entries before they are
        // reloaded.
        val prevCount = count
        reportEntries = db.get()
        if (count != prevCount) {
    
            val f = ReportFragment()
            var current: Int
            if (count > prevCount) {
                // Added pages are older months placed at the front, so the current index shifts
                // right by the number of added pages.
                current = mainFragment.view!!.findViewById<ViewPager>(R.id.pager).currentItem + count - prevCount
            } else {
                // pHistory is the distance from the newest page. For example, prevCount 5 with
                // current item 3 gives 1, and a new count of 3 then gives index 1.
                val pHistory = (prevCount - 1) - mainFragment.view!!.findViewById<ViewPager>(R.id.pager).currentItem
                val nHistory = (count - 1) - pHistory
                current = nHistory
            }

            val args = Bundle()
            args.putInt("currentPage", current)
            f.arguments = args
            mainFragment.fragmentManager!!.beginTransaction().replace(R.id.frame, f).commit()
        }

        super.notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence {

        var mi: Int
        val m = Calendar.getInstance().get(Calendar.MONTH)
        var y = Calendar.getInstance().get(Calendar.YEAR)
        val offset = count - 1 - position
        mi = m
        if (m < offset) {
            mi = 12 - (offset - m)
            y -= 1
        } else {
            mi -= offset
        }
        return "${getMonth(mi)} $y"
    }

    /**
     * Maps a zero-based Calendar month constant to its localized name, or null for any other
     * value.
     */
    fun getMonth(month:Int):String? {

        return when (month) {
            Calendar.JANUARY -> context.getString(R.string.january)
            Calendar.FEBRUARY -> context.getString(R.string.february)
            Calendar.MARCH -> context.getString(R.string.march)
            Calendar.APRIL -> context.getString(R.string.april)
            Calendar.MAY -> context.getString(R.string.may)
            Calendar.JUNE -> context.getString(R.string.june)
            Calendar.JULY -> context.getString(R.string.july)
            Calendar.AUGUST -> context.getString(R.string.august)
            Calendar.SEPTEMBER -> context.getString(R.string.september)
            Calendar.OCTOBER -> context.getString(R.string.october)
            Calendar.NOVEMBER -> context.getString(R.string.november)
            Calendar.DECEMBER -> context.getString(R.string.december)
            else -> null
        }
    }
}
