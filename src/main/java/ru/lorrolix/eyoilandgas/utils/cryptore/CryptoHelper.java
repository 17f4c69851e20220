/*
 * Wraps RSA encryption and decryption around one key pair per install: the first call that needs a
 * key either rebuilds the pair from its Base64 encodings in a private preferences file or
 * generates a new 2048-bit pair and writes it there. The pair is then cached in the instance, so
 * later calls skip the file. Text goes in as UTF-8 and comes out as Base64, and every failure
 * surfaces as IllegalStateException.
 */
package ru.lorrolix.eyoilandgas.utils.cryptore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts short secrets (the PIN kept for fingerprint log-in) with the app's RSA key pair. The
 * pair is made once with the JVM's KeyPairGenerator and kept in the app's private preferences.
 */
public class CryptoHelper {

    private static final String PREFS = "ru.lorrolix.eyoilandgas.CRYPTO_KEYS";
    private static final String KEY_PUBLIC = "RSA_PUBLIC";
    private static final String KEY_PRIVATE = "RSA_PRIVATE";
    /**
     * PKCS#1 v1.5 padding with a 2048-bit key takes at most 245 bytes of plaintext (256 minus 11),
     * so longer text makes doFinal throw.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final Context context;
    private KeyPair keyPair;

    public CryptoHelper(Context context) {
        // Holds the application context where there is one, so a helper kept past an activity's
        // life does not keep that activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String encryptRSA(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKeyPair().getPublic());
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // PKCS#1 padding is random, so the same text encrypts differently each time and
            // outputs can't be compared for equality.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }

    public String decryptRSA(String encryptedText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKeyPair().getPrivate());
            // Reads only text encrypted under the same stored pair; a newly generated pair cannot
            // read older values.
            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("RSA decryption failed", e);
        }
    }

    /**
     * Loads the stored pair, or makes and stores a new one the first time.
     */
    private synchronized KeyPair getKeyPair() throws Exception {
        if (keyPair != null) {
            return keyPair;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String publicKey = preferences.getString(KEY_PUBLIC, null);
        String privateKey = preferences.getString(KEY_PRIVATE, null);
        // Both halves must be present; if either is missing a new pair is generated and overwrites
        // what was there.
        if (publicKey != null && privateKey != null) {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pub = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            PrivateKey priv = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
            keyPair = new KeyPair(pub, priv);
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
            // commit() writes synchronously, so the pair is on disk before anything encrypted with
            // it is returned.
            preferences.edit()
                    .putString(KEY_PUBLIC, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(KEY_PRIVATE, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .commit();
        }
        return keyPair;
    }
}
