/*
 * Table and column names for TERRITORIES, which has only _ID and NAME.
 */
package database

object TerritoryColumns {
  val _ID :String = "_ID"
  val TABLE_NAME = "TERRITORIES"
  val NAME :String = "NAME"
}
