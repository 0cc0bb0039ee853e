/*
 * Table and column names for REPORTS, read by DatabaseHelper when it builds that table.
 */
package database

object ReportEntryColumns {
  val _ID :String = "_ID"
  val TABLE_NAME :String = "REPORTS"
  val PLACEMENTS :String = "PLACEMENTS"
  val RETURN_VISITS :String = "RETURN_VISITS"
  /**
   * The constant is called VIDEO, but the column it names is VIDEOS.
   */
  val VIDEO :String = "VIDEOS"
  val STUDIES :String = "STUDIES"
  val DATE :String = "DATE"
  val IS_INVISIBLE :String = "IS_INVISIBLE"
  val MINUTES :String = "MINUTES"
  val HOURS :String = "HOURS"
}
