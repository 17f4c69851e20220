/*
 * Carries the three password fields between components as a Parcelable. The Parcel constructor
 * reads the strings in the same order that writeToParcel writes them. Adding a field means
 * changing both methods in step.
 */
package ru.lorrolix.eyoilandgas.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The old and new password entered on the change-password screen, handed to the network service.
 */
public class Password implements Parcelable {
    public String oldPassword;
    public String newPassword;
    public String newPasswordConfirm;

    public Password() {
    }

    protected Password(Parcel in) {
        oldPassword = in.readString();
        newPassword = in.readString();
        newPasswordConfirm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oldPassword);
        dest.writeString(newPassword);
        dest.writeString(newPasswordConfirm);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contains no file descriptors.
        return 0;
    }

    public static final Creator<Password> CREATOR = new Creator<Password>() {
        @Override
        public Password createFromParcel(Parcel in) {
            return new Password(in);
        }

        @Override
        public Password[] newArray(int size) {
            return new Password[size];
        }
    };
}
