/*
 * Rebuilds ObservableListView.SavedState objects from a Parcel and allocates arrays of them, as
 * Parcelable.Creator requires.
 */
package com.zalmevex.musicbox.controls;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ObservableListView.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // Returns an array of i empty (null) slots.
        return (new ObservableListView.SavedState[i]);
    }

}
