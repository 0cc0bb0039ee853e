/*
 * Lets the user pick one of the last twelve months that have report entries and send that month's
 * entries as a message. The Context constructor queries ReportEntryDatabase month by month and
 * stores a label for each month it finds: the localized month name, a space and the year.
 * onCreateDialog lists those labels. A click parses the chosen label back into month and year,
 * reads that month's entries again and passes them to ReportEntry.sendMessage.
 */
package com.lorvito.publisheraide.borrows

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.lorvito.publisheraide.R

import java.util.Calendar
import java.util.Collections

/**
 * Only the Context constructor fills list and parentContext, and getMonth(Int) needs parentContext
 * to be set.
 */
@SuppressLint("ValidFragment")
class SendDialog(): DialogFragment() {

    lateinit var parentContext: Context
    /**
     * Labels of the form "<month name> <year>", newest first. The click handler splits them on the
     * space, so the format must stay in step with getMonth(String).
     */
    var list = ArrayList<String>()

    constructor(parentContext: Context) : this() {
        this.parentContext = parentContext
        val rDB = ReportEntryDatabase(parentContext)


        val cal = Calendar.getInstance()

        // i counts months back from the current one, from 11 down to 0, so list is filled oldest
        // first. Example: in MARCH (2) with i = 5, month < i, so year drops by one and month
        // becomes 12 - (5 - 2) = 9, OCTOBER. With i = 2, month becomes 0, JANUARY of the current
        // year.
        for (i in 11 downTo 0) {
            var month = cal.get(Calendar.MONTH)
            var year = cal.get(Calendar.YEAR)

            if (month < i) {
                year--
                month = 12 - (i - month)
            }
            else {
                month -= i
            }

            // month is a 0-based Calendar value; months without entries get no label.
            val entries = rDB.get(month, year)

            if (entries.isNotEmpty()) {
                list.add(getMonth(month) + " " + year.toString())
            }
        }

        rDB.close()

        // Reversing puts the current month at the top of the dialog.
        Collections.reverse(list)
    }

    /**
     * Recreated by the system, as after a rotation, the dialog has lost what its constructor was
     * given, so it closes; it is opened again from its screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // With showsDialog off, no dialog is built from the empty list.
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = list.toTypedArray<CharSequence>()

        return activity!!.let {

            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.choose_month)
                    .setItems(items, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                            dialogInterface?.cancel()

                            // Parses the chosen label back: the part after the space is the year,
                            // the part before it is the localized month name.
                            val year = list[i].split(" ")[1].toInt()
                            val month = getMonth(list[i].split(" ")[0])
                            // Entries are read again here rather than kept from the constructor,
                            // and the database is closed only after sendMessage returns.
                            val rDB = ReportEntryDatabase(context!!)
                            val entriesList = rDB.get(month, year)
                            ReportEntry.sendMessage(activity!!, list[i].split(" ")[0], entriesList, resources.getString(R.string.send_message), resources.getString(R.string.app_name))
                            rDB.close()
                        }
                    })

            // Create the AlertDialog object and return it

            builder.create()
        }
    }


    /**
     * Maps a localized month name back to its Calendar constant by comparing it with the string
     * resources; an unknown name falls back to JANUARY. It reads the fragment's resources, so the
     * fragment must be attached, as it is when a click arrives.
     */
    fun getMonth(month: String): Int {
        return if (month == resources.getString(R.string.january)) {
            Calendar.JANUARY
        }
        else {
            if (month == resources.getString(R.string.february)) {
                Calendar.FEBRUARY
            }
            else {
                if (month == resources.getString(R.string.march)) {
                    Calendar.MARCH
                }
                else {
                    if (month == resources.getString(R.string.april)) {
                        Calendar.APRIL
                    }
                    else {
                        if (month == resources.getString(R.string.may)) {
                            Calendar.MAY
                        }
                        else {
                            if (month == resources.getString(R.string.june)) {
                                Calendar.JUNE
                            }
                            else {
                                if (month == resources.getString(R.string.july)) {
                                    Calendar.JULY
                                }
                                else {
                                    if (month == resources.getString(R.string.august)) {
                                        Calendar.AUGUST
                                    }
                                    else {
                                        if (month == resources.getString(R.string.september)) {
                                            Calendar.SEPTEMBER
                                        }
                                        else {
                                            if (month == resources.getString(R.string.october)) {
                                                Calendar.OCTOBER
                                            }
                                            else {
                                                if (month == resources.getString(R.string.november)) {
                                                    Calendar.NOVEMBER
                                                }
                                                else {
                                                    if (month == resources.getString(R.string.december)) {
                                                        Calendar.DECEMBER
                                                    }
                                                    else {
                                                        Calendar.JANUARY
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Uses parentContext rather than resources because the constructor calls it before the
     * fragment is attached. Returns null for values outside JANUARY..DECEMBER.
     */
    fun getMonth(month: Int): String? {
        return when(month) {
            Calendar.JANUARY -> parentContext.getString(R.string.january)
            Calendar.FEBRUARY -> parentContext.getString(R.string.february)
            Calendar.MARCH -> parentContext.getString(R.string.march)
            Calendar.APRIL -> parentContext.getString(R.string.april)
            Calendar.MAY -> parentContext.getString(R.string.may)
            Calendar.JUNE -> parentContext.getString(R.string.june)
            Calendar.JULY -> parentContext.getString(R.string.july)
            Calendar.AUGUST -> parentContext.getString(R.string.august)
            Calendar.SEPTEMBER -> parentContext.getString(R.string.september)
            Calendar.OCTOBER -> parentContext.getString(R.string.october)
            Calendar.NOVEMBER -> parentContext.getString(R.string.november)
            Calendar.DECEMBER -> parentContext.getString(R.string.december)
            else -> null
        }
    }
}
