/*
 * Handles taps on the side menu's nine rows. The rows are home, explore, radio, charts, library,
 * profile on tab 1, settings, profile on tab 3, and exit. Network-dependent rows are refused with
 * a toast while offline, and a tap on the page already on top is ignored. Otherwise every fragment
 * above the bottom of fragmentStack is removed and the cached page fields are cleared. The chosen
 * page is then shown through showTabFragment. The last row stops the player service if it is
 * running and closes the activity.
 */
package com.zalmevex.musicbox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.fragments.ExploreFragment;
import com.zalmevex.musicbox.fragments.MyLibrary;
import com.zalmevex.musicbox.fragments.MyProfile;
import com.zalmevex.musicbox.fragments.ParentFragment;
import com.zalmevex.musicbox.fragments.PlayerFullScreen;
import com.zalmevex.musicbox.fragments.Radio;
import com.zalmevex.musicbox.fragments.Settings;
import com.zalmevex.musicbox.services.MediaPlayerTrackService;

final class MusicBoxItemClickListener implements AdapterView.OnItemClickListener {

    final MusicBox musicBox;

    MusicBoxItemClickListener(MusicBox musicBox) {
        this.musicBox = musicBox;
    }

    @Override
    public final void onItemClick(AdapterView<?> list, View view, int position, long id) {

        musicBox.hideKeypad();
        musicBox.hidePlayerMenu();

        // Explore, radio, charts and both profile rows need the network; home, library, settings
        // and exit do not. networkState is checked before goOffline, so with both set, the
        // no-network toast wins.
        if( position == 1 || position == 2 || position == 3 || position == 5 || position == 7 ) {
            if( musicBox.networkState == 1 ) {
                musicBox.showToast(R.string.nonetmsg);
                return;
            } else if( musicBox.goOffline == -1 ) {
                musicBox.showToast(R.string.yhsyamaopmio);
                return;
            }
        }
        // A tap on the page already on top does nothing. Page types follow the rows up to radio
        // (2); charts and the rows after it are one higher. fragmentStack is never empty.
        if( (position < 3 ? position : position + 1) == musicBox.fragmentStack.peek().getPageType() ) {
            return;
        }

        // The highlight moves only after the checks above pass, so a refused tap leaves the old
        // row selected.
        musicBox.menuAdapter.setSelectedIndex( position );
        musicBox.menuAdapter.notifyDataSetChanged();

        // Removes fragments from the top down, one transaction each, until only the bottom entry
        // remains. Removing a full-screen player brings the docked playerFragment back into view.
        for( int size = musicBox.fragmentStack.size(); size > 1; size-- ) {
            ParentFragment fragment = musicBox.fragmentStack.remove( size - 1 );
            FragmentTransaction transaction = musicBox.fragmentManager.beginTransaction();
            transaction.remove(fragment);

            if( fragment instanceof PlayerFullScreen ) {
                if( musicBox.playerFragment != null ) {
                    transaction.show( musicBox.playerFragment );
                }
            }
            transaction.commit();

            // These resets run once per removed fragment. With a single entry on the stack the
            // loop body never runs, and the cached fragments survive.
            musicBox.exploreFragment = null;
            musicBox.radioFragment = null;
            musicBox.chartFragment = null;
            musicBox.clearPendingRequest();
            musicBox.refreshMenuState();
            musicBox.profileFragment = null;
            musicBox.libraryFragment = null;
        }

        switch (position) {
            case 0:
                if( musicBox.menuLayout != null && musicBox.menuLayout.getVisibility() == View.VISIBLE ) {
                    musicBox.hidePlayerMenu();
                }
                musicBox.showTabFragment(musicBox.homeFragment, "home", musicBox.getString(R.string.amb));
                break;

            case 1:
                if( musicBox.exploreFragment == null ) {
                    musicBox.exploreFragment = new ExploreFragment();
                }
                musicBox.showTabFragment(musicBox.exploreFragment, "excht", musicBox.getString(R.string.explore) );
                break;

            // Radio requires both a login and a subscription. The login message takes precedence
            // when both are missing.
            case 2:
                // radio
                if( !musicBox.isLoggedIn ) {
                    musicBox.showMessageDialog(R.string.plastcptc);
                } else if( !musicBox.isSubscribed ) {
                    musicBox.showMessageDialog(R.string.yntstlodfm);
                } else {
                    if( musicBox.radioFragment == null ) {
                        musicBox.radioFragment = new Radio();
                    }
                    musicBox.showTabFragment( musicBox.radioFragment, "radio", musicBox.getString(R.string.radio) );
                }
                break;

            case 3:
                // Charts need a "homemenu" map on the current track with a "charts" entry inside
                // it. If either is missing, a no-content toast shows and no page opens, though the
                // stack has already been trimmed.
                HeaderMap homemenu = (HeaderMap) musicBox.getCurrentTrack().getObject("homemenu");
                if (homemenu == null) {
                    musicBox.showToast(R.string.nocontent);
                    break;
                }

                HeaderMap chartsInfo = (HeaderMap) homemenu.get("charts");
                if (chartsInfo == null) {
                    musicBox.showToast(R.string.nocontent);
                    break;
                }

                // The chart page comes from getChartFragment with the charts entry, not from a
                // null check on the field.
                musicBox.chartFragment = musicBox.getChartFragment(chartsInfo);
                musicBox.showTabFragment(musicBox.chartFragment, "charts", musicBox.getString(R.string.chart));
                break;

            case 4:
                if( !musicBox.isLoggedIn ) {
                    musicBox.showMessageDialog(R.string.pltmydnp);
                } else {
                    if( musicBox.libraryFragment == null ) {
                        musicBox.libraryFragment = new MyLibrary();
                    }

                    // This block runs when a refresh is pending and the library is not on top. Any
                    // fragment tagged "mylibrary" is removed, and executePendingTransactions
                    // finishes the removal at once, before the library is shown again under that
                    // tag. refreshHome runs even when no tagged fragment existed.
                    if (musicBox.fragmentStack.peek() != musicBox.libraryFragment && musicBox.refreshRequired) {
                        Fragment fragment = musicBox.fragmentManager.findFragmentByTag("mylibrary");
                        if (fragment != null) {
                            FragmentTransaction transaction = musicBox.getSupportFragmentManager().beginTransaction();
                            transaction.remove( fragment );
                            transaction.commit();
                            musicBox.fragmentManager.executePendingTransactions();
                        }
                        musicBox.refreshHome();
                    }

                    musicBox.showTabFragment(musicBox.libraryFragment, "mylibrary", musicBox.getString(R.string.mylibrary));
                }
                break;

            case 5:
                if( !musicBox.isLoggedIn ) {
                    musicBox.showMessageDialog(R.string.pltmyp);
                } else {
                    if( musicBox.profileFragment == null ) {
                        musicBox.profileFragment = new MyProfile();
                    }
                    // Both fields are set before the visibility check. An already visible profile
                    // gets refreshCurrentTab with the new values rather than being shown again.
                    musicBox.profileFragment.initialTab = 1;
                    musicBox.profileFragment.pageType = 6;
                    if( musicBox.profileFragment.isVisible() ) {
                        musicBox.profileFragment.refreshCurrentTab();
                    } else {
                        musicBox.showTabFragment( musicBox.profileFragment, "myprofile", musicBox.getString(R.string.myprofile) );
                    }
                }
                break;

            case 6:
                if( musicBox.settingsFragment == null ) {
                    musicBox.settingsFragment = new Settings();
                }
                musicBox.showTabFragment( musicBox.settingsFragment, "settings", musicBox.getString(R.string.settings) );
                break;

            case 7:
                if( !musicBox.isLoggedIn ) {
                    musicBox.showMessageDialog(R.string.pltmys);
                } else {
                    if( musicBox.profileFragment == null ) {
                        musicBox.profileFragment = new MyProfile();
                    }
                    // Same flow as row 5, but with tab 3, page type 8 and a different
                    // not-logged-in message.
                    musicBox.profileFragment.initialTab = 3;
                    musicBox.profileFragment.pageType = 8;
                    if( musicBox.profileFragment.isVisible() ) {
                        musicBox.profileFragment.refreshCurrentTab();
                    } else {
                        musicBox.showTabFragment( musicBox.profileFragment, "myprofile", musicBox.getString(R.string.myprofile) );
                    }
                }
                break;

            case 8:
                // The service is stopped and unbound only while its class reports running. The
                // reference is cleared either way before the activity finishes.
                if( musicBox.playerService != null ) {
                    if( musicBox.isServiceRunning( MediaPlayerTrackService.class.getName() ) ) {
                        musicBox.stopPlayerService();
                        musicBox.unbindPlayerService();
                    }
                    musicBox.playerService = null;
                }
                musicBox.finish();
                break;
        }
    }
}
