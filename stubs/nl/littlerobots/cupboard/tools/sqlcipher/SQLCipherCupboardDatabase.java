// Stand-in for the cupboard-tools SQLCipher adapter (not served by the registry): cupboard's
// CupboardDatabase over the net.sqlcipher.database.SQLiteDatabase stand-in.
package nl.littlerobots.cupboard.tools.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import nl.qbusict.cupboard.CupboardDatabase;

/**
 * Each call passes unchanged to the wrapped database, which here writes a plain, unencrypted
 * platform SQLite file, unlike the real SQLCipher adapter, whose database is encrypted with the
 * passphrase.
 */
public class SQLCipherCupboardDatabase implements CupboardDatabase {

    private final SQLiteDatabase db;

    public SQLCipherCupboardDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    @Override
    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.replaceOrThrow(table, nullColumnHack, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public boolean inTransaction() {
        return db.inTransaction();
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public void yieldIfContendedSafely() {
        db.yieldIfContendedSafely();
    }

    @Override
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        db.endTransaction();
    }

    @Override
    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
