/*
 * A dialog for editing one ReportEntry. The entry's date and six counts (hours, minutes,
 * placements, videos, return visits, studies) fill a date button and six number fields. Each field
 * has a min/max input filter and a pair of minus and plus buttons. The date button opens a picker,
 * whose choice comes back through onDateSet into the day, month and year fields. Saving copies
 * every value back into the entry, writes it with ReportEntryDatabase and then calls the update
 * callback, so the caller acts only after the row is stored.
 */
package com.lorvito.publisheraide.borrows

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast
import com.lorvito.publisheraide.R
import java.text.DateFormat
import java.util.Calendar

/**
 * Both constructor parameters have defaults, which gives the no-argument constructor the framework
 * uses when it recreates the fragment. The lint check against fragments with other constructors is
 * suppressed here.
 */
@SuppressLint("ValidFragment")
class EditEntryDialog(val reportEntry: ReportEntry = ReportEntry(), val update: () -> Unit = {}) : DialogFragment(), DatePickerDialog.OnDateSetListener, View.OnClickListener {

    // formattedDate is read as year-month-day split on "-". The third part is the day. A part that
    // is not a number throws NumberFormatException while the dialog is being built.
    var day = reportEntry.formattedDate.split("-")[2].toInt()
    var month = reportEntry.formattedDate.split("-")[1].toInt() - 1
    var year = reportEntry.formattedDate.split("-")[0].toInt()
    lateinit var hours: EditText
    lateinit var minutes: EditText
    lateinit var videos: EditText
    lateinit var returnVisits: EditText
    lateinit var placements: EditText
    lateinit var studies: EditText
    lateinit var buttonSetDate: Button

