/*
 * Handles taps on the main screen's header controls: the profile picture, the menu button, the
 * transparent home overlay, the subscribe button and the search icon. Profile, subscribe and
 * search are blocked with a toast when networkState is 1 or goOffline is -1. The profile and
 * subscription fragments are created on first need and kept in MusicBox fields, so later taps
 * reuse them. Both pages require a logged-in user.
 */
package com.zalmevex.musicbox;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalmevex.musicbox.fragments.MyProfile;
import com.zalmevex.musicbox.fragments.Subscription;

final class MusicBoxClickListener implements View.OnClickListener {

    final MusicBox musicBox;

    MusicBoxClickListener( MusicBox musicBox ) {
        this.musicBox = musicBox;
    }

    @Override
    public final void onClick( View v ) {

        // networkState is checked first, so when both conditions hold, the no-network message is
        // the one shown.
        if( musicBox.networkState == 1 && (v.getId() == R.id.subsNow || v.getId() == R.id.searchicon || v.getId() == R.id.profpic)) {
            musicBox.showToast(R.string.nonetmsg);
            return;
        } else if( musicBox.goOffline == -1 && (v.getId() == R.id.subsNow || v.getId() == R.id.searchicon || v.getId() == R.id.profpic) ) {
            musicBox.showToast(R.string.yhsyamaopmio);
            return;
        }

        switch (v.getId()) {
            case R.id.profpic:
                musicBox.hideKeypad();
                musicBox.hidePlayerMenu();
                // The fragment is created even when the user is not logged in, so it already
                // exists on the next tap.
                if( musicBox.profileFragment == null ) {
                    musicBox.profileFragment = new MyProfile();
                }
                if(!musicBox.isLoggedIn) {
                    musicBox.showMessageDialog( R.string.pltmyp );
                } else {
                    musicBox.showTabFragment( musicBox.profileFragment, "myprofile", musicBox.getString(R.string.myprofile) );
                }
                break;

            case R.id.menu:
                // A subscribed user, or a stored "subscribed_sus" of "n", hides the subscribe
                // panel before the menu toggles. Otherwise its visibility is left as it was.
                if( musicBox.isSubscribed ) {
                    musicBox.findViewById(R.id.subslayout).setVisibility(View.INVISIBLE);
                }
                if( musicBox.getStoredValue("subscribed_sus").equalsIgnoreCase("n")) {
                    musicBox.findViewById(R.id.subslayout).setVisibility(View.INVISIBLE);
                }
                // An open menu closes and a closed one animates open. menuClicked is set in both
                // cases.
                if( musicBox.menuVisible ) musicBox.hidePlayerMenu(); else musicBox.startMenuAnimation();
                musicBox.menuClicked = true;
                break;

            case R.id.transperntHome:
                musicBox.hidePlayerMenu();
                musicBox.homeOverlay.setVisibility(View.GONE);
                musicBox.hideKeypad();
                break;

            case R.id.subsNow:
                if( !musicBox.isLoggedIn ) {
                    musicBox.showMessageDialog(R.string.pltmyp);
                } else {
                    if( musicBox.subscriptionFragment == null ) {
                        musicBox.subscriptionFragment = new Subscription();
                    }
                    musicBox.saveSetting("change_plan", "");
                    musicBox.hideKeypad();
                    musicBox.hidePlayerMenu();
                    musicBox.showTabFragment( musicBox.subscriptionFragment, "subscription", musicBox.getString(R.string.subscription) );
                }
                break;

            case R.id.searchicon:
                InputMethodManager inputManager = (InputMethodManager) musicBox.getSystemService( Context.INPUT_METHOD_SERVICE );
                inputManager.hideSoftInputFromWindow( v.getWindowToken(), 0);

                musicBox.toggleSearch();

                break;
        }
    }
}
