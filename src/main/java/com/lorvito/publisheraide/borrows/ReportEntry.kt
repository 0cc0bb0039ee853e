/*
 * Holds one day's report figures and sums lists of them into a text that can be shared. Minutes
 * beyond 59 roll into hours when read. Dates are kept as text, either in a dotted day-first form
 * or a dashed year-first form. formattedDate turns the dotted form into the dashed one, and both
 * sorting and month counting parse that dashed form. The companion object totals a list, fills
 * placeholders {0} to {6} of a message template and shares the result through an Android send
 * intent.
 */
package com.lorvito.publisheraide.borrows

import android.app.Activity
import android.content.Intent

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale

class ReportEntry : Comparable<ReportEntry> {

    var id = 0
    /**
     * Defaults to today as day.month.four-digit-year, with day and month in two digits each;
     * formattedDate turns this around into year-month-day.
     */
    var date: String = Date().let {
        val builder = StringBuilder()
        Formatter(builder).format("%td.%tm.%tY", it, it, it)
        builder.toString()
    }

    /**
     * The stored field excludes minutes, and reading adds the whole hours held in minutes, so
     * hours 2 with minutes set to 135 reads as 4.
     */
    var hours: Int = 0
        get() = field + allMinutes / 60

    /**
     * The minutes as set; the whole hours in them count toward hours.
     */
    private var allMinutes = 0

    /**
     * Reading gives only the part below an hour, so 135 set here reads back as 15, while the 2
     * extra hours show up in hours.
     */
    var minutes: Int
        get() = allMinutes % 60
        set(value) { allMinutes = value }

    var placements: Int = 0

    var videos: Int = 0

    var returnVisits: Int = 0

    var studies: Int = 0

    var isInvisible: Boolean = false

    /**
     * A dotted day.month.year date becomes year-month-day, and any other text is returned
     * unchanged, so dashed dates loaded from storage pass through.
     */
    val formattedDate
        get() = if (date.contains(".")) {
            val l = date.split(".")
            "${l[2]}-${l[1]}-${l[0]}"
        } else date

    /**
     * Orders entries by calendar date; both formattedDate values must parse as year-month-day, or
     * parse throws.
     */
    override fun compareTo(other: ReportEntry) =
        SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).let {
            it.parse(formattedDate).compareTo(it.parse(other.formattedDate))
        }


    companion object {

        fun sendMessage(activity: Activity, month: String, reportEntries: ArrayList<ReportEntry>, msg: String, app: String) {

            // Hands the filled-in template to whichever app handles a plain-text send intent
            // started from the given activity.
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, getMessage(reportEntries, month, msg, app))
                type = "text/plain"
            }.also { activity.startActivity(it) }

        }

        /**
         * Every occurrence of each placeholder is replaced, and {3} gets only the whole hours from
         * getHoursOf, so leftover minutes don't appear in the text.
         */
        fun getMessage(reportEntries: ArrayList<ReportEntry>, month: String, msg:String, app: String):String =
            msg.replace("{0}", month) // Monat
               .replace("{1}", "${getPlacementsOf(reportEntries)}") // Bücher und Broschüren
               .replace("{2}", "${getVideosOf(reportEntries)}") // Videos
               .replace("{3}", "${getHoursOf(reportEntries)}") // Stunden
               .replace("{4}", "${getReturnVisitsOf(reportEntries)}") // Besuche
               .replace("{5}", "${getStudiesOf(reportEntries)}") // Studien
               .replace("{6}", app) // App Name

        /**
         * Adds the summed hours to the whole hours in the summed minute remainders: 1h50 and 2h20
         * give 3 + 70/60 = 4, and getMinutesOf gives the 10 left over.
         */
        fun getHoursOf(list: ArrayList<ReportEntry>): Int =
                list.sumBy { it.hours } + list.sumBy { it.minutes } / 60

        fun getMinutesOf(list: ArrayList<ReportEntry>): Int =
                list.sumBy { it.minutes } % 60

        fun getPlacementsOf(list: ArrayList<ReportEntry>): Int =
                list.sumBy { it.placements }

        fun getVideosOf(list: ArrayList<ReportEntry>): Int =
                list.sumBy { it.videos }

        fun getReturnVisitsOf(list: ArrayList<ReportEntry>): Int =
                list.sumBy { it.returnVisits }

        fun getStudiesOf(list: ArrayList<ReportEntry>): Int =
                list.sumBy { it.studies }

        /**
         * Uses integer division over the month span from howManyMonth, so 7 studies over 3 months
         * gives 2; the empty check returns 0 before howManyMonth is reached with no dates.
         */
        fun getStudiesAverageOf(list: ArrayList<ReportEntry>): Int =
                if (list.isEmpty()) 0 else list.sumBy {  it.studies } / howManyMonth(list)

        /**
         * Counts the months from the earliest entry's to the latest one's, both included; days
         * don't matter. Day 15 to day 10 two months later gives 3, and a single month gives 1.
         */
        private fun howManyMonth(list: ArrayList<ReportEntry>): Int {
            var latest: String? = null
            var earliest: String? = null
            val dateFormat = SimpleDateFormat("yyyy-MM", Locale.ENGLISH)
            val c1 = Calendar.getInstance()
            val c2 = Calendar.getInstance()

            for (entry in list) {
                // Year and month are compared as numbers, year first; an entry in the same month
                // as the current latest or earliest leaves it unchanged.
                val year = entry.formattedDate.split("-")[0].toInt()
                val month = entry.formattedDate.split("-")[1].toInt()
                if (latest == null) latest = entry.formattedDate
                else if (latest.split("-")[0].toInt() < year) latest = entry.formattedDate
                else if (latest.split("-")[0].toInt() == year && latest.split("-")[1].toInt() < month) latest = entry.formattedDate
                if (earliest == null) earliest = entry.formattedDate
                else if (earliest.split("-")[0].toInt() > year) earliest = entry.formattedDate
                else if (earliest.split("-")[0].toInt() == year && earliest.split("-")[1].toInt() > month) earliest = entry.formattedDate
            }

            // The pattern reads only the year-month prefix and skips the trailing day, so both
            // ends fall on the first of their month.
            val start = dateFormat.parse(earliest)
            val end = dateFormat.parse(latest)

            var diffInMonth = 1
            c1.time = start
            c2.time = end

            // Steps c1 forward one month at a time until it reaches c2; starting the count at 1
            // includes both end months.
            while (c1.before(c2)) {
                diffInMonth++
                c1.add(Calendar.MONTH, 1)
            }

            return diffInMonth
        }

    }

}
