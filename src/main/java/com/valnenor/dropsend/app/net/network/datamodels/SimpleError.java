/*
 * Carries an error code and message between Android components as a Parcelable; CREATOR rebuilds
 * it from a Parcel through the constructor, which reads the two strings back in the order
 * writeToParcel wrote them.
 */
package com.valnenor.dropsend.app.net.network.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleError implements Parcelable {

    private String code;
    private String message;

    public SimpleError(Parcel in) {
        readFromParcel(in);
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SimpleError{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Reads code before message, matching the order in writeToParcel; if the two orders differed,
     * the values would come back swapped.
     */
    public void readFromParcel(Parcel parcel) {

        this.code = parcel.readString();
        this.message = parcel.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field; Android uses it to unparcel single objects and arrays of
     * them.
     */
    public static final Creator<SimpleError> CREATOR = new Creator<SimpleError>() {
        public SimpleError createFromParcel(Parcel in) {
            return new SimpleError(in);
        }

        public SimpleError[] newArray(int size) {
            return new SimpleError[size];
        }
    };
}
