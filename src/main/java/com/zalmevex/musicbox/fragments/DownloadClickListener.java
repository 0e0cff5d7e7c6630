/*
 * Handles a click on a download control. It records a "Track Screen" click event that names the
 * item's id and name, then passes the request to the host's ContentActionListener.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.model.HeaderMap;

final class DownloadClickListener implements android.view.View.OnClickListener {
    final ContentGroupDetails details;
    private final HeaderMap item;

    DownloadClickListener(ContentGroupDetails contentGroupDetails, HeaderMap headerMap) {
        details = contentGroupDetails;
        item = headerMap;
    }

    @Override
    public final void onClick(View v) {
        // The details string has no separator between parts, e.g. id 7 and name Blue give
        // "Download:id:7name:Blue".
        details.musicBox.trackEvent(
                "Track Screen",
                "click",
                "Download:id:" + item.getString("id") + "name:" + item.getString("name"));
        ((ContentActionListener) details.listener.get()).onDownloadRequested();
    }
}
