/*
 * Names of the STREETS table and its columns, including TERRITORY_ID.
 */
package com.lorvito.publisheraide.borrows

object StreetColumns {
    val _ID = "_ID"
    val TABLE_NAME = "STREETS"
    val NAME = "NAME"
    val TERRITORY_ID = "TERRITORY_ID"
}
