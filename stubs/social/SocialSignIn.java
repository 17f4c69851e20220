// Stand-in for the social networks' SDK sign-in (Twitter, Facebook): no network can be reached
// here, so signing in always succeeds at once and issues an OAuth-style token and secret for the
// chosen network. Each network keeps one account per process, so signing in again gives the same
// token, as a remembered account would.
package social;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SocialSignIn {

    /** Receives the credentials of a finished sign-in. */
    public interface Callback {
        void onSignedIn(String token, String tokenSecret);
    }

    private static final Map<Integer, String[]> accounts = new HashMap<>();

    private SocialSignIn() {
    }

    /** Signs in to the network and answers on the main thread, as the SDKs do. */
    public static void signIn(final int network, final Callback callback) {
        final String[] credentials;
        synchronized (accounts) {
            String[] account = accounts.get(network);
            if (account == null) {
                account = new String[]{newKey(), newKey()};
                accounts.put(network, account);
            }
            credentials = account;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSignedIn(credentials[0], credentials[1]);
            }
        });
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
