/*
 * Reads one month's report entries from an app-private file named by year and month, and sums
 * their hours, minutes, placements, videos, return visits and studies. Every property getter
 * re-parses the file through loadMonth, so a value reflects the file at the moment of the call and
 * the shared monthFile list is refilled each time. The companion holds the Context set by prepare,
 * which must run before any file access. It also builds lists of Files, either for the months that
 * have saved files or for the service year starting in September, and adds up yearly totals from
 * them.
 */
package com.lorvito.publisheraide.borrows

import android.content.Context
import android.content.res.Resources
import android.os.Environment
import com.lorvito.publisheraide.R
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar

/**
 * Holds no parsed data until a getter runs; month is zero-based, as the companion passes
 * Calendar.MONTH values.
 */
class Files(month: Int, year: Int) {
    /**
     * Name is the year, a hyphen and the unpadded month number, so month 0 gives a name ending in
     * "-0"; existsMonth builds the same name and must stay in step with it.
     */
    private val filename = year.toString() + "-" + month
    /**
     * Cleared and refilled by every loadMonth call, so the list handed out by reports changes
     * whenever any getter runs again.
     */
    private val monthFile = ArrayList<ReportEntry>()

    val reports: List<ReportEntry>
        get() {
            loadMonth()
            return monthFile
        }

    val reportMinutesOfMonth: Int
        get() {
            loadMonth()
            var minutes = 0
            for (entry in monthFile) {
                minutes += entry.minutes
            }
            // Only the minutes left over after whole hours: entries of 50 and 30 minutes sum to
            // 80, which yields 20.
            return minutes % 60
        }

    val berichtStundenOfMonth: Int
        get() {
            loadMonth()
            var minutes = 0
            var hours = 0
            for (entry in monthFile) {
                hours += entry.hours
            }
            for (entry in monthFile) {
                minutes += entry.minutes
            }
            // Carries full hours out of the minute total: 1 h 50 and 2 h 30 give hours 3 and
            // minutes 80, so 3 + 80 / 60 = 4, leaving the 20 to reportMinutesOfMonth.
            return hours + minutes / 60
        }

    val berichtAbgabenOfMonth: Int
        get() {
            loadMonth()
            var abgaben = 0
            for (entry in monthFile)
                abgaben += entry.placements
            return abgaben
        }

    val berichtVideosOfMonth: Int
        get() {
            loadMonth()
            var videos = 0
            for (entry in monthFile) {
                videos += entry.videos
            }
            return videos
        }

    val berichtRückbesucheOfMonth: Int
        get() {
            loadMonth()
            var returnVisits = 0
            for (entry in monthFile) {
                returnVisits += entry.returnVisits
            }
            return returnVisits
        }

    val berichtStudienOfMonth: Int
        get() {
            loadMonth()
            var studies = 0
            for (entry in monthFile) {
                studies += entry.studies
            }
            return studies
        }

