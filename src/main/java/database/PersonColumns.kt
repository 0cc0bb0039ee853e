/*
 * Table and column names for PERSONS, used to build its CREATE TABLE statement.
 */
package database

object PersonColumns {
  val _ID :String = "_ID"
  val TABLE_NAME :String = "PERSONS"
  val NAME :String = "NAME"
  val STATUS :String = "STATUS"
  val NOTES :String = "NOTES"
  val GENDER :String = "GENDER"
  val NUMBER_ID :String = "NUMBER_ID"
}
