/*
 * Supplies publication categories to a spinner and shows each category's title both in the closed
 * spinner and in its drop-down list. It keeps its own reference to the array passed in, and
 * answers count and item lookups from that array by overriding ArrayAdapter's versions.
 */
package ru.lorrolix.eyoilandgas.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.PublicationCategory;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class PublicationCategoriesAdapter extends ArrayAdapter<PublicationCategory> {

    PublicationCategory[] publicationCategories;

    public PublicationCategoriesAdapter(Context context, int resource, PublicationCategory[] objects) {
        super(context, resource, objects);
        publicationCategories = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows only the title; the regular font is applied only in the
        // drop-down rows below.
        TextView view =(TextView) LayoutInflater.from(getContext()).inflate(R.layout.actionbar_spinner_item, parent, false);
        view.setText(publicationCategories[position].title);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view =(TextView) LayoutInflater.from(getContext()).inflate(R.layout.actionbar_spinner_dropdown_item, parent, false);
        UIUtils.setEYRegularFont(getContext(), view);
        view.setText(publicationCategories[position].title);
        return view;
    }

    @Override
    public int getCount() {
        // The count comes from the held array, so positions passed to getView and getItem range
        // from 0 to length minus 1.
        return publicationCategories.length;
    }


    @Override
    public PublicationCategory getItem(int position) {
        return publicationCategories[position];
    }
}
