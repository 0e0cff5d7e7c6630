/*
 * Shows the outcome of an SMS send as a short toast on MusicBox. The message is built from the
 * result code Android set on the send's broadcast.
 */
package com.zalmevex.musicbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

final class SendResultReceiver extends BroadcastReceiver {

    final MusicBox musicBox;

    SendResultReceiver( MusicBox musicBox ) {
        this.musicBox = musicBox;
    }

    @Override
    public final void onReceive( Context context, Intent intent ) {

        // Result codes not listed below leave only this prefix, and the toast still shows.
        String result = "Send information: ";

        // getResultCode reads the code attached to this broadcast. For example,
        // RESULT_ERROR_RADIO_OFF appends the sfrf string.
        switch( getResultCode() ) {
            case Activity.RESULT_OK:
                result = result + musicBox.getString( R.string.ss );
                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                result = result + musicBox.getString( R.string.sfgf );
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                result = result + musicBox.getString( R.string.sfrf );
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                result = result + musicBox.getString( R.string.sfns );
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                result = result + musicBox.getString( R.string.sfnp );
                break;
        }

        Toast.makeText( musicBox.getBaseContext(), result, Toast.LENGTH_SHORT ).show();

    }
}
