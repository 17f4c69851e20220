/*
 * Walks the XML events in a single pass, keeping the current contact's fields in local variables.
 * A contact is built only when its end tag is reached. For example, a contact with two job
 * children gives one Contact whose jobs list has two entries.
 */
package ru.lorrolix.eyoilandgas.data;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/xml/contacts.xml: a &lt;contacts&gt; root holding &lt;contact&gt; elements with the attributes
 * name, occupation, description, phone, email and photo (a drawable), each with its &lt;job&gt; children.
 */
public class ContactParser {

    public List<Contact> parse(XmlResourceParser parser) throws XmlPullParserException, IOException {
        List<Contact> contacts = new ArrayList<>();
        String name = null, occupation = null, description = null, phone = null, email = null;
        int photoId = 0;
        List<String> jobs = null;

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "contact".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "name");
                    occupation = parser.getAttributeValue(null, "occupation");
                    description = parser.getAttributeValue(null, "description");
                    phone = parser.getAttributeValue(null, "phone");
                    email = parser.getAttributeValue(null, "email");
                    // Resolves the photo attribute to a drawable id; 0 is returned when the
                    // attribute is missing.
                    photoId = parser.getAttributeResourceValue(null, "photo", 0);
                    jobs = new ArrayList<>();
                } else if (eventType == XmlPullParser.START_TAG && "job".equals(parser.getName()) && jobs != null) {
                    // nextText leaves the parser on the job's end tag, so the next() call below
                    // steps past it.
                    jobs.add(parser.nextText().trim());
                } else if (eventType == XmlPullParser.END_TAG && "contact".equals(parser.getName())) {
                    contacts.add(new Contact(name, occupation, description, phone, email, photoId, jobs));
                    // Clearing jobs makes any job element that comes after this contact be
                    // ignored.
                    jobs = null;
                }
                eventType = parser.next();
            }
        } finally {
            // The parser is closed even when parsing throws, so it cannot be used again
            // afterwards.
            parser.close();
        }
        return contacts;
    }
}
