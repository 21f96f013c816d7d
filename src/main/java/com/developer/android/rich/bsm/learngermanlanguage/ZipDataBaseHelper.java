package com.developer.android.rich.bsm.learngermanlanguage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves a prebuilt SQLite file copied from assets instead of a schema created in onCreate.
 */
class ZipDataBaseHelper extends SQLiteOpenHelper
{
    private static final String HELPER_TAG = "HELPER_TAG";
    private static final String DATABASE_NAME = "german_database_bsm.db";
    private static final int DATABASE_VERSION = 1;
    //Path to the DataBase.
    private static String DATABASE_PATH;
    private final Context myContext;
    private SQLiteDatabase myDataBase;

    /*
     * Constructor
     * Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     * @param context
     */
    ZipDataBaseHelper(Context context)
    {
        // DATABASE_VERSION is compared with the version_number stored inside the copied file, not
        // with SQLite's own user version.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        //getting application's folder path.
        DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //when user replace an old Database version in Assets folder with the new Database version
        //we have to delete the old Database version from User Device.
        //if there is no Database in user's device it will be copied automatically.
        //if there is Database already in user's device, we have to avoid copying, because
        //the Database already exists so we have to delete the old Database manually.
        if (newVersion > oldVersion)
        {
            Log.v(HELPER_TAG, "Database version is higher than old.");
            db_delete();
        }

    }

    /*
     * Creates an empty database on the system and rewrites it with your own database.
     */
    void createDatabase() throws IOException
    {
        //to catch errors if update database version failed to be executed except "onUpdate()" method will executed.
        if (isDatabaseExists())
        {
            Log.v(HELPER_TAG, "Database exists");
            int oldVersion = getVersionNumber();
            int newVersion = DATABASE_VERSION;
            // Called directly because the framework version never changes; a higher
            // DATABASE_VERSION than the stored one deletes the old file.
            onUpgrade(myDataBase, oldVersion, newVersion);
        }
        // Checked again, since the upgrade step may have just deleted the file.
        boolean dbExists = isDatabaseExists();
        if (dbExists)
        {
            //do nothing - database already exists.
        } else
        {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();
            try
            {
                // Closed first so no open handle stays on the file being replaced.
                this.close();
                copyDataBase();
            } catch (IOException e)
            {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     */
    boolean isDatabaseExists()
    {
        boolean exists;
        try
        {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            exists = new File(myPath).exists();
        } catch (SQLiteException e)
        {
            String message = Objects.requireNonNull(e.getMessage());
            Log.v(HELPER_TAG, message);
            exists = false;
        }
        return exists;
    }

    /**
     * Copies your database from your local assets folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     */
    private void copyDataBase() throws IOException
    {
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
        //Path to the just created empty db
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        //open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which stops the loop.
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private void db_delete()
    {
        File file = new File(DATABASE_PATH + DATABASE_NAME);
        if (file.exists())
        {
            boolean delete = file.delete();
            if (delete)
                Log.v(HELPER_TAG, "Database Deleted");
        }
    }

    private void openDatabase() throws SQLException
    {
        //open the database
        String myPath = DATABASE_PATH + DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private synchronized void closeDataBase() throws SQLException
    {
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    //to get the stored Database version
    private int getVersionNumber()
    {
        openDatabase();
        // Needs App_Information with at least one row; an empty table makes getInt fail.
        Cursor cu = myDataBase.rawQuery("Select version_number from App_Information", null);
        cu.moveToFirst();
        int number = cu.getInt(0);
        cu.close();
        closeDataBase();
        return number;
    }

    //to get one column item.
    ArrayList<String> getData(String tableName, String columnName)
    {
        ArrayList<String> list = new ArrayList<>();
        //add if exist check.
        String newFile = DATABASE_PATH + DATABASE_NAME;
        File file = new File(newFile);
        if (file.exists())
        {
            openDatabase();
            // Table and column names are joined straight into the SQL, so only known names may be
            // passed.
            Cursor cu = myDataBase.rawQuery("Select " + columnName + " from " + tableName, null);
            if (cu.getCount() > 0)
            {
                cu.moveToFirst();
                while (!cu.isAfterLast())
                {
                    list.add(cu.getString(cu.getColumnIndex(columnName)));
                    cu.moveToNext();
                }
            }
            cu.close();
            closeDataBase();
        } else
            list.add(myContext.getString(R.string.base_data));
        return list;
    }

    //to get all column items.
    ArrayList<String> getFullData(String tableName, String columnName)
    {
        ArrayList<String> list = new ArrayList<>();
        //add if exist check.
        String newFile = DATABASE_PATH + DATABASE_NAME;
        File file = new File(newFile);
        if (file.exists())
        {
            openDatabase();
            // Reads every column but keeps only columnName; an unknown name gives index -1.
            Cursor cu = myDataBase.rawQuery("Select * from " + tableName, null);
            if (cu.getCount() > 0)
            {
                cu.moveToFirst();
                while (!cu.isAfterLast())
                {
                    list.add(cu.getString(cu.getColumnIndex(columnName)));
                    cu.moveToNext();
                }
            }
            cu.close();
            closeDataBase();
        } else
            list.add(myContext.getString(R.string.base_data));
        return list;
    }

    //to get information from select query.
    String getOne(String tableName, String selectColumn,
                  String whichColumn, String whichValue)
    {
        String theItem;
        String newFile = DATABASE_PATH + DATABASE_NAME;
        File file = new File(newFile);
        if (file.exists())
        {
            openDatabase();
            Cursor cu = myDataBase.rawQuery("Select " + selectColumn + " from " + tableName +
                    " where " + whichColumn + "= ?", new String[]{whichValue});
            // With no matching row the cursor is empty and the item is the no-data text.
            if (cu.moveToFirst())
                theItem = cu.getString(cu.getColumnIndex(selectColumn));
            else
                theItem = myContext.getString(R.string.base_data);
            cu.close();
            closeDataBase();
        } else
            theItem = myContext.getString(R.string.base_data);
        return theItem;
    }

}
