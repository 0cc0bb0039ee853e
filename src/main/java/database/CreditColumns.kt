/*
 * Table and column names for CREDITS, used to build its CREATE TABLE statement.
 */
package database

object CreditColumns {
  val _ID :String = "_ID"
  val TABLE_NAME :String = "CREDITS"
  val YEAR :String = "YEAR"
  val HOURS :String = "HOURS"
}
