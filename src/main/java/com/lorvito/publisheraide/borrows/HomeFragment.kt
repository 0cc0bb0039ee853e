/*
 * Shows a home screen with this month's and this year's service figures, and lets the user set a
 * monthly goal and manage yearly credit hours. onCreateView builds the Preference and keeps the
 * inflater. onViewCreated then calls setDefaults, which fills the date header, wires the add and
 * send buttons, adds or drops the pioneer card, and ends in setStatisticDefaults.
 * setStatisticDefaults reads ReportEntryDatabase and CreditsDatabase afresh each time and rewrites
 * every figure and color, so each path that changes data calls it again. Preference.isPioneer
 * decides the extra menu items, the card layout and which statistics appear.
 */
package com.lorvito.publisheraide.borrows

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lorvito.publisheraide.MainActivityBottomNavigate
import com.lorvito.publisheraide.R
import java.util.Calendar

class HomeFragment: Fragment() {
    /**
     * Created in onCreateView, which runs before onViewCreated, so setDefaults and the menu
     * callbacks can read it.
     */
    lateinit var preference: Preference
    /**
     * Set by setDefaults to the localized name of the current month; the send button listeners
     * pass it to ReportEntry.sendMessage, so they rely on setDefaults having run first.
     */
    lateinit var month: String
    /**
     * Taken once when the fragment is constructed, so getServiceYear reflects that moment, while
     * setDefaults and setStatisticDefaults read a fresh Calendar on each call.
     */
    val cal = Calendar.getInstance()!!
    /**
     * Menu item ids added at runtime in onPrepareOptionsMenu; onOptionsItemSelected matches them
     * in the same when as the resource ids.
     */
    val ADD_CREDIT = 1
    val REMOVE_CREDIT = 2
    lateinit var pioneerView: View
    lateinit var inflater: LayoutInflater
    lateinit var adapter: MonthViewFragment.RecyclerAdapter