    /**
     * Parses lines of the form key:value, where each key starts with an entry number and a hyphen;
     * entries are built only after the whole file has been read.
     */
    private fun loadMonth() {
        monthFile.clear()
        // context stays null until prepare runs, and the !! then throws.
        val path = context!!.filesDir.absolutePath + "/" + filename
        val file = File(path)
        if (file.exists()) {
            try {
                val inputStream = context!!.openFileInput(filename)
                val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
                val bufferedReader = BufferedReader(inputStreamReader)
                var receiveString: String? = bufferedReader.readLine()
                val identifiers = HashMap<String, String>()
                val id = ArrayList<String>()
                //Daten holen
                while (receiveString != null) {
                    try {
                        // A line without a value after a colon throws on index 1 and is left out
                        // of the map, but its prefix still reaches id; only the text between the
                        // first and second colon is kept as the value.
                        val identify = receiveString.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                        val datum = receiveString.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                        identifiers[identify] = datum
                    } catch (ignored: Exception) {
                    }
                    // Everything before the first hyphen is taken as the entry number; repeated
                    // numbers are kept once, in first-seen order.
                    val idStr = receiveString.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrElse(0) { "" }

                    if (!id.contains(idStr))
                        id.add(idStr)
                    receiveString = bufferedReader.readLine()
                }
                bufferedReader.close()
                inputStreamReader.close()
                inputStream.close()

                if (id.size != 0)
                    for (i in id.indices)
                        // If the number is not an integer or a required key is missing, parseInt
                        // throws and the whole entry is skipped silently.
                        try {
                            val idInt = Integer.parseInt(id[i])
                            val reportEntry = ReportEntry()
                            // A missing date key does not fail here; it becomes the text "null".
                            reportEntry.date = (identifiers[idInt.toString() + "-datum"]).toString()
                            reportEntry.hours = Integer.parseInt(identifiers[idInt.toString() + "-stunden"])
                            reportEntry.studies = Integer.parseInt(identifiers[idInt.toString() + "-studien"])
                            reportEntry.minutes = Integer.parseInt(identifiers[idInt.toString() + "-minuten"])
                            reportEntry.id = idInt
                            reportEntry.returnVisits = Integer.parseInt(identifiers[idInt.toString() + "-rb"])
                            reportEntry.videos = Integer.parseInt(identifiers[idInt.toString() + "-videos"])
                            reportEntry.placements = Integer.parseInt(identifiers[idInt.toString() + "-abgaben"])
                            // The invisible flag is optional; without it isInvisible keeps
                            // whatever value ReportEntry gives it.
                            if (identifiers.containsKey(idInt.toString() + "-invisible")) {
                                reportEntry.isInvisible = java.lang.Boolean.parseBoolean(identifiers.get(idInt.toString() + "-invisible"))
                            }
                            monthFile.add(reportEntry)
                        } catch (ignored: Exception) {
                        }
            } catch (e: IOException) {
                // Read failures are only printed, and monthFile stays empty because entries are
                // added only after reading ends.
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Set by prepare and used by every file lookup, including the getters of instances.
         */
        private var context: Context? = null
        /**
         * Set by prepare to a folder named after the app under the external storage directory.
         */
        private var ordner: File? = null


        /**
         * Walks back month by month from the current one and stops at the first month with no
         * file. With current month 2 and files for months 2, 1 and 0 and for the previous year's
         * 11 but not 10, it returns four entries, newest first.
         */
        fun getAllMonth(): ArrayList<Files> {
            val calendar = Calendar.getInstance()
            var month = calendar.get(Calendar.MONTH)
            var year = calendar.get(Calendar.YEAR)
            val list = ArrayList<Files>()
            while (existsMonth(month, year)) {
                list.add(Files(month, year))
                if (month == Month.JANUARY) {
                    month = Month.DECEMBER
                    year--
                } else
                    month--
            }
            return list
        }

        /**
         * Removes every file in the app's files directory whose name contains a hyphen, which
         * covers all month files named by the constructor.
         */
        fun deleteAll() {
            val files = context!!.filesDir.listFiles()
            val fileList = ArrayList<File>()
            for (f in files) {
                val fileName = f.name
                if (fileName.contains("-")) {
                    fileList.add(f)
                }
            }
            for (f in fileList)
                f.delete()
        }

        /**
         * Must be called before any other member touches files.
         */
        fun prepare(resources: Resources, context: Context) {
            ordner = File(Environment.getExternalStorageDirectory(), resources.getString(R.string.app_name))
            Files.context = context
        }

        val yearHours: Int
            get() {
                var hours = 0
                var minutes = 0
                for (files in dienstJahrFiles) {
                    hours += files.berichtStundenOfMonth
                    minutes += files.reportMinutesOfMonth
                }
                // Adds each month's whole hours, then turns the summed leftover minutes into
                // hours, so monthly remainders of 40 and 30 add one more hour; each loop step
                // reads the month file twice, once per getter.
                return hours + minutes / 60
            }

        val yearMinutes: Int
            get() {
                var minutes = 0
                for (files in dienstJahrFiles) {
                    minutes += files.reportMinutesOfMonth
                }
                // Sum of the monthly remainders, reduced again so that it pairs with yearHours.
                return minutes % 60
            }

        val yearVideos: Int
            get() {
                var videos = 0
                for (files in dienstJahrFiles) {
                    videos += files.berichtVideosOfMonth
                }
                return videos
            }

        val yearReturnVisits: Int
            get() {
                var returnVisits = 0
                for (files in dienstJahrFiles) {
                    returnVisits += files.berichtRückbesucheOfMonth
                }
                return returnVisits
            }

        val yearPlacements: Int
            get() {
                var placements = 0
                for (files in dienstJahrFiles) {
                    placements += files.berichtAbgabenOfMonth
                }
                return placements
            }

        /**
         * Divides by every month from September to now, counting months without a file as zero
         * studies; the list always holds at least the current month, so size is never zero.
         */
        val yearStudiesAverage: Float
            get() {
                return dienstJahrFiles
                        .map { it.berichtStudienOfMonth.toFloat() }
                        .sum() / dienstJahrFiles.size
            }

        /**
         * Lists months from the current one back to September, crossing into the previous year
         * when needed: current month 1 gives 1, 0, 11, 10, 9 and 8, the last four in the previous
         * year. Files are created whether or not a file exists.
         */
        private val dienstJahrFiles: List<Files>
            get() {
                val list = ArrayList<Files>()
                val calendar = Calendar.getInstance()
                var month = calendar.get(Calendar.MONTH)
                var year = calendar.get(Calendar.YEAR)
                // Month never drops below 0, so the loop ends only through the September break.
                while (month > -1) {
                    list.add(Files(month, year))
                    if (month == Month.SEPTEMBER)
                        break
                    if (month == Month.JANUARY) {
                        month = Month.DECEMBER
                        year--
                    } else
                        month--
                }
                return list
            }

        /**
         * Returns false instead of throwing when prepare has not run, since the null context
         * raises NullPointerException inside the try.
         */
        fun existsMonth(month: Int, year: Int): Boolean {
            val filename = year.toString() + "-" + month
            return try {
                val file = context!!.getFileStreamPath(filename)
                file.exists()
            } catch (e: NullPointerException) {
                false
            }

        }
    }
}
