/*
 * Shows one month of report entries as a list above a panel of monthly totals. Each page reads its
 * month and year from its arguments and joins the sibling list kept by the ReportFragment in
 * R.id.frame; any add, edit, delete, undo or minutes transfer calls updateFragments on that
 * fragment so all pages refresh. RecyclerAdapter loads the visible entries from
 * ReportEntryDatabase and fills the rows, and setDefaults reloads the same month, invisible
 * entries included, to show the totals. transferMinutes carries a closed month's minutes into the
 * next month by writing a matching pair of invisible entries.
 */
package com.lorvito.publisheraide.borrows

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lorvito.publisheraide.MainActivityBottomNavigate
import com.lorvito.publisheraide.R
import java.text.DateFormat
import java.util.Calendar

class MonthViewFragment : Fragment() {
    companion object {
        /**
         * Argument keys for the page's month and year. Each is the text of the calendar month
         * index and year at the time the companion is first loaded, so the code that puts the
         * arguments must use these same constants.
         */
        val MONTH   = Calendar.getInstance()[Calendar.MONTH].toString()
        val YEAR    = Calendar.getInstance()[Calendar.YEAR].toString()
    }

    lateinit var adapter        : RecyclerAdapter
    lateinit var mainFragment   : ReportFragment
    var month                   : Int = 0
    var year                    : Int = 0
    /**
     * Holds every entry of the month, invisible ones included; only setDefaults fills it, to work
     * out the totals.
     */
    var reportsEntries          : ArrayList<ReportEntry> = ArrayList()



