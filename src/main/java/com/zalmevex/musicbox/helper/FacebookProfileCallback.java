package com.zalmevex.musicbox.helper;

import com.zalmevex.musicbox.model.PreferenceStore;
import com.facebook.ag;

import org.json.JSONObject;

final class FacebookProfileCallback implements ag {
    final FacebookHelper owner;

    FacebookProfileCallback(FacebookHelper paramFacebookHelper) {
        this.owner = paramFacebookHelper;
    }

    /**
     * Gets the fetchProfile reply. The listener receives it first, then "facebook" is set to
     * "true", which logout clears to "".
     */
    @Override
    public final void a(JSONObject paramJSONObject) {
        this.owner.listener.onSocialProfile(paramJSONObject, this.owner.loginSource);
        PreferenceStore.getInstance(this.owner.getActivity()).putString("facebook", "true");
    }
}
