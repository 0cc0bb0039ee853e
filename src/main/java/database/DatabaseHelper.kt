/*
 * Defines the app's SQLite schema and creates it the first time the database is opened. Each
 * CREATE TABLE string is built from the column-name objects in this package, so changing a
 * constant there changes the schema of new databases. SQLiteOpenHelper calls onCreate once, when
 * the file is new, and it runs all seven statements.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(val context :Context):
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION){
  
  companion object {
    /**
     * SQLiteOpenHelper stores this value in the database's user_version and calls onUpgrade when
     * an existing file holds a lower value.
     */
    val DATABASE_VERSION = 1
    val DATABASE_NAME = "database.db"
    /**
     * BOOLEAN and DATE are not native SQLite types, so under SQLite's type-affinity rules both
     * columns get NUMERIC affinity.
     */
    private val SQL_CREATE_REPORTS =
        "CREATE TABLE  " + ReportEntryColumns.TABLE_NAME + " (" +
            ReportEntryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ReportEntryColumns.HOURS + " INTEGER," +
            ReportEntryColumns.MINUTES + " INTEGER," +
            ReportEntryColumns.PLACEMENTS + " INTEGER," +
            ReportEntryColumns.VIDEO + " INTEGER," +
            ReportEntryColumns.RETURN_VISITS + " INTEGER," +
            ReportEntryColumns.STUDIES + " INTEGER," +
            ReportEntryColumns.IS_INVISIBLE + " BOOLEAN," +
            ReportEntryColumns.DATE + " DATE)"
    
    /**
     * NUMBER_ID is a plain INTEGER with no FOREIGN KEY clause, so SQLite accepts any value stored
     * in it.
     */
    private val SQL_CREATE_PERSONS = "CREATE TABLE " +
        PersonColumns.TABLE_NAME + " (" +
        PersonColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        PersonColumns.NAME + " TEXT," +
        PersonColumns.STATUS + " TEXT," +
        PersonColumns.NOTES + " TEXT," +
        PersonColumns.GENDER + " TEXT, " +
        PersonColumns.NUMBER_ID + " INTEGER)"
  
    private val SQL_CREATE_CREDITS = "CREATE TABLE " +
        CreditColumns.TABLE_NAME + " (" +
        CreditColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        CreditColumns.HOURS + " INTEGER, " +
        CreditColumns.YEAR + " INTEGER)"
  
    /**
     * STREET_ID here, and TERRITORY_ID in STREETS below, are likewise unchecked integers, so
     * SQLite keeps whatever value is inserted.
     */
    private val SQL_CREATE_HOUSE_NUMBERS = "CREATE TABLE " +
        HouseNumberColumns.TABLE_NAME + " (" +
        HouseNumberColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        HouseNumberColumns.NUMBER + " TEXT, " +
        HouseNumberColumns.STREET_ID + " INTEGER)"
    
    private val SQL_CREATE_STREETS = "CREATE TABLE " +
        StreetColumns.TABLE_NAME + " (" +
        StreetColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        StreetColumns.NAME + " TEXT, " +
        StreetColumns.TERRITORY_ID + " INTEGER)"
    
    private val SQL_CREATE_TERRITORIES = "CREATE TABLE " +
        TerritoryColumns.TABLE_NAME + " (" +
        TerritoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        TerritoryColumns.NAME + " TEXT)"
  
    /**
     * The table is named INDEPENDENTLY_PERSONS, taken from NotAssignedPersonColumns.TABLE_NAME;
     * unlike PERSONS, it stores ADDRESS as text instead of a NUMBER_ID.
     */
    private val SQL_CREATE_INDEPENDENTLY_PERSONS = "CREATE TABLE " +
        NotAssignedPersonColumns.TABLE_NAME + " (" +
        NotAssignedPersonColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        NotAssignedPersonColumns.ADDRESS + " TEXT, " +
        NotAssignedPersonColumns.STATUS + " TEXT," +
        NotAssignedPersonColumns.GENDER + " TEXT, " +
        NotAssignedPersonColumns.NAME + " TEXT, " +
        NotAssignedPersonColumns.NOTES + " TEXT)"
  }
  
  /**
   * Runs only when the database file does not yet exist, on the first getReadableDatabase or
   * getWritableDatabase call. SQLiteOpenHelper wraps it in a transaction, so a failing statement
   * leaves no tables behind. The order of the statements does not matter, because no table
   * declares a constraint on another.
   */
  override fun onCreate(db :SQLiteDatabase) {
    db.execSQL(DatabaseHelper.SQL_CREATE_REPORTS)
    db.execSQL(DatabaseHelper.SQL_CREATE_PERSONS)
    db.execSQL(DatabaseHelper.SQL_CREATE_CREDITS)
    db.execSQL(DatabaseHelper.SQL_CREATE_HOUSE_NUMBERS)
    db.execSQL(DatabaseHelper.SQL_CREATE_INDEPENDENTLY_PERSONS)
    db.execSQL(DatabaseHelper.SQL_CREATE_TERRITORIES)
    db.execSQL(DatabaseHelper.SQL_CREATE_STREETS)
  }
  
  /**
   * Leaves the existing tables and their data unchanged, whatever the stored version is.
   */
  override fun onUpgrade(
      db :SQLiteDatabase,
      oldVersion :Int,
      newVersion :Int) {
    // nothing to do
  }
}
