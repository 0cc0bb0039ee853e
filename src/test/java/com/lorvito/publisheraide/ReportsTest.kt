/*
 * Robolectric tests of the Reports screen, reached through the bottom navigation. A ViewPager
 * there holds one page per month, oldest first and the current month last. Each page shows the
 * month's sums and a list of its entries. Helpers find the page now shown, read its rows and open
 * a row's long-press menu. The tests edit, move, delete and restore entries, transfer leftover
 * minutes, send a month and recreate the activity, checking both stored entries and what the page
 * shows.
 */
package com.lorvito.publisheraide

import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lorvito.publisheraide.TestSupport.clickMenu
import com.lorvito.publisheraide.TestSupport.context
import com.lorvito.publisheraide.TestSupport.dialog
import com.lorvito.publisheraide.TestSupport.entries
import com.lorvito.publisheraide.TestSupport.entry
import com.lorvito.publisheraide.TestSupport.idle
import com.lorvito.publisheraide.TestSupport.monthBack
import com.lorvito.publisheraide.TestSupport.navigate
import com.lorvito.publisheraide.TestSupport.press
import com.lorvito.publisheraide.TestSupport.start
import com.lorvito.publisheraide.TestSupport.text
import com.lorvito.publisheraide.TestSupport.type
import com.lorvito.publisheraide.borrows.AddEntryDialog
import com.lorvito.publisheraide.borrows.MonthViewFragment
import com.lorvito.publisheraide.borrows.Preference
import com.lorvito.publisheraide.borrows.ReportEntry
import com.lorvito.publisheraide.borrows.ReportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    private fun reports(): MainActivityBottomNavigate {
        val activity = start()
        navigate(activity, R.id.navigation_reports)
        return activity
    }

    private fun pager(activity: MainActivityBottomNavigate) = activity.findViewById<ViewPager>(R.id.pager)

    private fun title(monthsBack: Int): String {
        val (month, year) = monthBack(monthsBack)
        val cal = Calendar.getInstance()
        // Day 1 is set together with month and year so that, on a day like the 31st, moving to a
        // shorter month cannot roll the date into the month after.
        cal.set(year, month, 1)
        return SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal.time)
    }

    /** The page the pager shows now. */
    private fun page(activity: MainActivityBottomNavigate): View {
        val pager = pager(activity)
        val report = activity.supportFragmentManager.findFragmentById(R.id.frame) as ReportFragment
        // The pager keeps neighbouring pages alive, so several MonthViewFragments are added. The
        // shown one is the fragment that has the visible hint and whose view the pager still
        // holds, and last picks the newest such fragment.
        return report.fragments.map { it as MonthViewFragment }.last {
            it.isAdded && it.view != null && it.userVisibleHint && pager.indexOfChild(it.view) >= 0
        }.view!!
    }

    private fun rows(page: View): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads only the rows the RecyclerView has laid out as children.
        return (0 until list.childCount).map { text(list.getChildAt(it), R.id.listViewSubtitle) }
    }

    private fun longPressRow(page: View, index: Int) {
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(index).findViewById<View>(R.id.listItem).performLongClick()
        // Idling lets the long-press menu dialog show before the caller looks it up.
        idle()
    }

    /** Long-press the page's first row and choose Edit; returns the edit dialog. */
    private fun openEdit(activity: MainActivityBottomNavigate): android.app.Dialog {
        longPressRow(page(activity), 0)
        dialog().findViewById<View>(R.id.edit).performClick()
        idle()
        return dialog()
    }

    @Test
    fun pagerShowsOneMonthAPageWithItsEntries() {
        // Entries 0 and 2 months back give three pages, including the empty month between them.
        entry(0, day = 1, hours = 1)
        entry(0, day = 2, hours = 2, placements = 3)
        entry(2, hours = 5, minutes = 15)
        val activity = reports()
        val pager = pager(activity)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(listOf(title(2), title(1), title(0)), (0..2).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(2, pager.currentItem)
        val current = page(activity)
        assertEquals(listOf("3", "3"), listOf(text(current, R.id.value_hours), text(current, R.id.value_placements)))
        // The current month sums 1 plus 2 hours and 0 plus 3 placements; its rows list the day-2
        // entry above the day-1 entry.
        assertEquals(listOf("hours: 2; minutes: 0; placements: 3", "hours: 1; minutes: 0; placements: 0"), rows(current))

        pager.currentItem = 1
        idle()
        // The month between holds no entry, so its page shows the empty image.
        assertEquals(View.VISIBLE, page(activity).findViewById<View>(R.id.noItemsImage).visibility)
        pager.currentItem = 0
        idle()
        assertEquals(listOf("5", "15"), listOf(text(page(activity), R.id.value_hours), text(page(activity), R.id.value_minutes)))
        assertEquals(View.GONE, page(activity).findViewById<View>(R.id.noItemsImage).visibility)
    }

    @Test
    fun longPressEditsAnEntryAClearedFieldBeingZero() {
        entry(0, hours = 1, minutes = 30, placements = 40)
        val activity = reports()
        val edit = openEdit(activity)
        type(edit, R.id.hours, "4")
        // Typing 4 and then inserting 1 in front gives 14 hours; the cleared minutes field is
        // stored as 0; the right arrow raises placements from 40 to 41.
        edit.findViewById<EditText>(R.id.hours).text.insert(0, "1")
        type(edit, R.id.minutes, "")
        edit.findViewById<View>(R.id.placementsRight).performClick()
        press(edit, BUTTON_POSITIVE)
        assertEquals(listOf(14, 0, 41), entries().single().let { listOf(it.hours, it.minutes, it.placements) })
        assertEquals(listOf("hours: 14; minutes: 0; placements: 41"), rows(page(activity)))
        assertEquals("14", text(page(activity), R.id.value_hours))
    }

    @Test
    fun dialogsOpenWhenTheScreenIsRecreatedCloseAndItsPagesStillRefresh() {
        entry(0, hours = 1)
        // Each step opens a dialog and then recreates the activity; after the last recreation no
        // DialogFragment may remain.
        openEdit(reports())
        clickMenu(TestSupport.recreate(), R.id.action_add)
        clickMenu(TestSupport.recreate(), R.id.action_send)
        val activity = TestSupport.recreate()
        assertTrue(activity.supportFragmentManager.fragments.none { it is DialogFragment })
        clickMenu(activity, R.id.action_add)
        type(dialog(), R.id.hours, "3")
        press(dialog(), BUTTON_POSITIVE)
        // The 1 stored hour plus the 3 just added give 4, so the recreated activity's page still
        // refreshes.
        assertEquals("4", text(page(activity), R.id.value_hours))
    }

    @Test
    fun studiesAverageIsPerMonthSpanned() {
        entry(2, day = 5, placements = 30, studies = 3)
        entry(0, day = 1, studies = 3)
        // Study counts are summed and divided by the months from the oldest entry to the newest.
        // Six studies over 3 months give 2, and 3 studies in one month give 3. An empty list gives
        // 0 rather than dividing by zero.
        assertEquals(2, ReportEntry.getStudiesAverageOf(entries()))
        assertEquals(3, ReportEntry.getStudiesAverageOf(entries(0)))
        assertEquals(0, ReportEntry.getStudiesAverageOf(ArrayList()))
    }

    @Test
    fun editMovingAnEntryToLastMonthShowsItOnThatPage() {
        entry(0, day = 1, hours = 1)
        entry(0, day = 2, hours = 2)
        entry(1, hours = 4)
        val activity = reports()
        // The first row is the 2-hour entry of day 2; it is moved to the 15th of last month.
        val edit = openEdit(activity)
        edit.findViewById<View>(R.id.buttonSetDate).performClick()
        idle()
        val (month, year) = monthBack(1)
        (dialog() as DatePickerDialog).apply { updateDate(year, month, 15) }.getButton(BUTTON_POSITIVE).performClick()
        idle()
        press(edit, BUTTON_POSITIVE)
        assertEquals(listOf("hours: 1; minutes: 0; placements: 0"), rows(page(activity)))
        // With entries in two months there are two pages, so index 0 is last month, where 4 plus
        // the moved 2 hours make 6.
        pager(activity).currentItem = 0
        idle()
        assertEquals("6", text(page(activity), R.id.value_hours))
        assertEquals(listOf("hours: 2; minutes: 0; placements: 0", "hours: 4; minutes: 0; placements: 0"), rows(page(activity)))
    }

    @Test
    fun deleteRemovesAnEntryAndUndoBringsItBack() {
        entry(0, day = 1, hours = 1)
        entry(0, day = 2, hours = 2)
        val activity = reports()
        // Deletes the first row, the 2-hour entry from day 2.
        longPressRow(page(activity), 0)
        dialog().findViewById<View>(R.id.delete).performClick()
        idle()
        press(dialog(), BUTTON_POSITIVE)
        assertEquals(listOf(1), entries().map { it.hours })
        assertEquals(listOf("hours: 1; minutes: 0; placements: 0"), rows(page(activity)))

        val snackbarAction = activity.findViewById<View>(android.support.design.R.id.snackbar_action)
        snackbarAction.performClick()
        idle()
        // Undo restores the entry; the hours are sorted so the order entries() returns is not
        // relied on.
        assertEquals(listOf(1, 2), entries().map { it.hours }.sorted())
        assertEquals(2, rows(page(activity)).size)
    }

    @Test
    fun deletingTheOldestMonthsLastEntryRebuildsThePages() {
        entry(0, hours = 1)
        entry(2, hours = 2)
        val activity = reports()
        // Page 0 is the month two back, whose single entry is deleted next.
        pager(activity).currentItem = 0
        idle()
        longPressRow(page(activity), 0)
        dialog().findViewById<View>(R.id.delete).performClick()
        idle()
        press(dialog(), BUTTON_POSITIVE)
        // With the oldest month now empty, the range shrinks to the current month and the pager is
        // rebuilt with one page; undo grows it back to three.
        assertEquals(1, pager(activity).adapter!!.count)
        assertEquals(title(0), pager(activity).adapter!!.getPageTitle(pager(activity).currentItem).toString())
        assertEquals("1", text(page(activity), R.id.value_hours))

        activity.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        idle()
        assertEquals(3, pager(activity).adapter!!.count)
    }

    @Test
    fun leftoverMinutesMoveToTheNextMonthOnce() {
        entry(1, minutes = 50)
        entry(1, minutes = 40)
        val activity = reports()
        clickMenu(activity, R.id.action_minutes)
        // On the current month's page the transfer is refused with this toast.
        assertEquals(context.getString(R.string.minutes_not_transferred), ShadowToast.getTextOfLatestToast())

        pager(activity).currentItem = 0
        idle()
        // Last month's 50 plus 40 minutes make 90. One hour stays there with 0 minutes, and the
        // leftover 30 go to the current month.
        clickMenu(activity, R.id.action_minutes)
        press(dialog(), BUTTON_POSITIVE)
        assertEquals(context.getString(R.string.minutes_transferred), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1", "0"), listOf(text(page(activity), R.id.value_hours), text(page(activity), R.id.value_minutes)))
        assertEquals(30, entries(0).sumBy { it.minutes })

        // A second transfer finds no leftover minutes.
        clickMenu(activity, R.id.action_minutes)
        press(dialog(), BUTTON_POSITIVE)
        assertEquals(context.getString(R.string.no_minutes), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun minutesOfThisMonthAYearAgoCanBeTransferred() {
        // Thirteen pages reach back to this month a year ago, which is the first page here.
        Preference(context).setMaxMonthView(13)
        entry(12, minutes = 40)
        val activity = reports()
        assertEquals(title(12), pager(activity).adapter!!.getPageTitle(0).toString())
        pager(activity).currentItem = 0
        idle()
        clickMenu(activity, R.id.action_minutes)
        press(dialog(), BUTTON_POSITIVE)
        assertEquals(context.getString(R.string.minutes_transferred), ShadowToast.getTextOfLatestToast())
        // The 40 minutes land in the following month, 11 months back.
        assertEquals(40, entries(11).sumBy { it.minutes })
    }

    @Test
    fun sendListsMonthsWithEntriesAndSendsTheChosenOne() {
        entry(0, hours = 1)
        entry(2, hours = 6, placements = 2)
        val activity = reports()
        clickMenu(activity, R.id.action_send)
        val list = (dialog() as android.support.v7.app.AlertDialog).listView
        // Only months with entries are offered, newest first, so the empty month between is
        // skipped.
        assertEquals(listOf(title(0), title(2)), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Item 1 is the month two back; the sent text names that month and its 6 hours and 2
        // placements.
        list.performItemClick(null, 1, 1)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Placements: 2") && text.contains("Hours: 6") && text.contains(title(2).split(" ")[0]))
    }

    @Test
    fun afterVisitingAnotherScreenAddOpensOneDialogAndRefreshes() {
        val activity = reports()
        navigate(activity, R.id.navigation_home)
        navigate(activity, R.id.navigation_reports)
        clickMenu(activity, R.id.action_add)
        // Leaving and coming back must not leave an extra add dialog: exactly one is open, and the
        // page then refreshes with its 3 hours.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is AddEntryDialog })
        type(dialog(), R.id.hours, "3")
        press(dialog(), BUTTON_POSITIVE)
        assertEquals(1, entries().size)
        assertEquals("3", text(page(activity), R.id.value_hours))
    }
}
