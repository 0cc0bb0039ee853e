/*
 * Table and column names for persons, including a NUMBER_ID column.
 */
package com.lorvito.publisheraide.borrows

object PersonColumns {
    val TABLE_NAME = "PERSONS"
    val _ID = "_ID"
    val NAME = "NAME"
    val STATUS = "STATUS"
    val NOTES = "NOTES"
    val GENDER = "GENDER"
    val NUMBER_ID = "NUMBER_ID"
}
