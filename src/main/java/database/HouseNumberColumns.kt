/*
 * Names for the HOUSE_NUMBERS table; STREET_ID holds an unchecked integer.
 */
package database

object HouseNumberColumns {
  val _ID :String = "_ID"
  val TABLE_NAME :String = "HOUSE_NUMBERS"
  val NUMBER :String = "NUMBER"
  val STREET_ID :String = "STREET_ID"
}
