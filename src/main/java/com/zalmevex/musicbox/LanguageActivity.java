/*
 * Shows a list of two language names and hands a language index back to the activity that started
 * it. The continue button returns selectedLanguage in the "lang" extra with RESULT_OK, and the
 * Back key finishes with RESULT_CANCELED.
 */
package com.zalmevex.musicbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmevex.musicbox.adapter.LanguageAdapter;

public class LanguageActivity extends FragmentActivity implements
		View.OnClickListener {

	private String[] languages = { "English", "French" };
	LanguageAdapter adapter = null;
	/**
	 * Index into languages that is sent back as the "lang" extra; it stays 0, the first entry,
	 * unless something changes it before continue is pressed.
	 */
	int selectedLanguage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_lang);
		adapter = new LanguageAdapter(this);
		ListView list = (ListView) findViewById(R.id.lang_list);
		list.setOnItemClickListener(itemClickListener);
		list.setAdapter(adapter);
		adapter.setItems(languages);
		adapter.notifyDataSetChanged();
		findViewById(R.id.cont).setOnClickListener(this);
	}

	/**
	 * Set at field initialisation, so it already exists when onCreate attaches it to the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new LanguageItemClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			setResult(RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("lang", selectedLanguage);
		setResult(RESULT_OK, data);
		finish();
	}

}
