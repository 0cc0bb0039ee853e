/*
 * Collects one report entry (a date, hours, minutes and four counts) and appends it to
 * ReportEntryDatabase when the positive button is pressed, then runs the update callback. The date
 * starts as today from init and is replaced through datePicker, which opens a picker that reports
 * back to onDateSet. Hours and minutes are prefilled from values that setTime must store before
 * onCreateDialog runs. Each number field is bounded twice: InputFilterMinMax limits typed text,
 * and the minus and plus buttons, routed through onClick, step within the same bounds.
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

@SuppressLint("ValidFragment")
class AddEntryDialog(val update: () -> Unit = {}) : DialogFragment(), DatePickerDialog.OnDateSetListener, View.OnClickListener {
    lateinit var buttonSetDate: Button
    // day, month and year follow Calendar, so month is zero-based, from 0 for January to 11 for
    // December.
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0
    lateinit var hours: EditText
    lateinit var minutes: EditText
    // These are read only once, in onCreateDialog; calling setTime after the dialog is built does
    // not change the text shown.
    var hours_value: Int = 0
    var minutes_value: Int = 0
    lateinit var placements: EditText
    lateinit var videos: EditText
    lateinit var returnVisits: EditText
    lateinit var studies: EditText

    init {
        val cal = Calendar.getInstance()
        day = cal.get(Calendar.DAY_OF_MONTH)
        month = cal.get(Calendar.MONTH)
        year = cal.get(Calendar.YEAR)
    }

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
        val inflater = this.activity!!.layoutInflater
        val view = inflater.inflate(R.layout.entry_view, null)

        hours = view.findViewById(R.id.hours)
        minutes = view.findViewById(R.id.minutes)
        placements = view.findViewById(R.id.placements)
        videos = view.findViewById(R.id.videos)
        studies = view.findViewById(R.id.studies)
        buttonSetDate = view.findViewById(R.id.buttonSetDate)
        returnVisits = view.findViewById(R.id.returnVisits)

        // The button shows the stored date in the current locale's medium format, not the stored
        // numbers.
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

        hours.setText(hours_value.toString())
        // Each filter's bounds match the max passed to addToEditText in onClick for the same
        // field, so typing and stepping share one range.
        hours.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 23))
        minutes.setText(minutes_value.toString())
        minutes.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 59))
        placements.setText("0")
        placements.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 90))
        videos.setText("0")
        videos.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 90))
        returnVisits.setText("0")
        returnVisits.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 90))
        studies.setText("0")
        studies.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 90))

        val builder = AlertDialog.Builder(this.activity!!)

        builder.setTitle(R.string.add_report)

        builder.setPositiveButton(R.string.add) { dialog, which ->
            if (hours.text.toString() == "0" && minutes.text.toString() == "0" && returnVisits.text.toString() == "0" && placements.text.toString() == "0" && videos.text.toString() == "0" && studies.text.toString() == "0") {
                Toast.makeText(this.activity!!.applicationContext, R.string.no_values, Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            val db = ReportEntryDatabase(this.context!!)

            val entry = ReportEntry()

            // For example, day 5 and month 2 give "5.3." followed by the year; the month is
            // shifted by one because Calendar months start at 0.
            entry.date = "$day." + (month + 1) + ".$year"
            // The leading "0" makes an emptied field parse as 0, and "12" becomes "012", which
            // still parses as 12.
            entry.placements = Integer.parseInt("0" + placements.text.toString())
            entry.minutes = Integer.parseInt("0" + minutes.text.toString())
            entry.returnVisits = Integer.parseInt("0" + returnVisits.text.toString())
            entry.videos = Integer.parseInt("0" + videos.text.toString())
            entry.hours = Integer.parseInt("0" + hours.text.toString())
            entry.studies = Integer.parseInt("0" + studies.text.toString())

            db.append(entry)

            Toast.makeText(this.activity!!.applicationContext, R.string.added_report, Toast.LENGTH_SHORT).show()

            // The database is closed after append and before update, so the callback does not run
            // while this handle is still open.
            db.close()

            update()
        }

        builder.setNegativeButton(R.string.cancel, null)

        builder.setView(view)

        return builder.create()
    }

    // Minutes step by 5 and every other field by 1; a click on any view id not listed here does
    // nothing.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.hoursLeft -> removeFromEditText(hours, 1)
            R.id.hoursRight -> addToEditText(hours, 23, 1)
            R.id.minutesLeft -> removeFromEditText(minutes, 5)
            R.id.minutesRight -> addToEditText(minutes, 59, 5)
            R.id.placementsLeft -> removeFromEditText(placements, 1)
            R.id.placementsRight -> addToEditText(placements, 90, 1)
            R.id.videosLeft -> removeFromEditText(videos, 1)
            R.id.videosRight -> addToEditText(videos, 90, 1)
            R.id.visitsLeft -> removeFromEditText(returnVisits, 1)
            R.id.visitsRight -> addToEditText(returnVisits, 90, 1)
            R.id.studiesLeft -> removeFromEditText(studies, 1)
            R.id.studiesRight -> addToEditText(studies, 90, 1)
        }
    }

    // The picker's month is already zero-based, so it is stored as given, and the label is
    // refreshed from the new values.
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        buttonSetDate.text = getFormattedDate(day, month, year)
        this.day = day
        this.month = month
        this.year = year
    }


    fun setTime(hours: Int, minutes: Int) {
        this.hours_value = hours
        this.minutes_value = minutes
    }

    // min and max may be passed in either order, because isInRange accepts both.
    inner class InputFilterMinMax(private val min: Int, private val max: Int) : android.text.InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            try {
                // Accepts the edit (returns null) only when the text it would give, the typed text
                // in place of the replaced range, parses to a number within the bounds. Otherwise
                // it returns "" and the typed characters are dropped.
                val input = Integer.parseInt(dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString())
                if (isInRange(min, max, input))
                    return null
            } catch (nfe: NumberFormatException) {
            }

            // For a deletion the source is already empty, so returning "" still lets the removal
            // through. This is why a field can be cleared even though empty text does not parse.
            return ""
        }

        fun isInRange(a: Int, b: Int, c: Int): Boolean {
            // For example, isInRange(90, 0, 5) and isInRange(0, 90, 5) are both true.
            return if (b > a) c in a..b else c in b..a
        }
    }


    // The step is added only if the result stays at or below max. For example, minutes at 55 with
    // max 59 and step 5 stays 55, because 55 is above 54. Text that does not parse, such as an
    // empty field, is left unchanged.
    fun addToEditText(editText: EditText, max: Int, step: Int) {
        try {
            if (Integer.parseInt(editText.text.toString()) <= max - step)
                editText.setText((Integer.parseInt(editText.text.toString()) + step).toString())
        } catch (ignored: java.lang.NumberFormatException) {
        }

    }

    // A value below the step is clamped to 0 rather than going negative. For example, minutes at 3
    // with step 5 becomes 0.
    fun removeFromEditText(editText: EditText, step: Int) {
        try {
            if (Integer.parseInt(editText.text.toString()) >= step)
                editText.setText((Integer.parseInt(editText.text.toString()) - step).toString())
            else
                editText.setText("0")
        } catch (ignored: java.lang.NumberFormatException) {
        }

    }

    // This adds nothing to DatePickerDialog; it only passes its arguments through.
    inner class DatePickerFragment(context: Context, listener: DatePickerDialog.OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) : DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth)

    // The picker always opens at today's date, not at the day, month and year already chosen in
    // this dialog.
    fun datePicker() {
        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Show a new DatePickerDialog reporting back to this dialog
        DatePickerFragment(this.activity!!, this, year, month, day).show()
    }

    // This reads resources, so it can be called only while the fragment is attached. Its arguments
    // use the same zero-based month as Calendar.
    fun getFormattedDate(day: Int, month: Int, year: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        val mDate = calendar.time
        return DateFormat.getDateInstance(DateFormat.MEDIUM,
                resources.configuration.locale).format(mDate)
    }
}
