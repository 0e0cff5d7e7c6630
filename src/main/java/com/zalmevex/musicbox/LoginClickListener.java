/*
 * Routes taps on the login screen's buttons to the matching Login_New action. Every button except
 * skipForNow first needs a network connection. Without one, a message shows and nothing else
 * happens. The soft keyboard is hidden before any action runs.
 */
package com.zalmevex.musicbox;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class LoginClickListener implements View.OnClickListener {

    final Login_New loginActivity;

    LoginClickListener(Login_New loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View v) {
        // This first switch only gates on connectivity. The skip button falls through with no
        // check, so it works offline.
        switch (v.getId()) {
            case R.id.skipForNow:
                break;

            default:
                if( !loginActivity.isNetworkAvailable(loginActivity) ) {
                    loginActivity.showMessage( R.string.icepctwi );
                    return;
                }
        }

        // Hides the keyboard through the tapped view's window token before any dialog or new
        // screen opens.
        InputMethodManager inputManager = (InputMethodManager) loginActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
        inputManager.hideSoftInputFromWindow( v.getWindowToken(), 0 );

        switch( v.getId() ) {
            case R.id.skipForNow:
                Login_New.showRegisterMessage(loginActivity);
                break;
            case R.id.register_lgn:
                // loginWithEmail with 1 opens registration and with -1 opens login.
                Login_New.loginWithEmail(loginActivity, 1);
                break;
            case R.id.forgotPswd:
                Login_New.forgotPassword(loginActivity);
                break;
            case R.id.login_lgn:
                Login_New.loginWithEmail(loginActivity, -1);
                break;
            // Each of the three social buttons starts its own sign-in flow in Login_New.
            case R.id.facebook:
                Login_New.startFacebookLogin(loginActivity);
                break;
            case R.id.twitter:
                Login_New.startTwitterLogin(loginActivity);
                break;
            case R.id.gplus:
                Login_New.startGooglePlusLogin(loginActivity);
                break;
        }
    }
}
