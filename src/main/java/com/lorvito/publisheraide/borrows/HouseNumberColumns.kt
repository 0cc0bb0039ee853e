/*
 * Table and column names for the house number table.
 */
package com.lorvito.publisheraide.borrows

object HouseNumberColumns {
    val TABLE_NAME = "HOUSE_NUMBERS"
    val _ID = "_ID"
    val NUMBER = "NUMBER"
    val STREET_ID = "STREET_ID"
}
