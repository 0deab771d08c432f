/*
 * Stores the SDK's client id and secret, and its access and refresh tokens, in a local SQLite
 * database, each pair as at most one row in its own table. One shared instance serves the process.
 * Writers replace the whole row, and readers return an empty string when nothing is stored. Warply
 * reads the access token from here for its bearer header.
 */
package ly.warp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the client credentials and the auth tokens, one row each.
 */
public class WarplyDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "warply.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_CLIENT = "client";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String TABLE_AUTH = "auth";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static WarplyDBHelper mDBHelperInstance;

    /**
     * Synchronized so two threads cannot both build an instance. The first caller's application
     * context is kept, and contexts passed later are ignored.
     */
    public static synchronized WarplyDBHelper getInstance(Context context) {
        if (mDBHelperInstance == null) {
            mDBHelperInstance = new WarplyDBHelper(context.getApplicationContext());
        }
        return mDBHelperInstance;
    }

    private WarplyDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables have no keys or constraints; one row per table holds only because every save
        // goes through replaceRow.
        db.execSQL("CREATE TABLE " + TABLE_CLIENT + " (" + KEY_CLIENT_ID + " TEXT, " + KEY_CLIENT_SECRET + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_AUTH + " (" + KEY_ACCESS_TOKEN + " TEXT, " + KEY_REFRESH_TOKEN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overwrites any stored client row. A null argument is stored as SQL NULL, which getValue
     * later reads back as an empty string.
     */
    public synchronized void saveClientAccess(String clientId, String clientSecret) {
        ContentValues values = new ContentValues();
        values.put(KEY_CLIENT_ID, clientId);
        values.put(KEY_CLIENT_SECRET, clientSecret);
        replaceRow(TABLE_CLIENT, values);
    }

    public synchronized void saveAuthAccess(String accessToken, String refreshToken) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACCESS_TOKEN, accessToken);
        values.put(KEY_REFRESH_TOKEN, refreshToken);
        replaceRow(TABLE_AUTH, values);
    }

    /**
     * Empties the table, after which both token getters return an empty string.
     */
    public synchronized void deleteAuth() {
        getWritableDatabase().delete(TABLE_AUTH, null, null);
    }

    public synchronized void deleteClient() {
        getWritableDatabase().delete(TABLE_CLIENT, null, null);
    }

    public String getClientId() {
        return getValue(TABLE_CLIENT, KEY_CLIENT_ID);
    }

    public String getClientSecret() {
        return getValue(TABLE_CLIENT, KEY_CLIENT_SECRET);
    }

    public String getAccessToken() {
        return getValue(TABLE_AUTH, KEY_ACCESS_TOKEN);
    }

    public String getRefreshToken() {
        return getValue(TABLE_AUTH, KEY_REFRESH_TOKEN);
    }

    /**
     * Deletes and then inserts inside one transaction, so a failed insert rolls back the delete
     * and the old row stays. Not synchronized itself; its callers hold the lock.
     */
    private void replaceRow(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The column's stored value, or "" when the table is empty.
     */
    private synchronized String getValue(String table, String column) {
        // Reads only the first row. An empty table or a NULL column both give an empty string, so
        // callers never get null.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{column}, null, null, null, null, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }
}