    override fun onCreateView(inflater          : LayoutInflater,
                              container         : ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        // Month is a zero-based Calendar index, so it can be compared with Calendar.MONTH and
        // Calendar.DECEMBER.
        month = arguments!!.getInt(MONTH)
        year = arguments!!.getInt(YEAR)
        // Throws if the frame holds anything other than a ReportFragment, since the cast is not a
        // safe cast.
        mainFragment = activity?.supportFragmentManager?.findFragmentById(R.id.frame) as ReportFragment
        // A page the pager restored, as after a rotation, was not made by getItem, so it joins the
        // pages that updateFragments refreshes here.
        if (!mainFragment.fragments.contains(this)) mainFragment.fragments.add(this)
        // Lets this page handle the add and minutes actions in onOptionsItemSelected.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_month_view, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The adapter's init already reads the database, sets the empty-list image and calls
        // setDefaults through fragment.view, so it can only be built once the view exists.
        adapter = RecyclerAdapter(context!!, year, month, this)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
        val dividerItemDecoration: DividerItemDecoration =
            DividerItemDecoration(this.view!!.findViewById<RecyclerView>(R.id.recyclerView).context, layoutManager.orientation)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Nested scrolling is turned off so the list scrolls together with the layout around it.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).isFocusable = false
        setDefaults()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add -> {
                val addEntryDialog: AddEntryDialog =
                    AddEntryDialog {
                        // A new entry may fall in any month, so every page is refreshed, not just
                        // this one.
                        mainFragment.updateFragments()
                    }
                addEntryDialog.show(
                    (context as MainActivityBottomNavigate).supportFragmentManager,""
                )
            }
            R.id.action_minutes -> {
                val currentMonth: Int = Calendar.getInstance()[Calendar.MONTH]
                val currentYear: Int = Calendar.getInstance()[Calendar.YEAR]
                // The current month (same month and year) is refused, because its minutes are
                // still being recorded.
                if (month == currentMonth && year == currentYear)
                    Toast.makeText(activity, R.string.minutes_not_transferred, Toast.LENGTH_SHORT).show()
                else
                    Dialog.confirm(R.string.transfer_minutes,
                        R.string.want_transfer_minutes,
                        context!!) {
                        transferMinutes()
                    }.show()

            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Reloads the list and then the totals; the adapter is told that the whole data set changed
     * because the reload can change any row.
     */
    fun update(){
        adapter.updateDB()
        adapter.notifyDataSetChanged()
        setDefaults()
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title:      TextView                    = view.findViewById(R.id.listViewTitle)
        val subtitle:   TextView                    =  view.findViewById(R.id.listViewSubtitle)
        val listItem:   LinearLayout                =  view.findViewById(R.id.listItem)
    }
    /**
     * Rows show only the entries that are not invisible, newest first, and each row opens a bottom
     * sheet to edit or delete its entry.
     */
    class RecyclerAdapter(val context: Context, val year: Int, val month: Int, val fragment: MonthViewFragment) : RecyclerView.Adapter<ViewHolder>() {
        var reportEntries: ArrayList<ReportEntry> = ArrayList()
        init {
            this.updateDB()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.report_entry_item, parent, false)
            return ViewHolder(view)
        }
        override fun getItemCount(): Int {
            return reportEntries.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val entry : ReportEntry = reportEntries[position]
            val context: MainActivityBottomNavigate = this@RecyclerAdapter.context as MainActivityBottomNavigate
            val subtitle: String =
                "${this@RecyclerAdapter.context.resources.getString(R.string.hours)}: ${entry.hours}; " +
                "${this@RecyclerAdapter.context.resources.getString(R.string.minutes)}: ${entry.minutes}; " +
                "${this@RecyclerAdapter.context.resources.getString(R.string.placements)}: ${entry.placements}"
            holder.subtitle.text = subtitle
            // formattedDate is split as year-month-day; a month field of 3 becomes Calendar index
            // 2 before being passed to getFormattedDate.
            val dateValues: List<String> = entry.formattedDate.split("-")
            holder.title.text = getFormattedDate(dateValues[2].toInt(), dateValues[1].toInt() - 1, dateValues[0].toInt())
            holder.listItem.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(view: View?) : Boolean {
                    /*************************************/
                    /* CREATING BUTTONS OF BOTTOM SHEET  */
                    /*************************************/
                    val sheetView: View = context.layoutInflater.inflate(R.layout.bottom_sheet_menu, null)
                    val editItem: LinearLayout = sheetView.findViewById(R.id.edit)
                    val deleteItem: LinearLayout = sheetView.findViewById(R.id.delete)
                    // The sheet is hidden before either follow-up dialog opens, so only one dialog
                    // is shown at a time.
                    val dialog: BottomSheetDialog = Dialog.bottomSheet(sheetView, this@RecyclerAdapter.context)
                    editItem.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.hide()
                            // The edit may move the entry to another month, so every page
                            // is refreshed.
                            EditEntryDialog(entry) {
                                    fragment.mainFragment.updateFragments()
                                }.show(
                                context.supportFragmentManager,
                                ""
                            )
                        }
                    })
                    deleteItem.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.hide()
                            Dialog.confirm(R.string.remove_event,
                                R.string.question_remove_event,
                                this@RecyclerAdapter.context) {
                                    /************************/
                                    /* REMOVE THE USING ID  */
                                    /************************/
                                    val database: ReportEntryDatabase = ReportEntryDatabase(this@RecyclerAdapter.context)
                                    // The entry is removed by its id; the entry object is kept in
                                    // the closure so undo can write it back.
                                    database.remove(entry.id)
                                    database.close()
                                    Snackbar.make(context.findViewById(android.R.id.content), R.string.removed_event, Snackbar.LENGTH_LONG)
                                        .setAction(R.string.undo, object: View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                // Undo writes back the same entry object that was
                                                // removed, then refreshes every page of the reports
                                                // screen shown now: the delete may have replaced it.
                                                ReportEntryDatabase(this@RecyclerAdapter.context).apply { append(entry) }.close()
                                                (context.supportFragmentManager.findFragmentById(R.id.frame) as? ReportFragment)?.updateFragments()
                                            }
                                        })
                                        .setActionTextColor(Color.WHITE)
                                        .show()
                                    // Refreshes all pages first, and then tells this adapter about
                                    // the removed row, using the position captured when the row
                                    // was bound.
                                    fragment.mainFragment.updateFragments()
                                    /*****************************/
                                    /* UPDATE THE RECYCLER VIEW  */
                                    /*****************************/
                                    notifyItemRemoved(position)
                                    notifyItemRangeChanged(position, itemCount)
                                }.show()
                        }
                    })
                    dialog.show()
                    return true
                }
            })
        }

        /**
         * Rebuilds the row list from the database and toggles the empty image; the whole sequence
         * requires the fragment's view to exist.
         */
        fun updateDB(){
            this.reportEntries.clear()
            /************************************/
            /* ADD DATA INTO THE REPORT ENTRIES */
            /************************************/
            val database: ReportEntryDatabase = ReportEntryDatabase(context)
            // Invisible entries, such as those written by transferMinutes, are left out of the
            // list but still count in setDefaults.
            this.reportEntries.addAll(
                database.get(month, year).filter { !it.isInvisible }.sorted()
            )
            database.close()
            // The list is sorted by ReportEntry's natural order and then reversed, so the rows
            // show that order backwards.
            this.reportEntries.reverse()
            if (this.reportEntries.isEmpty())
                fragment.view!!.findViewById<LinearLayout>(R.id.noItemsImage).visibility = View.VISIBLE
            else
                fragment.view!!.findViewById<LinearLayout>(R.id.noItemsImage).visibility = View.GONE
            fragment.setDefaults()
        }


        /**
         * The month is zero-based, as Calendar expects; the date is printed in MEDIUM style for
         * the device locale.
         */
        fun getFormattedDate(day: Int, month: Int, year: Int): String {
            val calendar : Calendar = Calendar.getInstance()
            // Sets year, month and day of month in one call; the time of day stays at the current
            // time.
            calendar[year, month] = day
            return DateFormat.getDateInstance(
                DateFormat.MEDIUM,
                context.resources.configuration.locale
            ).format(calendar.time)
        }
    }
    /**
     * Sums the whole month, invisible entries included, so transferred minutes move between the
     * totals of the two months.
     */
    fun setDefaults() {
        val database: ReportEntryDatabase = ReportEntryDatabase(activity!!.applicationContext)
        reportsEntries.clear()
        reportsEntries.addAll(
            database.get(month, year).sorted())
        database.close()
        view!!.findViewById<TextView>(R.id.value_hours).text         = ReportEntry.getHoursOf(reportsEntries).toString()
        view!!.findViewById<TextView>(R.id.value_minutes).text       = ReportEntry.getMinutesOf(reportsEntries).toString()
        view!!.findViewById<TextView>(R.id.value_placements).text     = ReportEntry.getPlacementsOf(reportsEntries).toString()
        view!!.findViewById<TextView>(R.id.value_videos).text        = ReportEntry.getVideosOf(reportsEntries).toString()
        view!!.findViewById<TextView>(R.id.value_return_visits).text = ReportEntry.getReturnVisitsOf(reportsEntries).toString()
        view!!.findViewById<TextView>(R.id.value_studies).text       = ReportEntry.getStudiesOf(reportsEntries).toString()
    }
    fun transferMinutes() {
        // These locals hold the target month; this.month and this.year still hold the source month
        // further down.
        var year: Int = year
        var month: Int = this.month
        // Moves to the next month, so December of year Y becomes January of Y+1.
        if (month == Calendar.DECEMBER) {
            month = Calendar.JANUARY
            year++
        } else {
            month += 1
        }
        val database: ReportEntryDatabase = ReportEntryDatabase(context!!)
        // Reads every entry of the source month, invisible ones included, so earlier transfers
        // count toward the minutes total.
        val entries: ArrayList<ReportEntry> = database.get(this.month, this.year)
        val minutes: Int = ReportEntry.getMinutesOf(entries)
        // With zero or negative minutes nothing is written and only a notice is shown.
        if (minutes > 0) {
            var entry: ReportEntry = ReportEntry()
            entry.minutes = minutes
            entry.isInvisible = true
            // Calendar months are zero-based but the stored date is one-based. For example, 45
            // minutes in month index 4 give +45 on "year-6-1" here and −45 on "year-5-1" below.
            entry.date = "$year-${month+1}-1"
            database.append(entry)
            entry = ReportEntry()
            // The negative entry brings the source month's minutes to zero, so the pair moves the
            // minutes without changing their overall total.
            entry.minutes = 0 - minutes
            entry.isInvisible = true
            entry.date = "${this.year}-${this.month+1}-1"
            database.append(entry)
            Toast.makeText(activity, R.string.minutes_transferred, Toast.LENGTH_SHORT).show()
            mainFragment.updateFragments()
        } else
            Toast.makeText(activity, R.string.no_minutes, Toast.LENGTH_SHORT).show()
        database.close()
    }
}