    /**
     * Example: a cal in October of year Y gives Y + 1, and a cal in August of year Y gives Y.
     * Credits are stored, summed and removed under this year.
     */
    fun getServiceYear(): Int {
        val month = cal.get(Calendar.MONTH)
        val year = cal.get(Calendar.YEAR)
        // September and later months count toward the next year's service year.
        return if (month > Calendar.AUGUST) {
            year + 1
        } else {
            year
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so setDefaults can inflate the pioneer card later.
        this.inflater = inflater
        preference = Preference(activity!!)
        (activity as MainActivityBottomNavigate).findViewById<Toolbar>(R.id.toolbar).setSubtitle(R.string.subtitle_home)
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaults()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears whatever items the menu already holds, so main_menu is not added on top of them.
        menu!!.clear()
        inflater!!.inflate(R.menu.main_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Both items are removed before they are added, so repeated prepare passes do not stack
        // duplicates; removing an id that is absent leaves the menu unchanged.
        menu.removeItem(ADD_CREDIT)
        menu.removeItem(REMOVE_CREDIT)
        if (preference.isPioneer()) {
            menu.add(Menu.NONE, ADD_CREDIT, Menu.NONE, R.string.add_credit)

            menu.add(Menu.NONE, REMOVE_CREDIT, Menu.NONE, R.string.remove_credit)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.menu_deleteGoal -> {
                // A goal of 0 is what the non-pioneer statistics treat as no goal: the goal shows
                // "-" and the hours lose their progress coloring.
                preference.setGoal(0)
                setStatisticDefaults()
                Toast.makeText(activity, R.string.removed_goal, Toast.LENGTH_SHORT).show()
            }
            R.id.menu_setGoal -> {
                val goalView = activity?.getLayoutInflater()?.inflate(R.layout.add_goal, null)
                // The block runs when the dialog's add button is pressed, after the user has typed
                // into goalView.
                Dialog.withView(R.string.new_goal, R.string.add, goalView!!, context!!) {
                    val goalText = (goalView.findViewById(R.id.goalInput) as EditText).text.toString()
                    // Only the whole hours before a dot are kept, so "1.5" sets 1. "0", empty input
                    // and numbers too long for an int are rejected.
                    val goalHours = goalText.substringBefore(".")
                   if (goalHours != "0" && goalHours != "" && goalHours.toIntOrNull() != null) {
                        val hours = Integer.parseInt(goalHours)
                        preference.setGoal(hours)
                        Toast.makeText(activity!!.applicationContext, R.string.set_new_goal, Toast.LENGTH_SHORT).show()
                        (fragmentManager?.findFragmentById(R.id.frame) as HomeFragment).setStatisticDefaults()

                    } else {
                        Toast.makeText(activity?.applicationContext, R.string.could_not_added_goal, Toast.LENGTH_SHORT).show()
                    }
                }.show()
            }
            ADD_CREDIT -> {
                val creditView = activity?.getLayoutInflater()?.inflate(R.layout.add_credit, null)
                Dialog.withView(R.string.add_credit, R.string.add, creditView!!,context!!) {
                    val credit = (creditView.findViewById(R.id.inputCredit) as EditText).text.toString()
                    try {
                        // "0" and empty input are rejected here. Text that is not a number makes
                        // parseInt throw, and the catch below shows the same failure message.
                        if (credit != "0" && credit != "") {
                            val hours = Integer.parseInt(credit)
                            // Stored under the service year, so a credit added in September or
                            // later counts toward the next year's totals.
                            val year = getServiceYear()
                            val creditObject = Credit(hours = hours, year = year)

                            // A database is opened per add and closed right after appending.
                            val database = CreditsDatabase(context!!)
                            database.append(creditObject)
                            database.close()

                            Toast.makeText(activity!!.applicationContext, R.string.added_credit, Toast.LENGTH_SHORT).show()
                            (fragmentManager!!.findFragmentById(R.id.frame) as HomeFragment).setStatisticDefaults()

                        } else {
                            Toast.makeText(activity!!.applicationContext, R.string.could_not_added_credit, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: NumberFormatException) {
                        Toast.makeText(activity!!.applicationContext, R.string.could_not_added_credit, Toast.LENGTH_SHORT).show()
                    }
                }.show()

            }

            REMOVE_CREDIT -> {
                val database = CreditsDatabase(context!!)
                // Deletes every credit of the current service year in one call; credits of other
                // years stay.
                database.removeAll(getServiceYear())
                database.close()
                setStatisticDefaults()
                Toast.makeText(activity, R.string.removed_credit, Toast.LENGTH_SHORT).show()
            }
        }
        // Returns the superclass result even when one of the cases above handled the item.
        return super.onOptionsItemSelected(item)
    }

    fun setDefaults() {

        val monthOfYear = Calendar.getInstance().get(Calendar.MONTH)
        // Maps the Calendar month constant to its localized name; the result is kept in the month
        // field for the send buttons.
        when (monthOfYear) {
            Calendar.JANUARY -> {
                month = resources.getString(R.string.january)
            }
            Calendar.FEBRUARY -> {
                month = resources.getString(R.string.february)
            }

            Calendar.MARCH -> {
                month = resources.getString(R.string.march)
            }

            Calendar.APRIL -> {
                month = resources.getString(R.string.april)
            }

            Calendar.MAY -> {
                month = resources.getString(R.string.may)
            }

            Calendar.JUNE -> {
                month = resources.getString(R.string.june)
            }

            Calendar.JULY -> {
                month = resources.getString(R.string.july)
            }

            Calendar.AUGUST -> {
                month = resources.getString(R.string.august)
            }

            Calendar.SEPTEMBER -> {
                month = resources.getString(R.string.september)
            }

            Calendar.OCTOBER -> {
                month = resources.getString(R.string.october)
            }
            Calendar.NOVEMBER -> {
                month = resources.getString(R.string.november)
            }
            Calendar.DECEMBER -> {
                month = resources.getString(R.string.december)
            }
        }

        // A string for current month and the year
        val dateString = "${resources.getString(R.string.month)} $month " + "${Calendar.getInstance().get(Calendar.YEAR)}"

        val dateView = view!!.findViewById<TextView>(R.id.dateView)
        dateView.setText(dateString)

        view!!.findViewById<Button>(R.id.buttonAdd).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback refreshes the statistics after the dialog finishes, so a new entry
                // shows without reloading the fragment.
                AddEntryDialog {
                    setStatisticDefaults()
                }.show(fragmentManager, "")


            }

        })

        view!!.findViewById<Button>(R.id.buttonSend).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // Sending this month's report
                val database = ReportEntryDatabase(context!!)

                // The month and year are read when the button is clicked, not when setDefaults
                // ran, so the entries sent match the current month.
                val day = Calendar.getInstance()
                val year = day.get(Calendar.YEAR)
                val monthOfYear = day.get(Calendar.MONTH)

                ReportEntry.sendMessage(activity!!, month, database.get(monthOfYear, year),
                getString(R.string.send_message), resources.getString(R.string.app_name))

                database.close()
            }

        })

        if (preference.isPioneer()) {
            // A new card is inflated on each call and inserted at index 1, right after the first
            // child of contentGroup.
            pioneerView = inflater.inflate(R.layout.pioneer_view, null)
            view!!.findViewById<TextView>(R.id.cardTitle).setText(resources.getString(R.string.year_overview_pioneer))
            // Making pioneer view to be fixed within the linear layout
            view!!.findViewById<LinearLayout>(R.id.contentGroup).removeView(pioneerView)
            view!!.findViewById<LinearLayout>(R.id.contentGroup).addView(pioneerView, 1)

        } else if (view!!.findViewById<LinearLayout>(R.id.contentGroup).getChildAt(1) != null) {
            view!!.findViewById<LinearLayout>(R.id.contentGroup).removeViewAt(1)
        }


        setStatisticDefaults()

    }

    /**
     * Rebuilds every statistic from the databases on each call. For pioneers it shows year totals,
     * the remaining hours and a color relative to the expected pace. Otherwise it shows this
     * month's hours and the goal, colored by progress.
     */
    fun setStatisticDefaults() {
        val creditDatabase = CreditsDatabase(context!!)

        // Get month and year for accessing the database for report entries
        val today = Calendar.getInstance()
        val month = today.get(Calendar.MONTH)
        val year = today.get(Calendar.YEAR)

        val reportEntryDatabase = ReportEntryDatabase(context!!)
        val thisMonthReportEntries = reportEntryDatabase.get(month, year)

        val goal = preference.getGoal()
        // Credits of the service year are summed into hoursCredit; with no credits the sum stays 0
        // and the credits field shows "-".
        val credits = creditDatabase.getAll(getServiceYear())
        creditDatabase.close()

        var hoursCredit = 0
        credits.forEach {
            hoursCredit += it.hours
        }

        if (preference.isPioneer()) {
            var daysToCountHoursExpected = today.get(Calendar.DAY_OF_YEAR) // Days counted from the start of the year

            val allRetrievedEntries = ArrayList<ReportEntry>()

            // NOTE:
            // This has been set to only work for Pioneers
            for (monthAndYear in Month.getAllMonthThisYear()) {
                val eachMonth = monthAndYear.first
                val eachYear = monthAndYear.second
                allRetrievedEntries.addAll(reportEntryDatabase.get(eachMonth, eachYear))
            }

            val totalHoursForThisYear = ReportEntry.getHoursOf(allRetrievedEntries)
            val totalMinutesForThisYear = ReportEntry.getMinutesOf(allRetrievedEntries)
            val totalVideosShownThisYear = ReportEntry.getVideosOf(allRetrievedEntries)
            val totalPlacementsMadeThisYear = ReportEntry.getPlacementsOf(allRetrievedEntries)
            val totalReturnVisitsMadeThisYear = ReportEntry.getReturnVisitsOf(allRetrievedEntries)
            // The study count is averaged over the number of months in that list and then rounded
            // to two places, e.g. 7 studies over 3 months gives 2.333, then 233.33 rounds to 233,
            // shown as 2.33.
            val totalStudiesOpenThisYear = ReportEntry.getStudiesOf(allRetrievedEntries).toDouble() / Month.getAllMonthThisYear().size.toDouble()
            val newTotalStudiesOpenThisYear = Math.round(totalStudiesOpenThisYear * 100.0)/100.0

            // Shifts the day of the year, e.g. day 250 becomes 10 and day 100 becomes 220; then
            // the expected total is 840 / 360 * 220 = 513.33, truncated to 513.
            if (daysToCountHoursExpected > 240) {
                daysToCountHoursExpected -= 240
            } else {
                daysToCountHoursExpected += 120 // getting the days to count about 1 years
            }
            val totalHoursExpected = ((840.0 / 360.0) * daysToCountHoursExpected.toDouble()).toInt()

            // Set new text for the remaining value
            val remaining = 840 - totalHoursForThisYear - hoursCredit
            val remainingText = "$remaining ${resources.getString(R.string.hours)}"
            view!!.findViewById<TextView>(R.id.remainingHoursValue).setText(remainingText)


            view!!.findViewById<TextView>(R.id.goalValue).setText("840 ${resources.getString(R.string.hours)}")
            view!!.findViewById<TextView>(R.id.minutesValue).setText(totalMinutesForThisYear.toString())
            view!!.findViewById<TextView>(R.id.videosValue).setText(totalVideosShownThisYear.toString())
            view!!.findViewById<TextView>(R.id.placementsValue).setText(totalPlacementsMadeThisYear.toString())
            view!!.findViewById<TextView>(R.id.returnVisitsValue).setText(totalReturnVisitsMadeThisYear.toString())
            view!!.findViewById<TextView>(R.id.studiesValue).setText(newTotalStudiesOpenThisYear.toString())

            // Set the byproduct for hours
            view!!.findViewById<TextView>(R.id.hoursValue).setText(totalHoursForThisYear.toString())

            if (hoursCredit > 0)
             view!!.findViewById<TextView>(R.id.creditsValue).setText("${hoursCredit} ${resources.getString(R.string.hours)}")
            else
                view!!.findViewById<TextView>(R.id.creditsValue).setText("-")
            // Example with an expected total of 513: 500 hours is at least 5 behind and within the
            // threshold of 498, so it gets "#ff9800". 490 hours falls under 498 and gets
            // "#f44336". 510 hours is less than 5 behind and gets "#4caf50".
            if (preference.getColorFunction()) {
                // Show color to align with the expected hours the user needs to make
                if (totalHoursForThisYear <= totalHoursExpected - 5 && totalHoursForThisYear <= 840) {
                    if (totalHoursForThisYear <= totalHoursExpected - 5) {
                        val threshold = totalHoursExpected - 15
                        if ( totalHoursForThisYear >= threshold) {
                            view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#ff9800"))
                        }
                        else {
                            view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#f44336"))
                        }
                    } else {
                        view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#f44336"))
                    }
                } else
                    view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#4caf50"))
            } else {
                view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.BLACK)
            }

        } else {
            //Getting total hours and the goal to display
            val totalHours = ReportEntry.getHoursOf(thisMonthReportEntries)
            val totalMinutes = ReportEntry.getMinutesOf(thisMonthReportEntries)

            // The goal is spread over 30 days and scaled by the day of the month, e.g. a goal of
            // 30 on day 10 expects 10.0 hours.
            val averageHoursNeeded = goal / 30.0 * Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            // Minutes are folded into fractional hours, e.g. 9 hours and 30 minutes make 9.5.
            val hoursDone = totalMinutes * (1 / 60.0) + totalHours

            // Setting the hours and minutes
            view!!.findViewById<TextView>(R.id.hoursValue).setText(totalHours.toString())
            view!!.findViewById<TextView>(R.id.minutesValue).setText(totalMinutes.toString())

            // Color the hours by progress towards the goal
            if (preference.getColorFunction() && goal != 0) {
                // With 10.0 expected, 11 hours done gives -1.0 and takes "#4caf50". 9.5 gives 0.5
                // and takes "#ff9800". 8 gives 2.0 and takes "#f44336". The goal != 0 check keeps
                // users without a goal in black.
                if (-0.8 > averageHoursNeeded - hoursDone) {
                    view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#4caf50"))
                } else if (0.8 > averageHoursNeeded - hoursDone) {
                    view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#ff9800"))
                } else {
                    view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.parseColor("#f44336"))
                }
            } else {
                view!!.findViewById<TextView>(R.id.hoursValue).setTextColor(Color.BLACK)
            }

            if (goal != 0)
                view!!.findViewById<TextView>(R.id.goalValue).setText("$goal ${resources.getString(R.string.hours)}")
            else
            view!!.findViewById<TextView>(R.id.goalValue).setText("-")
        }

        // Closed only after both branches have read from it.
        reportEntryDatabase.close()

    }

    /**
     * Sets on the send button the same listener that setDefaults installs, replacing any earlier
     * one. It reads the month field, so setDefaults must have run before a click.
     */
    fun send() {
        view!!.findViewById<Button>(R.id.buttonSend).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {


                // Sending this month's report
                val database = ReportEntryDatabase(context!!)

                // The report month and year are read at click time, so the entries match the
                // current month.
                val day = Calendar.getInstance()
                val year = day.get(Calendar.YEAR)
                val monthOfYear = day.get(Calendar.MONTH)

                ReportEntry.sendMessage(activity!!, month, database.get(monthOfYear, year),
                    getString(R.string.send_message), resources.getString(R.string.app_name))

                database.close()
            }

        })
    }

}
