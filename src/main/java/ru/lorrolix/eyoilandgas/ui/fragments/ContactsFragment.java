/*
 * Shows contacts parsed from an XML resource in one of two setups, chosen by whether the inflated
 * layout contains a grid view. With the grid, contacts fill a GridView that does not scroll,
 * tapping one opens a FullContactDialog, and a button opens FeedbackActivity. Without it, contacts
 * fill a RecyclerView and the feedback entry moves to the options menu. The position of an open
 * dialog is saved with the instance state and restored in onCreate, so the grid setup can reopen
 * that dialog after recreation.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Contact;
import ru.lorrolix.eyoilandgas.data.ContactParser;
import ru.lorrolix.eyoilandgas.ui.activity.FeedbackActivity;
import ru.lorrolix.eyoilandgas.ui.adapters.ContactsAdapter;
import ru.lorrolix.eyoilandgas.ui.adapters.ContactsRecyclerAdapter;
import ru.lorrolix.eyoilandgas.ui.dialogs.FullContactDialog;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class ContactsFragment extends NavigationContentFragment {

    private static final String EXTRA_OPENED_CONTACT_ID = "OPENED_CONTACT_ID";
    private List<Contact> contacts;
    /**
     * Position in contacts of the dialog currently shown, or -1 for none; it is set on item click
     * and reset when the dialog is dismissed.
     */
    private int openedContactItem = -1;
    private GridView contactsGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before onCreateView runs, which lets setupLandscape reopen the dialog; in
            // the list setup the value is kept but not used.
            openedContactItem = savedInstanceState.getInt(EXTRA_OPENED_CONTACT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_contacts, container, false);
        TextView contactsHeaderDesc = (TextView) fragmentView.findViewById(R.id.contactsHeaderDescTextView);

        // Parsed again on every view creation, so a saved position refers to the same resource
        // order.
        contacts = createContacts();
        contactsGridView = (GridView) fragmentView.findViewById(R.id.contactsGridView);
        // The grid id exists only in some layout variants; when it is absent, the list setup and
        // the menu-based feedback action are used.
        if (contactsGridView != null) {
            setupLandscape(fragmentView);
        } else {
            setHasOptionsMenu(true);
            setupPortrait(fragmentView);
        }

        UIUtils.setEYBoldFont(getActivity(), contactsHeaderDesc);
        return fragmentView;
    }

    private void setupPortrait(View fragmentView) {
        RecyclerView contactListRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.contacts_recycler_view);
        contactListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactListRecyclerView.setAdapter(new ContactsRecyclerAdapter(contacts));
    }

    private void setupLandscape(View fragmentView) {
        Button buttonSendFeedback = (Button) fragmentView.findViewById(R.id.contactsAskQuestionButton);
        UIUtils.setEYRegularFont(getActivity(), buttonSendFeedback);
        buttonSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedbackActivity();
            }
        });

        final ContactsAdapter contactsAdapter = new ContactsAdapter(getActivity(), contacts);
        contactsGridView.setAdapter(contactsAdapter);

        contactsGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                // Consuming only move events stops the grid from scrolling, while taps still reach
                // the item click listener.
                return action == MotionEvent.ACTION_MOVE;
            }
        });

        contactsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                openedContactItem = position;

                FullContactDialog fullContactDialog = new FullContactDialog(getActivity(), contactsAdapter.getItem(position));
                fullContactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        openedContactItem = -1;
                    }
                });
                fullContactDialog.show();
            }
        });

        // Reopens the dialog that was showing before recreation; dismissing it forgets it as well.
        if (openedContactItem >= 0) {
            FullContactDialog fullContactDialog = new FullContactDialog(getActivity(), contactsAdapter.getItem(openedContactItem));
            fullContactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openedContactItem = -1;
                }
            });
            fullContactDialog.show();
        }
    }

    private List<Contact> createContacts() {
        try {
            return new ContactParser().parse(getResources().getXml(R.xml.contacts));
        } catch (Exception ex) {
            // Any parse error is rethrown unchecked, so a malformed resource fails view creation
            // instead of showing an empty list.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_OPENED_CONTACT_ID, openedContactItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The feedback menu item is added only in the list setup, where the layout has no feedback
        // button.
        if (contactsGridView == null) {
            inflater.inflate(R.menu.menu_contacts, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.feedbackSendButton) {
            openFeedbackActivity();
        }
        // The superclass result is returned even after the feedback item has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void openFeedbackActivity() {
        Intent feedBackIntent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(feedBackIntent);
    }
}
