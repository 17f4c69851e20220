package ru.lorrolix.eyoilandgas.network;

import android.content.Context;

import androidx.fragment.app.Fragment;

import social.SocialSignIn;

/**
 * Log-in through a social network: signs in to the network, then hands its token and secret to
 * the server through NetworkIntentService, which reports back with the AUTHORIZED broadcast.
 */
public class EYSocialManager {

    private Fragment fragment;

    public EYSocialManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void authViaNetwork(final int networkId) {
        SocialSignIn.signIn(networkId, new SocialSignIn.Callback() {
            @Override
            public void onSignedIn(String token, String tokenSecret) {
                // The screen may be gone by the time the network answers.
                Context context = fragment != null ? fragment.getContext() : null;
                if (context != null) {
                    NetworkIntentService.startActionAuthorizationViaSocNetwork(context,
                            String.valueOf(networkId), token, tokenSecret);
                }
            }
        });
    }

    /**
     * Releases the screen; a sign-in still running then ends without effect.
     */
    public void delete() {
        fragment = null;
    }
}
