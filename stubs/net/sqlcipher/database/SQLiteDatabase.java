// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the calls go to a plain
// android.database.sqlite database (no encryption). One taken from SQLiteOpenHelper asks the helper
// for the open file at each call, so it keeps working after the helper was closed.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    /** Only the type of SQLiteOpenHelper's constructor parameter; pass null. */
    public interface CursorFactory {
    }

    private final SQLiteOpenHelper helper;
    private final android.database.sqlite.SQLiteDatabase opened;

    SQLiteDatabase(SQLiteOpenHelper helper) {
        this.helper = helper;
        this.opened = null;
    }

    /** The database SQLiteOpenHelper hands to onCreate and onUpgrade while it opens the file. */
    SQLiteDatabase(android.database.sqlite.SQLiteDatabase opened) {
        this.helper = null;
        this.opened = opened;
    }

    /** SQLCipher loads its native library here; there is none to load. */
    public static void loadLibs(Context context) {
    }

    private android.database.sqlite.SQLiteDatabase acquire() {
        return helper == null ? opened : helper.acquire();
    }

    private void release() {
        if (helper != null) helper.release();
    }

    public void beginTransaction() {
        // The helper stays in use until endTransaction.
        acquire().beginTransaction();
    }

    public void setTransactionSuccessful() {
        try {
            acquire().setTransactionSuccessful();
        } finally {
            release();
        }
    }

    public void endTransaction() {
        android.database.sqlite.SQLiteDatabase db = acquire();
        try {
            db.endTransaction();
            // Ends the use that beginTransaction started.
            release();
        } finally {
            release();
        }
    }

    public boolean inTransaction() {
        try {
            return acquire().inTransaction();
        } finally {
            release();
        }
    }

    public boolean yieldIfContendedSafely() {
        try {
            return acquire().yieldIfContendedSafely();
        } finally {
            release();
        }
    }

    public void execSQL(String sql) {
        try {
            acquire().execSQL(sql);
        } finally {
            release();
        }
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return acquire().insertOrThrow(table, nullColumnHack, values);
        } finally {
            release();
        }
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return acquire().replaceOrThrow(table, nullColumnHack, values);
        } finally {
            release();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return acquire().update(table, values, whereClause, whereArgs);
        } finally {
            release();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return acquire().delete(table, whereClause, whereArgs);
        } finally {
            release();
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        android.database.sqlite.SQLiteDatabase db = acquire();
        try {
            return holdUntilClosed(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        android.database.sqlite.SQLiteDatabase db = acquire();
        try {
            return holdUntilClosed(db.rawQuery(sql, selectionArgs));
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    /** A cursor reads the file lazily, so the helper stays in use until the cursor is closed. */
    private Cursor holdUntilClosed(Cursor cursor) {
        return new CursorWrapper(cursor) {
            private boolean released;

            @Override
            public void close() {
                super.close();
                if (!released) {
                    released = true;
                    release();
                }
            }
        };
    }
}
