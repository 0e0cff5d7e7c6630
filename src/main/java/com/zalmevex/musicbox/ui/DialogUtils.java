/*
 * Static helpers for one shared progress dialog and for escaping spaces; showProgress stores the
 * dialog it builds, and dismissProgress dismisses it and clears the reference.
 */
package com.zalmevex.musicbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmevex.musicbox.R;

public final class DialogUtils {

	private static Dialog progressDialog = null;

	/**
	 * Replaces each space with %20 and copies every other character unchanged, e.g. "a b" becomes
	 * "a%20b".
	 */
	public static String encodeSpaces(String str) {
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ' ') {
				result += "%20";
			} else {
				result += str.charAt(i);
			}
		}
		return result;
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public static void showProgress(String message, Context context) {
		progressDialog = new Dialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Untitled, transparent and not cancellable, so the dialog closes through dismissProgress
		// rather than the back key.
		progressDialog.setCancelable(false);

		View view = View.inflate(context, R.layout.processing, null);
		TextView txtProgress = (TextView) view.findViewById(R.id.progrtxt);
		txtProgress.setText(message);
		progressDialog.setContentView(view);
		progressDialog.show();
	}
}
