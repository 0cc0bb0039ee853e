/*
 * Names of the TERRITORIES table and its columns.
 */
package com.lorvito.publisheraide.borrows

object TerritoryColumns {
    val _ID = "_ID"
    val TABLE_NAME = "TERRITORIES"
    val NAME = "NAME"
}
