/*
 * Opens one encrypted SQLite database through SQLCipher and maps the model classes onto tables
 * with Cupboard. The static block runs when the class loads, before any helper exists, so the
 * tables are known when onCreate builds them. getInstance returns a single helper tied to the
 * application context.
 */
package ru.lorrolix.eyoilandgas.data;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The app's one SQLCipher database. Every stored class is registered with the global Cupboard
 * instance, which reads annotations so that BranchIndex can leave its nested fields out, and its
 * table is created with the database.
 */
public class CupboardDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eyoilandgas.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database.
     */
    private static final int DATABASE_VERSION = 1;

    private static CupboardDBHelper instance;
    private final Context context;

    static {
        // This must run before the register calls. Registering first would put the classes into a
        // Cupboard instance without annotation support, so @Ignore would not apply.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        cupboard().register(AnalyticsModel.class);
        cupboard().register(BranchIndex.class);
        cupboard().register(Event.class);
        cupboard().register(FeedbackTheme.class);
        cupboard().register(InFocusArticle.class);
        cupboard().register(NewsModel.class);
        cupboard().register(NewsSource.class);
        cupboard().register(Poll.class);
        cupboard().register(Profile.class);
        cupboard().register(Publication.class);
        // Only classes registered here get tables from createTables and upgradeTables.
        cupboard().register(PublicationCategory.class);
    }

    private CupboardDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized CupboardDBHelper getInstance(Context context) {
        // The helper is built again if the application context it holds is not the one given.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // SQLCipher's native libraries must be loaded before the database is opened.
            SQLiteDatabase.loadLibs(context);
            // The helper keeps the application context rather than an activity, so a screen passed
            // in is not retained.
            instance = new CupboardDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static Cupboard getDefaultCupboard() {
        return cupboard();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The SQLCipher database is wrapped so that Cupboard can run its table statements on it.
        cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(new SQLCipherCupboardDatabase(db)).upgradeTables();
    }
}
