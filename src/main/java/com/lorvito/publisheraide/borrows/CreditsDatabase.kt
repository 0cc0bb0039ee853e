/*
 * Wraps the CREDITS table through a writable database opened by DatabaseHelper. It offers insert,
 * update and delete by id or year, each returning whether a row was affected. getAll reads columns
 * by position as id, hours and year, so it depends on that column order. close should be called
 * when done. importFromSettings moves a positive credit stored in Settings into the table under
 * the following year.
 */
package com.lorvito.publisheraide.borrows

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import database.CreditColumns
import database.DatabaseHelper

class CreditsDatabase(val context: Context) {

    private val db:SQLiteDatabase = DatabaseHelper(context).writableDatabase

    fun append(credit:Credit):Boolean {

        val values = ContentValues()
        values.put(CreditColumns.HOURS, credit.hours)
        values.put(CreditColumns.YEAR, credit.year)

        // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
        return db.insert(CreditColumns.TABLE_NAME, null, values) != -1L
    }

    
    /**
     * A null year deletes every row. The result is false when no row was deleted.
     */
    fun removeAll(year:Int? = null):Boolean {

        return if (year != null) db.delete(CreditColumns.TABLE_NAME, "${CreditColumns.YEAR} = $year", null) > 0
        else db.delete(CreditColumns.TABLE_NAME, null, null) > 0
    }

    fun remove(id:Int):Boolean {
        return db.delete(CreditColumns.TABLE_NAME, "_ID = $id", null) > 0
    }

    fun update(credit:Credit):Boolean {

        val values = ContentValues()
        values.put(CreditColumns.HOURS, credit.hours)
        values.put(CreditColumns.YEAR, credit.year)

        return db.update(CreditColumns.TABLE_NAME, values, "_ID = ${credit.id}", null) > 0
    }

    fun getAll(year:Int? = null):ArrayList<Credit> {

        val credits = ArrayList<Credit>()
        val cursor = if (year != null) db.rawQuery("SELECT * FROM ${CreditColumns.TABLE_NAME} WHERE ${CreditColumns.YEAR} = $year", null)
        else db.rawQuery("SELECT * FROM ${CreditColumns.TABLE_NAME}", null)
        while (cursor.moveToNext())
            credits.add(Credit(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)))
        cursor.close()

        return credits
    }

    fun close() {
        db.close()
    }

    fun importFromSettings():Boolean {

        // The credit is stored under lastSeptemberYear + 1 and then removed from Settings, so it
        // is only moved once.
        if (Settings.getCredit(Settings.lastSeptemberYear) > 0) {
            val credits = CreditsDatabase(Settings.context)
            credits.append(Credit(hours = Settings.getCredit(Settings.lastSeptemberYear),
                    year = Settings.lastSeptemberYear + 1))
            credits.close()
            Settings.deleteCredit(Settings.lastSeptemberYear)
            return true
        }
        return false
    }
}
