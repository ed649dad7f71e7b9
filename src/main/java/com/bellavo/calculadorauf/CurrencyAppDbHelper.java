package com.bellavo.calculadorauf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper over Rates.db for the whole process. It holds the application context, so callers
 * share one database.
 */
public class CurrencyAppDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "Rates.db";
    private static CurrencyAppDbHelper mInstance = null;

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String DATE_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * date is stored as TEXT and holds the date keys sent by the service. Lookups compare it by
     * exact string match.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CurrencyAppContract.Currency.TABLE_NAME + " (" +
                    CurrencyAppContract.Currency._ID + " INTEGER PRIMARY KEY," +
                    CurrencyAppContract.Currency.COLUMN_NAME_DATE + DATE_TYPE + COMMA_SEP +
                    CurrencyAppContract.Currency.COLUMN_NAME_VALUE + TEXT_TYPE + COMMA_SEP +
                    CurrencyAppContract.Currency.COLUMN_NAME_CREATED + TEXT_TYPE +
                    " )" + ";";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CurrencyAppContract.Currency.TABLE_NAME;

    private CurrencyAppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        // With this index, a second row for the same date is rejected, and insert() returns -1
        // instead of adding a duplicate.
        db.execSQL("CREATE UNIQUE INDEX uf1 ON uf(date)");
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    /**
     * A downgrade is handled like an upgrade. The SQLiteOpenHelper default would throw here.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static CurrencyAppDbHelper getInstance(Context ctx) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new CurrencyAppDbHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }
}
