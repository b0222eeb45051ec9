/*
 * Carries the name and launch props of an RN page inside an intent as a Parcelable. writeToParcel
 * writes the name and then the Bundle. The Parcel constructor, which CREATOR calls when the extra
 * is unpacked, reads them back in that same order.
 */
package com.qq.reader.common.rn;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The RN page to open: its component name (also the nativeManager key of its RNHandler and the name
 * of its bundle) and the props it is launched with. Travels as the intent extra "route_params".
 */
public class RnRouteParams implements Parcelable {

    public String name;

    public Bundle params;

    public RnRouteParams(String name, Bundle params) {
        this.name = name;
        // A null params is replaced by an empty Bundle, so right after construction params is
        // never null.
        this.params = params == null ? new Bundle() : params;
    }

    protected RnRouteParams(Parcel in) {
        name = in.readString();
        // The read order must mirror writeToParcel. This class's loader is passed so that
        // Parcelable values inside the bundle can be rebuilt.
        params = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RnRouteParams> CREATOR = new Creator<RnRouteParams>() {
        @Override
        public RnRouteParams createFromParcel(Parcel in) {
            return new RnRouteParams(in);
        }

        @Override
        public RnRouteParams[] newArray(int size) {
            return new RnRouteParams[size];
        }
    };
}
