package ru.lorrolix.eyoilandgas.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;

/**
 * Base of the sections shown in MainActivity's container. Each section keeps the id of the menu
 * item that opened it and reports it to MainActivity on attach, so the toolbar title follows it.
 */
public class NavigationContentFragment extends Fragment {

    private static final String ARG_MENU_ITEM_RESOURCE_ID = "MENU_ITEM_RESOURCE_ID";

    public NavigationContentFragment() {
    }

    public static <T extends NavigationContentFragment> T newInstance(Class<T> fragmentClass, int menuItemResourceId) {
        T fragment;
        try {
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + fragmentClass.getName(), e);
        }
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ITEM_RESOURCE_ID, menuItemResourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity && getArguments() != null) {
            ((MainActivity) context).onSectionAttached(getArguments().getInt(ARG_MENU_ITEM_RESOURCE_ID));
        }
    }
}
