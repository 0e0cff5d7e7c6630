/*
 * Takes the Graph "me" response from FacebookHelper.fetchProfile, hands the JSON to the listener
 * with the helper's loginSource, then marks Facebook as signed in.
 */
package com.zalmevex.musicbox.helper;

import com.zalmevex.musicbox.model.PreferenceStore;
import com.facebook.GraphRequest;

import org.json.JSONObject;

final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    final FacebookHelper owner;

    FacebookProfileCallback(FacebookHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted(JSONObject profile) {
        this.owner.listener.onSocialProfile(profile, this.owner.loginSource);
        PreferenceStore.getInstance(this.owner.getActivity()).putString("facebook", "true");
    }
}
