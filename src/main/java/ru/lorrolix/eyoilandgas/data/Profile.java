/*
 * Stores profile data both as a Cupboard row and as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order, and that order must stay the same on both
 * sides. getFullName builds a display name from the three name parts.
 */
package ru.lorrolix.eyoilandgas.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The signed-in user's profile, as the server returns it and as it is kept in the database.
 * password is only filled in on registration.
 */
public class Profile implements Parcelable {
    public Long _id;
    public String lastName;
    public String firstName;
    public String middleName;
    public String company;
    public String jobTitle;
    public String phone;
    public String email;
    public String password;
    public String photoUrl;
    public boolean waitNewPassword;

    public Profile() {
    }

    /**
     * Last, first and middle name, skipping the empty ones.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        // For example, lastName "Smith", firstName "Anna" and middleName null give "Smith Anna".
        for (String part : new String[]{lastName, firstName, middleName}) {
            // TextUtils.isEmpty treats both null and "" as empty, so neither adds a part.
            if (!TextUtils.isEmpty(part)) {
                // A space is added only between parts, never at the start.
                if (builder.length() > 0)
                    builder.append(' ');
                builder.append(part);
            }
        }
        return builder.toString();
    }

    protected Profile(Parcel in) {
        // readValue is paired with writeValue, which records a type marker, so a null _id (a
        // profile not yet stored) comes back as null.
        _id = (Long) in.readValue(Long.class.getClassLoader());
        lastName = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        company = in.readString();
        jobTitle = in.readString();
        phone = in.readString();
        email = in.readString();
        password = in.readString();
        photoUrl = in.readString();
        // The boolean travels as a byte: 1 for true, 0 for false.
        waitNewPassword = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_id);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(company);
        dest.writeString(jobTitle);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(photoUrl);
        dest.writeByte((byte) (waitNewPassword ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
