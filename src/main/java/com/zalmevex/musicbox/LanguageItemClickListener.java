/*
 * Records the tapped row's position as the activity's selected language and has the adapter mark
 * that row.
 */
package com.zalmevex.musicbox;

import android.view.View;
import android.widget.AdapterView;

final class LanguageItemClickListener implements AdapterView.OnItemClickListener {

    final LanguageActivity languageActivity;

    LanguageItemClickListener(LanguageActivity languageActivity) {
        this.languageActivity = languageActivity;
    }

    @Override
    public final void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        languageActivity.selectedLanguage = position;
        languageActivity.adapter.setSelectedPosition( position );
        // Without this notify call, the list keeps showing the old highlight until it next rebinds
        // its rows.
        languageActivity.adapter.notifyDataSetChanged();
    }
}
