/*
 * Holds one credit record: row id (0 before insert), hours and year.
 */
package com.lorvito.publisheraide.borrows

data class Credit (var id:Int = 0, var hours:Int, var year:Int)
