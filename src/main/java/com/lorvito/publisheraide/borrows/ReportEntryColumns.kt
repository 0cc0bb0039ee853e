/*
 * Holds the table name and column names for stored report entries as string constants.
 */
package com.lorvito.publisheraide.borrows

object ReportEntryColumns {

    val _ID = "_ID"

    val TABLE_NAME = "REPORTS"
    val PLACEMENTS = "PLACEMENTS"
    val HOURS = "HOURS"
    val MINUTES = "MINUTES"
    val RETURN_VISITS = "RETURN_VISITS"
    val VIDEO = "VIDEOS"
    val STUDIES = "STUDIES"
    val DATE = "DATE"
    val IS_INVISIBLE = "IS_INVISIBLE"

}
