/*
 * Keeps student records in the STD table of StudentInfo.db and turns them into SQLitePOJO objects
 * for the UI. Each row's ID is set by the app: insertData writes one more than the highest stored
 * ID from getMaxID, and updatedata and deleteData find rows by that ID. getAllBeneficiary reads
 * every row sorted by ID and maps each one to a SQLitePOJO, which is the list the students screen
 * shows.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvito.publisheraide.SQLitePOJO;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperj extends SQLiteOpenHelper {
public static final String DATABASE_NAME = "StudentInfo.db";
public static final String TABLE_NAME = "STD";
public static final String COL_1 = "ID";
public static final String COL_2 = "NAME";
public static final String COL_3 = "LOCATION";
public static final String COL_4 = "GENDER";
public static final String COL_5 = "NOTES";


    /**
     * Only getMaxID sets this field, on each call. The other methods use their own local handles.
     */
    SQLiteDatabase db;



    public DatabaseHelperj(Context context) {
        // The version is 1, so onUpgrade runs only when that number is raised.
        super(context, DATABASE_NAME, null,1);
    }




    @Override
    public void onCreate(SQLiteDatabase sqlDatabase) {
        // ID is a plain integer with no key or uniqueness constraint. IDs stay distinct only while
        // every insert goes through insertData.
        sqlDatabase.execSQL("Create table if not exists " + TABLE_NAME+"(ID Integer, NAME varchar(50), LOCATION varchar(50), GENDER varchar(50), NOTES varchar(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlDatabase, int i, int i1) {
        // An upgrade drops STD with all its rows and recreates it empty.
        sqlDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
        onCreate(sqlDatabase);
    }

    /**
     * An aggregate query without grouping returns one row, so the loop reads it once, and the
     * method returns that value plus one. For example, a highest ID of 4 gives 5. The students
     * screen shows this value in its ID field as the next ID.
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

    /**
     * Looks up the next ID itself, so a caller that read getMaxID just before gets the same value.
     */
    public void insertData(String name, String location, String gender, String notes){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        int id = getMaxID();
        // The ID is joined into the SQL as an int, and the four text values are bound as
        // arguments.
        sqlDatabase.execSQL("insert into " + TABLE_NAME + " (" + COL_1 + ", " + COL_2 + ", " +COL_3 + ", " +COL_4 + ", " +COL_5
                        + ") values(" + id + ", ?, ?, ?, ?);",
                new Object[]{name, location, gender, notes});
    }

    /**
     * Returns an open cursor over all rows in no stated order, and the caller must close it.
     * getAllBeneficiary does not use this method.
     */
    public Cursor getAllData(){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        Cursor cursor = sqlDatabase.rawQuery("select*from " + TABLE_NAME,null);
        return cursor;
    }

    /**
     * Overwrites all four text columns of every row with this ID. If no row matches, nothing
     * changes.
     */
    public void updatedata(int id, String name, String location, String gender, String notes){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        sqlDatabase.execSQL("update " + TABLE_NAME + " set " + COL_2 + " = ?,"
                + COL_3 + " = ?,"
                + COL_4 + " = ?,"
                + COL_5 + " = ?"
                + " where " + COL_1 + " = " + id + ";",
                new Object[]{name, location, gender, notes});
    }

    /**
     * Removes every row with this ID.
     */
    public void deleteData(int id){
        SQLiteDatabase sqlDatabase = this.getWritableDatabase();
        sqlDatabase.execSQL("delete from " + TABLE_NAME + " where " + COL_1 + " = " + id + ";");
    }

    /**
     * True only if at least one row has a NAME exactly equal to name.
     */
    public boolean checkExists(String name){
        boolean exist;
        Cursor cur = this.getReadableDatabase().rawQuery("Select * from " + TABLE_NAME + " where " + COL_2 + " = ?", new String[]{name});

        if(cur.getCount()<= 0){
            exist = false;
        }else{
            exist = true;
        }
        cur.close();
        return exist;
    }

    /**
     * Returns one SQLitePOJO per STD row in ascending ID order, or an empty list for an empty
     * table.
     */
    public List<SQLitePOJO> getAllBeneficiary() {
        // array of columns to fetch
        String[] columns = {
                COL_1,
                COL_2,
                COL_3,
                COL_4,
                COL_5
        };
        // sorting orders
        String sortOrder =
                COL_1 + " ASC";
        List<SQLitePOJO> beneficiaryLists = new ArrayList<SQLitePOJO>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the student table
        Cursor cursor = db.query(TABLE_NAME, //Table to query
                columns,                    //columns to return
                null,                  //columns for the WHERE clause
                null,              //The values for the WHERE clause
                null,                  //group the rows
                null,                   //filter by row groups
                sortOrder);                 //The sort order


        if (cursor.moveToFirst()) {
            do {
                SQLitePOJO beneficiary = new SQLitePOJO();
                // ID is read as text and parsed, so each stored ID must be a whole number. For
                // example, "12" becomes 12.
                beneficiary.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COL_1))));
                beneficiary.setName(cursor.getString(cursor.getColumnIndex(COL_2)));
                beneficiary.setLocation(cursor.getString(cursor.getColumnIndex(COL_3)));
                beneficiary.setGender(cursor.getString(cursor.getColumnIndex(COL_4)));
                beneficiary.setNotes(cursor.getString(cursor.getColumnIndex(COL_5)));

                beneficiaryLists.add(beneficiary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The cursor is closed before the database handle, and the objects built in the loop stay
        // usable after both are closed.
        db.close();

        return beneficiaryLists;
    }

}
