/*
 * Table and column names for STREETS; TERRITORY_ID is an unchecked integer.
 */
package database

object StreetColumns {
  val _ID :String = "_ID"
  val TABLE_NAME :String = "STREETS"
  val NAME :String = "NAME"
  val TERRITORY_ID :String = "TERRITORY_ID"
}
