/*
 * Opens the app's SQLite database and, when the file is first created, builds seven tables from
 * CREATE TABLE strings assembled in the companion object. Every table and column name comes from
 * the column-holder constants, so renaming one changes the schema only for new installs. Existing
 * databases keep their old tables, because onCreate runs only once and onUpgrade has an empty
 * body.
 */
package com.lorvito.publisheraide.borrows

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Passes null as the cursor factory, so the platform default is used. Reading DATABASE_NAME here
 * loads the companion, so the SQL strings are built before onCreate can run.
 */
class DatabaseHelper(val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {


    /**
     * SQLiteOpenHelper calls this only when no database file exists yet, on the first
     * getReadableDatabase or getWritableDatabase call. No table declares a foreign key, so the
     * order of these statements does not matter.
     */
    override fun onCreate(db: SQLiteDatabase) {

        db.execSQL(SQL_CREATE_REPORTS)
        db.execSQL(SQL_CREATE_PERSONS)
        db.execSQL(SQL_CREATE_CREDITS)
        db.execSQL(SQL_CREATE_HOUSE_NUMBERS)
        db.execSQL(SQL_CREATE_INDEPENDENTLY_PERSONS)
        db.execSQL(SQL_CREATE_TERRITORIES)
        db.execSQL(SQL_CREATE_STREETS)

    }

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, not onCreate, for databases
         * already on the device.
         */
        var DATABASE_VERSION = 1
            private set
        var DATABASE_NAME = "database.db"
            private set
        private var SQL_CREATE_REPORTS = ""
        private var SQL_CREATE_PERSONS = ""
        private var SQL_CREATE_CREDITS = ""
        private var SQL_CREATE_HOUSE_NUMBERS = ""
        private var SQL_CREATE_STREETS: String = ""
        private var SQL_CREATE_TERRITORIES: String = ""
        private var SQL_CREATE_INDEPENDENTLY_PERSONS = ""


        init {
            DATABASE_VERSION = 1
            DATABASE_NAME = "database.db"
            // SQLite gives the BOOLEAN and DATE declarations NUMERIC affinity, so these columns
            // hold whatever integer or text values callers write rather than native boolean or
            // date values.
            SQL_CREATE_REPORTS =
                "CREATE TABLE  ${ReportEntryColumns.TABLE_NAME} (" +
                        "${ReportEntryColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "${ReportEntryColumns.HOURS} INTEGER," +
                        "${ReportEntryColumns.MINUTES} INTEGER," +
                        "${ReportEntryColumns.PLACEMENTS} INTEGER," +
                        "${ReportEntryColumns.VIDEO} INTEGER," +
                        "${ReportEntryColumns.RETURN_VISITS} INTEGER," +
                        "${ReportEntryColumns.STUDIES} INTEGER," +
                        "${ReportEntryColumns.IS_INVISIBLE} BOOLEAN," +
                        "${ReportEntryColumns.DATE} DATE)"

            SQL_CREATE_PERSONS =
                "CREATE TABLE ${PersonColumns.TABLE_NAME} (${PersonColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "${PersonColumns.NAME} TEXT," +
                        "${PersonColumns.STATUS} TEXT," +
                        "${PersonColumns.NOTES} TEXT," +
                        "${PersonColumns.GENDER} TEXT, " +
                        "${PersonColumns.NUMBER_ID} INTEGER)"

            SQL_CREATE_CREDITS =
                "CREATE TABLE ${CreditColumns.TABLE_NAME} " +
                        "(${CreditColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "${CreditColumns.HOURS} INTEGER, " +
                        "${CreditColumns.YEAR} INTEGER)"

            // STREET_ID, like NUMBER_ID in persons and TERRITORY_ID in streets, is a plain INTEGER
            // with no constraint, so SQLite never checks that it matches an existing row.
            SQL_CREATE_HOUSE_NUMBERS = "CREATE TABLE ${HouseNumberColumns.TABLE_NAME} " +
                    "(${HouseNumberColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${HouseNumberColumns.NUMBER} TEXT, " +
                    "${HouseNumberColumns.STREET_ID} INTEGER)"

            SQL_CREATE_STREETS = "CREATE TABLE ${StreetColumns.TABLE_NAME}" +
                    " (${StreetColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${StreetColumns.NAME} TEXT, " +
                    "${StreetColumns.TERRITORY_ID} INTEGER)"

            SQL_CREATE_TERRITORIES = "CREATE TABLE ${TerritoryColumns.TABLE_NAME}" +
                    " (${TerritoryColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${TerritoryColumns.NAME} TEXT)"

            // Stores the address as its own text column instead of a NUMBER_ID link, so these rows
            // stand apart from the territory, street and house-number tables.
            SQL_CREATE_INDEPENDENTLY_PERSONS = "CREATE TABLE ${NotAssignedPersonColumns.TABLE_NAME} " +
                    "(${NotAssignedPersonColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${NotAssignedPersonColumns.ADDRESS} TEXT, " +
                    "${NotAssignedPersonColumns.STATUS} TEXT," +
                    "${NotAssignedPersonColumns.GENDER} TEXT, " +
                    "${NotAssignedPersonColumns.NAME} TEXT, " +
                    "${NotAssignedPersonColumns.NOTES} TEXT)"


        }


    }


    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }
}
