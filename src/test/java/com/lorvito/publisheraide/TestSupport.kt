/*
 * Helpers that drive the app the way a user would and read its results back. start keeps the
 * activity controller that recreate later reuses, so recreate needs an earlier start. Each UI
 * helper lets the paused main looper run for a moment after acting, so that posted work finishes
 * before assertions run. entry and entries write and read report entries through
 * ReportEntryDatabase, using monthBack to name a month relative to today.
 */
package com.lorvito.publisheraide

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorvito.publisheraide.borrows.ReportEntry
import com.lorvito.publisheraide.borrows.ReportEntryDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Drives the app as a user would: start, bottom navigation, toolbar menu, dialogs. */
object TestSupport {
    /**
     * This is a getter, so each access returns the application of the test that is running now.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper by 50 ms, running posted tasks and short delayed ones.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

    /**
     * This is set only by start; calling recreate before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivityBottomNavigate>

    /** Starts the main activity as the launcher does, past the intro unless [introDone] is false. */
    fun start(introDone: Boolean = true): MainActivityBottomNavigate {
        // commit writes synchronously, so the flag is visible when the activity is created; when
        // introDone is false, the stored value is left as it is.
        if (introDone) PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_start", true).commit()
        controller = Robolectric.buildActivity(MainActivityBottomNavigate::class.java).setup()
        idle()
        return controller.get()
    }

    /** Recreates the activity started last, as a rotation does. */
    fun recreate(): MainActivityBottomNavigate {
        controller.recreate()
        idle()
        return controller.get()
    }

    fun navigate(activity: MainActivityBottomNavigate, itemId: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = itemId
        idle()
    }

    fun toolbar(activity: MainActivityBottomNavigate): Toolbar = activity.findViewById(R.id.toolbar)

    fun clickMenu(activity: MainActivityBottomNavigate, itemId: Int) {
        // The menu is rebuilt for the current screen before lookup; checkNotNull fails the test
        // with the item id when the item is missing.
        activity.invalidateOptionsMenu()
        idle()
        val menu = toolbar(activity).menu
        checkNotNull(menu.findItem(itemId)) { "menu item $itemId not there" }
        menu.performIdentifierAction(itemId, 0)
        idle()
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun type(dialog: Dialog, id: Int, value: String) = dialog.findViewById<EditText>(id).setText(value)

    fun press(dialog: Dialog, which: Int) {
        (dialog as android.support.v7.app.AlertDialog).getButton(which).performClick()
        idle()
    }

    /** A month's 1st day [monthsBack] months before now, as (month, year), month zero-based. */
    fun monthBack(monthsBack: Int): Pair<Int, Int> {
        val cal = Calendar.getInstance()
        // Moving to the 1st first means every month reached has that day; with monthsBack 2 from
        // month index 0, the result is (10, year - 1).
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.add(Calendar.MONTH, -monthsBack)
        return Pair(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR))
    }

    fun entry(monthsBack: Int, day: Int = 1, hours: Int = 0, minutes: Int = 0, placements: Int = 0, videos: Int = 0,
              returnVisits: Int = 0, studies: Int = 0) {
        val (month, year) = monthBack(monthsBack)
        val entry = ReportEntry()
        // The date is "day.month.year" with a one-based month; day 1 with month index 10 gives
        // "1.11.<year>".
        entry.date = "$day.${month + 1}.$year"
        entry.hours = hours
        entry.minutes = minutes
        entry.placements = placements
        entry.videos = videos
        entry.returnVisits = returnVisits
        entry.studies = studies
        // Each call opens and closes its own database connection.
        val db = ReportEntryDatabase(context)
        db.append(entry)
        db.close()
    }

    fun entries(monthsBack: Int? = null): ArrayList<ReportEntry> {
        val db = ReportEntryDatabase(context)
        // With null every entry is read; otherwise only the entries of the month and year given by
        // monthBack.
        val list = if (monthsBack == null) db.get() else monthBack(monthsBack).let { db.get(it.first, it.second) }
        db.close()
        return list
    }
}
