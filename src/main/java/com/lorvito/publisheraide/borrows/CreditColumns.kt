/*
 * Holds the CREDITS table name and its column names as strings.
 */
package com.lorvito.publisheraide.borrows

object CreditColumns {
    val TABLE_NAME = "CREDITS"
    val _ID = "_ID"
    val YEAR = "YEAR"
    val HOURS = "HOURS"
}
