// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: the real one needs an app id,
// Facebook's servers and an initialised SDK. The app only logs out through it, and no Facebook session
// is ever opened here, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
