/*
 * Gives the toolbar spinner one TextView per news source, showing its title. The closed spinner
 * and each dropdown row get a fresh view inflated on every call. That view's text comes from the
 * array passed to the constructor, at the spinner's position.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.NewsSource;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * Toolbar spinner adapter that shows each news source's title.
 */
public class NewsSourcesAdapter extends ArrayAdapter<NewsSource> {

    /**
     * The constructor's array, read directly by position, so each position the spinner asks for
     * must fall inside it.
     */
    private final NewsSource[] newsSources;

    public NewsSourcesAdapter(Context context, int resource, NewsSource[] objects) {
        super(context, resource, objects);
        newsSources = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.actionbar_spinner_item, parent, false);
        view.setText(newsSources[position].title);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.actionbar_spinner_dropdown_item, parent, false);
        // Only the dropdown rows get the regular font; the closed spinner keeps the font of its
        // layout.
        UIUtils.setEYRegularFont(getContext(), view);
        view.setText(newsSources[position].title);
        return view;
    }
}
