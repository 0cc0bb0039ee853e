/*
 * Table and column names for INDEPENDENTLY_PERSONS, which has no number column.
 */
package com.lorvito.publisheraide.borrows

object NotAssignedPersonColumns {
    val TABLE_NAME = "INDEPENDENTLY_PERSONS"
    val _ID = "_ID"
    val NAME = "NAME"
    val STATUS = "STATUS"
    val GENDER = "GENDER"
    val ADDRESS = "ADDRESS"
    val NOTES = "NOTES"
}
