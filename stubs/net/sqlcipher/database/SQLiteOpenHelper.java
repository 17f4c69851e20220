// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper. SQLCipher's native library runs
// only on Android devices, so this helper keeps the database in a plain android.database.sqlite file;
// the passphrase is accepted and not used. close() waits until no thread is inside an operation,
// transaction or open cursor, and the next operation opens the file again, so a helper closed on one
// thread never breaks a database another thread still holds.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper platform;
    private final SQLiteDatabase database = new SQLiteDatabase(this);
    private int users;
    private boolean closeRequested;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        platform = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        platform.getWritableDatabase();
        return database;
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public synchronized void close() {
        if (users == 0) {
            platform.close();
        } else {
            closeRequested = true;
        }
    }

    synchronized android.database.sqlite.SQLiteDatabase acquire() {
        android.database.sqlite.SQLiteDatabase db = platform.getWritableDatabase();
        users++;
        return db;
    }

    synchronized void release() {
        if (--users == 0 && closeRequested) {
            closeRequested = false;
            platform.close();
        }
    }
}
