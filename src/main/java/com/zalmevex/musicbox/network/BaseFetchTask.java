/*
 * Declares an abstract, raw-typed AsyncTask subclass with no members of its own.
 */
package com.zalmevex.musicbox.network;

import android.os.AsyncTask;

public abstract class BaseFetchTask extends AsyncTask {
}