    /**
     * Recreated by the system, as after a rotation, the dialog has lost what its constructor was
     * given, so it closes; it is opened again from its screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.entry_view, null)
        hours = view.findViewById(R.id.hours)
        minutes = view.findViewById(R.id.minutes)
        placements = view.findViewById(R.id.placements)
        videos = view.findViewById(R.id.videos)
        studies = view.findViewById(R.id.studies)
        returnVisits = view.findViewById(R.id.returnVisits)
        buttonSetDate = view.findViewById(R.id.buttonSetDate)
        // The label starts from the entry's own date, not from today.
        buttonSetDate.text = getFormattedDate(day, month, year)
        buttonSetDate.setOnClickListener { datePicker() }
        view.findViewById<Button>(R.id.hoursLeft).setOnClickListener(this)
        view.findViewById<Button>(R.id.hoursRight).setOnClickListener(this)
        view.findViewById<Button>(R.id.minutesLeft).setOnClickListener(this)
        view.findViewById<Button>(R.id.minutesRight).setOnClickListener(this)
        view.findViewById<Button>(R.id.placementsLeft).setOnClickListener(this)
        view.findViewById<Button>(R.id.placementsRight).setOnClickListener(this)
        view.findViewById<Button>(R.id.videosLeft).setOnClickListener(this)
        view.findViewById<Button>(R.id.videosRight).setOnClickListener(this)
        view.findViewById<Button>(R.id.visitsLeft).setOnClickListener(this)
        view.findViewById<Button>(R.id.visitsRight).setOnClickListener(this)
        view.findViewById<Button>(R.id.studiesLeft).setOnClickListener(this)
        view.findViewById<Button>(R.id.studiesRight).setOnClickListener(this)
        hours.setText(reportEntry.hours.toString())
        // The filter is attached after the starting text is set, so it judges only later edits.
        // Its upper bounds match the maxima used by onClick.
        hours.filters = arrayOf(InputFilterMinMax(0, 23))
        minutes.setText(reportEntry.minutes.toString())
        minutes.filters = arrayOf(InputFilterMinMax(0, 59))
        placements.setText(reportEntry.placements.toString())
        placements.filters = arrayOf(InputFilterMinMax(0, 90))
        videos.setText(reportEntry.videos.toString())
        videos.filters = arrayOf(InputFilterMinMax(0, 90))
        returnVisits.setText(reportEntry.returnVisits.toString())
        returnVisits.filters = arrayOf(InputFilterMinMax(0, 90))
        studies.setText(reportEntry.studies.toString())
        studies.filters = arrayOf(InputFilterMinMax(0, 90))
        val builder = AlertDialog.Builder(activity!!)
        // The no-values check compares text, so a field counts as zero only if it reads exactly
        // "0". An empty field does not count as zero and lets the save go ahead.
        builder.setTitle(R.string.edit_entry_title)
                .setPositiveButton(R.string.save) { _, _ ->
                    if (hours.text.toString() == "0" && minutes.text.toString() == "0" && returnVisits.text.toString() == "0" && placements.text.toString() == "0" && videos.text.toString() == "0" && studies.text.toString() == "0")
                        Toast.makeText(activity!!.applicationContext, R.string.no_values, Toast.LENGTH_SHORT).show()
                    else {
                        // The date is written as day.month.year with a 1-based month. This differs
                        // from the dash form it was read from.
                        reportEntry.date = "$day.${month + 1}.$year"
                        // The "0" prefix lets an empty field parse as 0. For example, "" becomes
                        // "0", which is 0, and "15" becomes "015", which is 15.
                        reportEntry.placements = Integer.parseInt("0" + placements.text.toString())
                        reportEntry.minutes = Integer.parseInt("0" + minutes.text.toString())
                        reportEntry.returnVisits = Integer.parseInt("0" + returnVisits.text.toString())
                        reportEntry.videos = Integer.parseInt("0" + videos.text.toString())
                        reportEntry.hours = Integer.parseInt("0" + hours.text.toString())
                        reportEntry.studies = Integer.parseInt("0" + studies.text.toString())
                        ReportEntryDatabase(context!!).update(reportEntry)
                        Toast.makeText(activity!!.applicationContext, R.string.edited_entry, Toast.LENGTH_SHORT).show()
                        update()
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .setView(view)
        return builder.create()
    }

    // Each left button lowers its field and each right button raises it. Minutes move in steps of
    // 5 and every other field moves in steps of 1.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.hoursLeft -> removeFromEditText(hours, 1)
            R.id.hoursRight -> addToEditText(hours, 23, 1)
            R.id.minutesLeft -> removeFromEditText(minutes, 5)
            R.id.minutesRight -> addToEditText(minutes, 59, 5)
            R.id.placementsLeft -> removeFromEditText(placements, 1)
            R.id.placementsRight -> addToEditText(placements, 90, 1)
            R.id.studiesLeft -> removeFromEditText(studies, 1)
            R.id.studiesRight -> addToEditText(studies, 90, 1)
            R.id.videosLeft -> removeFromEditText(videos, 1)
            R.id.videosRight -> addToEditText(videos, 90, 1)
            R.id.visitsLeft -> removeFromEditText(returnVisits, 1)
            R.id.visitsRight -> addToEditText(returnVisits, 90, 1)
        }
    }

    // The picker's month is already 0-based, so it is stored as given.
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        buttonSetDate.text = getFormattedDate(day, month, year)
        this.day = day
        this.month = month
        this.year = year
    }

    // The step is added only if the result stays within maxValue. With max 59 and step 5, a value
    // of 50 becomes 55, but 55 stays 55 because 55 is greater than 54. Empty or non-numeric text
    // throws inside the try and leaves the field unchanged.
    fun addToEditText(editText: EditText, maxValue: Int, valueToAdd: Int) {
        try {
            if (editText.text.toString().toInt() <= maxValue - valueToAdd)
                editText.setText((editText.text.toString().toInt() + valueToAdd).toString())
        } catch (e: NumberFormatException) {
        }
    }

    // A value smaller than the step goes to 0 rather than below it. For example, minutes at 3 with
    // step 5 becomes 0. Empty text is left unchanged.
    fun removeFromEditText(editText: EditText, valueToDelete: Int) {
        try {
            if (editText.text.toString().toInt() >= valueToDelete)
                editText.setText((editText.text.toString().toInt() - valueToDelete).toString())
            else
                editText.setText("0")
        } catch (e: NumberFormatException) {
        }
    }

    // The picker opens on today's date, not on the entry's date. Because this dialog is passed as
    // the listener, the chosen date arrives in onDateSet.
    fun datePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val datePicker = DatePickerFragment(activity!!, this, year, month, day)
        datePicker.show()
    }

    // Calendar.set changes only the date fields and keeps the current time of day. The result is
    // formatted in MEDIUM style for the locale in the resources configuration.
    fun getFormattedDate(day: Int, month: Int, year: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        val date = calendar.time
        return java.text.DateFormat.getDateInstance(DateFormat.MEDIUM, resources.configuration.locale).format(date)
    }

    // Passes its arguments straight to DatePickerDialog and adds nothing of its own.
    inner class DatePickerFragment(context: Context, listener: DatePickerDialog.OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) : DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth)

    inner class InputFilterMinMax(private val min: Int, private val max: Int) : InputFilter {


        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            try {
                // The check uses the text the edit would give, the new input in place of the
                // replaced range. Returning null keeps the edit; returning "" drops it.
                val input = Integer.parseInt(dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString())
                if (isInRange(min, max, input))
                    return null
            } catch (nfe: NumberFormatException) {
            }

            // A result that does not parse, such as "-" or letters, is dropped. When text is
            // deleted the source is already empty, so returning "" still lets the field become
            // empty.
            return ""
        }

        /**
         * The bounds may come in either order: with a = 0 and b = 23, or a = 23 and b = 0, the
         * range 0..23 is accepted either way.
         */
        fun isInRange(a: Int, b: Int, c: Int): Boolean {
            return if (b > a) c in a..b else c in b..a
        }
    }
}
