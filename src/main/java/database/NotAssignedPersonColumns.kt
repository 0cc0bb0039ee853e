/*
 * Names for the INDEPENDENTLY_PERSONS table, whose TABLE_NAME differs from this object's name.
 */
package database

object NotAssignedPersonColumns {
  val _ID :String = "_ID"
  val TABLE_NAME :String = "INDEPENDENTLY_PERSONS"
  val NAME :String = "NAME"
  val STATUS :String = "STATUS"
  val GENDER :String = "GENDER"
  val ADDRESS :String = "ADDRESS"
  val NOTES :String = "NOTES"
}
