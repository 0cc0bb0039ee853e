/*
 * Stores report entries in an SQLite table through one writable database that is opened at
 * construction and released by close(). Entries are written with hours and minutes already carried
 * over and with a year-month-day date. They are read back by column position, and the optional
 * month and year filters are applied in memory.
 */
package com.lorvito.publisheraide.borrows

import android.content.ContentValues
import android.content.Context

import database.DatabaseHelper
import database.ReportEntryColumns.DATE
import database.ReportEntryColumns.HOURS
import database.ReportEntryColumns.IS_INVISIBLE
import database.ReportEntryColumns.MINUTES
import database.ReportEntryColumns.PLACEMENTS
import database.ReportEntryColumns.RETURN_VISITS
import database.ReportEntryColumns.STUDIES
import database.ReportEntryColumns.TABLE_NAME
import database.ReportEntryColumns.VIDEO
import database.ReportEntryColumns._ID

class ReportEntryDatabase(val context: Context) {

    private val db = DatabaseHelper(context).writableDatabase

    /**
     * Returns whether the insert succeeded; an id of 0 counts as unset, and withoutId drops any id
     * so the database assigns a new one.
     */
    fun append(reportEntry: ReportEntry, withoutId:Boolean = false): Boolean {

        val cv = ContentValues()
        cv.put(PLACEMENTS, reportEntry.placements)
        // Hours include the whole hours carried from minutes, and minutes keep only the remainder,
        // so 1 hour with 75 minutes is stored as 2 and 15.
        cv.put(HOURS, reportEntry.hours)
        cv.put(MINUTES, reportEntry.minutes)
        cv.put(IS_INVISIBLE, reportEntry.isInvisible)
        cv.put(STUDIES, reportEntry.studies)
        cv.put(VIDEO, reportEntry.videos)
        cv.put(RETURN_VISITS, reportEntry.returnVisits)
        cv.put(DATE, reportEntry.formattedDate)
        if (reportEntry.id != 0 && !withoutId) cv.put(_ID, reportEntry.id)

        return db.insert(TABLE_NAME, null, cv) != -1L

    }

    /**
     * True when at least one row with this id was deleted.
     */
    fun remove(id: Int) = db.delete(TABLE_NAME, "_ID = $id", null) > 0

    fun update(reportEntry: ReportEntry): Boolean {

        val cv = ContentValues()
        cv.put(PLACEMENTS, reportEntry.placements)
        cv.put(HOURS, reportEntry.hours)
        cv.put(MINUTES, reportEntry.minutes)
        cv.put(IS_INVISIBLE, reportEntry.isInvisible)
        cv.put(STUDIES, reportEntry.studies)
        cv.put(VIDEO, reportEntry.videos)
        cv.put(RETURN_VISITS, reportEntry.returnVisits)
        cv.put(DATE, reportEntry.formattedDate)

        // Matches rows on the entry's id and returns false when no row has it.
        return db.update(TABLE_NAME, cv, "_ID = ${reportEntry.id}", null) > 0

    }

    /**
     * month is zero-based because the stored month minus 1 is compared with it, so 2 selects dates
     * with month 03; a null month or year leaves that part unfiltered.
     */
    fun get(month: Int? = null, year: Int? = null): ArrayList<ReportEntry> {

        val list = ArrayList<ReportEntry>()
        val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME", null)
        if (cursor.count == 0) { cursor.close(); return list }
        while (cursor.moveToNext()) {
            val reportEntry = ReportEntry()
            // Columns are read by index, so the table must hold id, hours, minutes, placements,
            // videos, return visits, studies, the invisible flag and date, in that order.
            reportEntry.id = cursor.getInt(0)
            reportEntry.hours = cursor.getInt(1)
            reportEntry.minutes = cursor.getInt(2)
            reportEntry.placements = cursor.getInt(3)
            reportEntry.videos = cursor.getInt(4)
            reportEntry.returnVisits = cursor.getInt(5)
            reportEntry.studies = cursor.getInt(6)
            // Only a stored 1 sets the flag; any other value leaves it false.
            if (cursor.getString(7).toInt() == 1) reportEntry.isInvisible = true
            reportEntry.date = cursor.getString(8)
            if (month != null && reportEntry.formattedDate.split("-")[1].toInt()-1 != month) continue
            if (year != null && reportEntry.formattedDate.split("-")[0].toInt() != year) continue
            list.add(reportEntry)
        }
        cursor.close()
        return list

    }

    fun close() {
        db.close()
    }

    fun importFromFiles() {
        val files = Files.getAllMonth()
        if (files.isNotEmpty()) {
            val all = ArrayList<ReportEntry>()
            files.forEach { all.addAll(it.reports) }
            // Appended without their ids, so the database assigns new ones.
            all.forEach { append(it, true) }
        }
        // Runs even when no files were found.
        Files.deleteAll()
    }

}
