/*
 * Forwards a launch link to the right screen and then closes. When the stored "inactivity" value
 * is "yes", the link is saved as "promoteUri" and passed to MusicBox. When it is "no" or empty,
 * the link goes through SplashActivity instead.
 */
package com.zalmevex.musicbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalmevex.musicbox.model.PreferenceStore;

public class PromoteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent promoteIntent = getIntent();
        if (promoteIntent != null) {
            Uri uri = promoteIntent.getData();
            if (uri != null) {
            	// Any other stored value, or an intent without data, starts nothing and leaves
            	// this activity open.
            	String offline = PreferenceStore.getInstance(this).getString("inactivity");
                // open music box activity
                if (offline.equalsIgnoreCase("yes")) {
                    PreferenceStore.getInstance(this).putString("promoteUri", uri.toString());
                    Intent intent = new Intent(this, MusicBox.class);
                    intent.setData(uri);
                    // Together these flags bring an existing MusicBox to the front and reuse it
                    // rather than stacking a new one.
                    intent.addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    startActivity(intent);
                    finish();
                } else if (offline.equalsIgnoreCase("no") || offline.equalsIgnoreCase("")) {
                    Intent splashScreenIntent = new Intent(this, SplashActivity.class);
                    splashScreenIntent.setData(uri);
                    startActivity(splashScreenIntent);
                    finish();
                }
            }
        }
	}
}
