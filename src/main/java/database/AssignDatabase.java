/*
 * Stores assignment entries in the ASSIGNMENT table of Assignment.db, which has seven columns led
 * by an integer ID that the app assigns. SQLite does not generate the ID. insertData asks getMaxID
 * for one more than the highest stored ID and writes that value, and updatedata and deleteData
 * select rows by the same ID. getMaxID and checkExists read through a readable database, and the
 * writers open the writable database on each call.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AssignDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Assignment.db";
    public static final String TABLE_NAME = "ASSIGNMENT";
    public static final String COL_1 = "ID";
    public static final String COL_2 = "NAME";
    public static final String COL_3 = "ASSISTANT";
    public static final String COL_4 = "DATES";
    public static final String COL_5 = "COUNSEL_POINT";
    public static final String COL_6 = "ASSIGNMENT";
    public static final String COL_7= "HALL";


    /**
     * Only getMaxID sets this field, once per call. The other methods use local handles.
     */
    SQLiteDatabase db;



    public AssignDatabase(Context context) {
        // The schema version is fixed at 1, so onUpgrade runs only if that number is raised.
        super(context, DATABASE_NAME, null,1);
    }




    @Override
    public void onCreate(SQLiteDatabase sqlDatabase) {
        // ID has no key or uniqueness constraint, so unique IDs depend entirely on insertData
        // getting its value from getMaxID.
        sqlDatabase.execSQL("Create table if not exists " + TABLE_NAME+"(ID Integer, NAME varchar(50), ASSISTANT varchar(50), DATES varchar(25), COUNSEL_POINT varchar(50), ASSIGNMENT varchar(50), HALL varchar(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlDatabase, int i, int i1) {
        // An upgrade drops the table with all its rows and recreates it empty.
        sqlDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
        onCreate(sqlDatabase);
    }

    /**
     * The aggregate query returns exactly one row, so the loop reads a single value, and the
     * result is that value plus one. For example, a highest ID of 7 gives 8.
     */
    public int getMaxID(){
        db = this.getReadableDatabase();
        Cursor dbc = db.rawQuery("Select NULLIF(max(" + COL_1 + "),0) from " + TABLE_NAME,null);
        int num = dbc.getCount();
        int id = 0;
        if(num > 0){
            while (dbc.moveToNext()){
                id = dbc.getInt(0);
            }
        }
        dbc.close();
        id = id + 1;
        return id;
    }

    public void insertData(String name, String assistant, String dates, String counselPoint, String assignment, String hall){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        int id = getMaxID();
        // The int ID is joined into the SQL text, and the six text values are bound as arguments.
        sqlDatabase.execSQL("insert into " + TABLE_NAME + " (" + COL_1 + ", " + COL_2 + ", " +COL_3 + ", " +COL_4 + ", " +COL_5 + ", " +COL_6  + ", " + COL_7
                + ") values(" + id + ", ?, ?, ?, ?, ?, ?);",
                new Object[]{name, assistant, dates, counselPoint, assignment, hall});
    }

    /**
     * Returns an open cursor over every row in no stated order. The caller must close it.
     */
    public Cursor getAllData(){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        Cursor cursor = sqlDatabase.rawQuery("select*from " + TABLE_NAME,null);
        return cursor;
    }

    public void updatedata(int id, String name, String assistant, String dates, String counselPoint, String assignment, String hall){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        sqlDatabase.execSQL("update " + TABLE_NAME + " set " + COL_2 + " = ?,"
                + COL_3 + " = ?,"
                + COL_4 + " = ?,"
                + COL_5 + " = ?,"
                + COL_6 + " = ?,"
                + COL_7 + " = ?"
                + " where " + COL_1 + " = " + id + ";",
                new Object[]{name, assistant, dates, counselPoint, assignment, hall});
    }

    /**
     * Removes every row whose ID equals id. If no row matches, nothing changes.
     */
    public void deleteData(int id){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        sqlDatabase.execSQL("delete from " + TABLE_NAME + " where " + COL_1 + " = " + id + ";");
    }

    /**
     * Returns true when at least one row's NAME equals name exactly.
     */
    public boolean checkExists(String name){
        boolean exist;
        Cursor cur = this.getReadableDatabase().rawQuery("Select * from " + TABLE_NAME  + " where " + COL_2 + " = ?", new String[]{name});

        if(cur.getCount()<= 0){
            exist = false;
        }else{
            exist = true;
        }
        cur.close();
        return exist;
    }

}
