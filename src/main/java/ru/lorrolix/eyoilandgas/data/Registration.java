/*
 * Holds a profile and a session string, read from the JSON keys "profile" and "session".
 */
package ru.lorrolix.eyoilandgas.data;

import com.google.gson.annotations.SerializedName;

public class Registration {
    @SerializedName("profile")
    public Profile profile;

    @SerializedName("session")
    public String session;
}
