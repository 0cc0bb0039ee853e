/*
 * Robolectric tests of the Home screen. Each test starts the main activity, finds the screen's
 * views inside R.id.frame, and drives its buttons, menu items and dialogs. It then checks the
 * shown values, toasts and stored entries. The assertions treat entry's first argument as months
 * before the current one, and only month 0 counts toward the monthly sums.
 */
package com.lorvito.publisheraide

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvito.publisheraide.TestSupport.clickMenu
import com.lorvito.publisheraide.TestSupport.context
import com.lorvito.publisheraide.TestSupport.dialog
import com.lorvito.publisheraide.TestSupport.entries
import com.lorvito.publisheraide.TestSupport.entry
import com.lorvito.publisheraide.TestSupport.press
import com.lorvito.publisheraide.TestSupport.start
import com.lorvito.publisheraide.TestSupport.text
import com.lorvito.publisheraide.TestSupport.type
import com.lorvito.publisheraide.borrows.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The Home fragment's views live under the frame the activity fills, so every lookup starts
     * there.
     */
    private fun home(activity: MainActivityBottomNavigate) = activity.findViewById<android.view.View>(R.id.frame)

    private fun openAddDialog(activity: MainActivityBottomNavigate): android.app.Dialog {
        home(activity).findViewById<android.view.View>(R.id.buttonAdd).performClick()
        // Lets pending work run so the dialog is shown before dialog() looks for it.
        TestSupport.idle()
        return dialog()
    }

    private fun click(dialog: android.app.Dialog, vararg ids: Int) = ids.forEach { dialog.findViewById<android.view.View>(it).performClick() }

    @Test
    fun monthOverviewSumsThisMonthAndColoursByPace() {
        // Only the two current-month entries count: 2:40 plus 1:30 is 3 hours 70 minutes, shown as
        // 4 hours 10; the 9 hours a month back are left out.
        entry(0, hours = 2, minutes = 40)
        entry(0, hours = 1, minutes = 30)
        entry(1, hours = 9)
        Preference(context).setGoal(300)
        val view = home(start())
        assertEquals(listOf("4", "10", "300 hours"), listOf(text(view, R.id.hoursValue), text(view, R.id.minutesValue), text(view, R.id.goalValue)))
        // With a 300-hour goal, 4 hours gives this colour; the fresh start below with a 1-hour
        // goal must give the other one.
        assertEquals(Color.parseColor("#f44336"), view.findViewById<TextView>(R.id.hoursValue).currentTextColor)

        Preference(context).setGoal(1)
        assertEquals(Color.parseColor("#4caf50"), home(start()).findViewById<TextView>(R.id.hoursValue).currentTextColor)
    }

    @Test
    fun goalIsSetRefusedAndDeleted() {
        val activity = start()
        // The goal ends at 30, so 30.5 is the input that set it, and neither 0 nor the empty input
        // replaced it; the empty input, typed last, must raise the refusal toast checked below.
        for (input in listOf("99999999999", "30.5", "0", "")) {
            clickMenu(activity, R.id.menu_setGoal)
            type(dialog(), R.id.goalInput, input)
            press(dialog(), BUTTON_POSITIVE)
        }
        assertEquals(context.getString(R.string.could_not_added_goal), ShadowToast.getTextOfLatestToast())
        assertEquals("30 hours", text(home(activity), R.id.goalValue))
        assertEquals(30, Preference(context).getGoal())

        clickMenu(activity, R.id.menu_deleteGoal)
        assertEquals("-", text(home(activity), R.id.goalValue))
    }

    @Test
    fun addButtonStoresAnEntryAndRefusesAllZero() {
        val activity = start()
        openAddDialog(activity)
        // Confirming with every field at 0 raises a toast and stores nothing.
        press(dialog(), BUTTON_POSITIVE)
        assertEquals(context.getString(R.string.no_values), ShadowToast.getTextOfLatestToast())
        assertTrue(entries().isEmpty())

        openAddDialog(activity)
        // Two taps on the hours arrow and one on the minutes arrow store 2 hours and 5 minutes, so
        // the minutes arrow steps by 5.
        click(dialog(), R.id.hoursRight, R.id.hoursRight, R.id.minutesRight)
        type(dialog(), R.id.studies, "1")
        press(dialog(), BUTTON_POSITIVE)
        val stored = entries(0).single()
        assertEquals(listOf(2, 5, 1), listOf(stored.hours, stored.minutes, stored.studies))
        assertEquals("2", text(home(activity), R.id.hoursValue))
        assertEquals("5", text(home(activity), R.id.minutesValue))
    }

    @Test
    fun entryFieldsKeepTheirBounds() {
        val activity = start()
        val dialog = openAddDialog(activity)
        type(dialog, R.id.hours, "24")
        type(dialog, R.id.minutes, "55")
        type(dialog, R.id.placements, "3")
        // The typed 24 does not stick as hours, so the left arrow leaves 0. The right arrow does
        // not take minutes past 55. Placements go from 3 to 2.
        click(dialog, R.id.hoursLeft, R.id.minutesRight, R.id.placementsLeft)
        // typed in front of the value: 19 is within 0..90, 91 is not
        type(dialog, R.id.returnVisits, "9")
        dialog.findViewById<EditText>(R.id.returnVisits).text.insert(0, "1")
        type(dialog, R.id.studies, "1")
        dialog.findViewById<EditText>(R.id.studies).text.insert(0, "9")
        press(dialog, BUTTON_POSITIVE)
        val stored = entries().single()
        assertEquals(listOf(0, 55, 2, 19, 1), listOf(stored.hours, stored.minutes, stored.placements, stored.returnVisits, stored.studies))
    }

    @Test
    fun sendButtonSendsThisMonthsSums() {
        // This month's sums: placements 3, videos 1, 3 hours plus 70 minutes make 4 hours, return
        // visits 4, studies 1; the 7 hours a month back are left out.
        entry(0, hours = 3, minutes = 50, placements = 2, videos = 1, returnVisits = 4, studies = 1)
        entry(0, minutes = 20, placements = 1)
        entry(1, hours = 7)
        val activity = start()
        home(activity).findViewById<android.view.View>(R.id.buttonSend).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        val month = java.text.SimpleDateFormat("MMMM", java.util.Locale.ENGLISH).format(java.util.Date())
        // The placeholders take the month, then 3, 1, 4, 4, 1 from the sums above, then the app
        // name.
        assertEquals(context.getString(R.string.send_message).replace("{0}", month).replace("{1}", "3").replace("{2}", "1")
                .replace("{3}", "4").replace("{4}", "4").replace("{5}", "1").replace("{6}", context.getString(R.string.app_name)), text)
    }

    @Test
    fun pioneerModeShowsTheYearAndKeepsCredits() {
        // Pioneer mode is switched on in the default shared preferences before start, so the
        // screen is built in its year form.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_pioneer_mode", true).commit()
        entry(0, hours = 10, videos = 2)
        val activity = start()
        val view = home(activity)
        assertEquals(2, view.findViewById<LinearLayout>(R.id.contentGroup).childCount)
        assertEquals(context.getString(R.string.year_overview_pioneer), text(view, R.id.cardTitle))
        // With a goal of 840 hours and 10 logged, 830 remain; no credit yet shows a dash.
        assertEquals(listOf("10", "840 hours", "830 hours", "2", "-"), listOf(text(view, R.id.hoursValue),
                text(view, R.id.goalValue), text(view, R.id.remainingHoursValue), text(view, R.id.videosValue), text(view, R.id.creditsValue)))

        // Menu item 1 sets the credit: 0 and abc raise the refusal toast, while 12 is kept and
        // taken off the remaining hours, 840 minus 10 minus 12 giving 818.
        for (input in listOf("0", "abc", "12")) {
            clickMenu(activity, 1)
            type(dialog(), R.id.inputCredit, input)
            press(dialog(), BUTTON_POSITIVE)
            if (input != "12") assertEquals(context.getString(R.string.could_not_added_credit), ShadowToast.getTextOfLatestToast())
        }
        // The view found before the menu actions is checked again, so the screen must update these
        // same views.
        assertEquals("12 hours", text(view, R.id.creditsValue))
        assertEquals("818 hours", text(view, R.id.remainingHoursValue))

        // Menu item 2 removes the credit, so the remaining hours go back to 840 minus 10.
        clickMenu(activity, 2)
        assertEquals("-", text(view, R.id.creditsValue))
        assertEquals("830 hours", text(view, R.id.remainingHoursValue))
    }

    @Test
    fun creditItemsShowOnlyInPioneerMode() {
        val toolbar = TestSupport.toolbar(start())
        assertNotNull(toolbar.menu.findItem(R.id.menu_setGoal))
        // Without pioneer mode the credit item with id 1 is absent while the goal item is present.
        assertNull(toolbar.menu.findItem(1))
    }
}
