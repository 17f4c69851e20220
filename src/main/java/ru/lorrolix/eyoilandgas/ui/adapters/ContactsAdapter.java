/*
 * Feeds a list of Contact objects to an AdapterView, one item_contacts row each. getView reuses
 * convertView when given one, but on every call it looks up the photo, name and description views,
 * sets their fonts and fills them from the contact at that position.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Contact;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class ContactsAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount reads its size on each call.
     */
    private List<Contact> contactsList;

    private Context context;

    public ContactsAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contactsList = contacts;
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Contact getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Contact contact = contactsList.get(position);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = convertView;
        // A row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            v = inflate.inflate(R.layout.item_contacts, parent, false);
        }

        ImageView contactImageView = (ImageView) v.findViewById(R.id.contactPhotoImageView);
        // getPhotoId is used as a drawable resource id.
        contactImageView.setImageResource(contact.getPhotoId());

        TextView nameTextView = (TextView) v.findViewById(R.id.contactNameTextView);
        TextView descriptionTextView = (TextView) v.findViewById(R.id.contactDescriptionTextView);

        UIUtils.setEYRegularFont(context, nameTextView);
        UIUtils.setEYRegularFont(context, descriptionTextView);

        nameTextView.setText(contact.getName());
        descriptionTextView.setText(contact.getDescription());

        return v;
    }
}
