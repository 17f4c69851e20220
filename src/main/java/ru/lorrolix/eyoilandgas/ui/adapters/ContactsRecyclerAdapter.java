/*
 * Shows Contact objects in a RecyclerView, one item_contacts_phone row per contact and a single
 * view type. Binding fills the photo, name and description. Tapping a row starts
 * ContactDetailsActivity with the whole Contact under "param_contact". putExtra accepting a
 * Contact means Contact is Serializable or Parcelable.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Contact;
import ru.lorrolix.eyoilandgas.ui.activity.ContactDetailsActivity;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ContactViewHolder> {

    /**
     * Held by reference; both binding and clicks index into it.
     */
    private List<Contact> contacts;

    public ContactsRecyclerAdapter(List<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.item_contacts_phone, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.image.setImageResource(contact.getPhotoId());
        holder.name.setText(contact.getName());
        holder.description.setText(contact.getDescription());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;
        TextView description;

        /**
         * The click listener and fonts are set once per holder, since a holder is reused for many
         * positions.
         */
        public ContactViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.contactPhotoImageView);
            name = (TextView) itemView.findViewById(R.id.contactNameTextView);
            description = (TextView) itemView.findViewById(R.id.contactDescriptionTextView);
            UIUtils.setEYRegularFont(itemView.getContext(), name);
            UIUtils.setEYRegularFont(itemView.getContext(), description);
        }

        @Override
        public void onClick(View view) {
            // The adapter position is used directly as the list index, as there is no header row.
            int adapterPosition = getAdapterPosition();
            Contact contact = contacts.get(adapterPosition);

            Intent intent = new Intent(view.getContext(), ContactDetailsActivity.class);
            intent.putExtra("param_contact", contact);
            view.getContext().startActivity(intent);
        }
    }

}
