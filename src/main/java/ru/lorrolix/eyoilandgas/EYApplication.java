package ru.lorrolix.eyoilandgas;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.sqlcipher.database.SQLiteDatabase;

import ru.lorrolix.eyoilandgas.data.TokenManager;
import ru.lorrolix.eyoilandgas.utils.InternetConnectionReciever;
import ru.lorrolix.eyoilandgas.utils.cryptore.CryptoHelper;

/**
 * The application: holds the process-wide instance, the remote config and the crypto helper, and
 * sets up what the app needs before its first screen.
 */
public class EYApplication extends Application {

    public static EYApplication instance;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    private CryptoHelper cryptoHelper;

    public static EYApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SQLiteDatabase.loadLibs(this);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The token is registered again when the connection returns.
        InternetConnectionReciever.addOnConnectionStatusChanged(TokenManager.getInstance());
        registerReceiver(new InternetConnectionReciever(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    public synchronized CryptoHelper getCryptoHelper() {
        if (cryptoHelper == null) {
            cryptoHelper = new CryptoHelper(this);
        }
        return cryptoHelper;
    }
}
