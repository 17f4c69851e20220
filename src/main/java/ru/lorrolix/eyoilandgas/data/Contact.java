/*
 * Holds one contact read from the XML resource; all fields are final and set only by the
 * constructor. Because the class is Serializable, a contact can be passed to another screen as an
 * Intent extra. Each action method builds an Intent from the stored fields and starts it on the
 * given context.
 */
package ru.lorrolix.eyoilandgas.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A contact person from res/xml/contacts.xml, with the phone, e-mail and "add to contacts"
 * actions. photoId is a drawable resource id.
 */
public class Contact implements Serializable {
    private final String name;
    private final String occupation;
    private final String description;
    private final String phone;
    private final String email;
    private final int photoId;
    private final ArrayList<String> jobs;

    public Contact(String name, String occupation, String description, String phone, String email,
                   int photoId, List<String> jobs) {
        this.name = name;
        this.occupation = occupation;
        this.description = description;
        this.phone = phone;
        this.email = email;
        this.photoId = photoId;
        // A null list becomes an empty one. Copying into an ArrayList keeps the field serializable
        // and detaches it from the caller's list.
        this.jobs = jobs == null ? new ArrayList<String>() : new ArrayList<>(jobs);
    }

    public String getName() {
        return name;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public int getPhotoId() {
        return photoId;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this contact.
     */
    public List<String> getJobs() {
        return jobs;
    }

    /**
     * The phone number formatted for the default locale's country, or as stored when it cannot be.
     */
    public String getFormattedPhone(Context context) {
        // With no phone the result is an empty string, not null.
        if (phone == null)
            return "";
        // formatNumber returns null when the number cannot be formatted for that country, so the
        // stored text is used instead.
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        return formatted == null ? phone : formatted;
    }

    public void call(Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public void sendEmail(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public void addToContacts(Context context) {
        // Opens the contacts app's new-contact form with these fields already filled in; the user
        // still confirms the save.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, occupation);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        context.startActivity(intent);
    }
}
