package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.lorrolix.eyoilandgas.data.Contact;
import ru.lorrolix.eyoilandgas.ui.dialogs.FullContactDialog;

/**
 * One contact (extra "param_contact") on a phone, shown with the same view and actions as the
 * tablet's FullContactDialog; closing it closes the screen.
 */
public class ContactDetailsActivity extends AppCompatActivity {

    private FullContactDialog contactDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Contact contact = (Contact) getIntent().getSerializableExtra("param_contact");
        contactDialog = new FullContactDialog(this, contact);
        contactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        contactDialog.show();
    }

    @Override
    protected void onDestroy() {
        contactDialog.setOnDismissListener(null);
        contactDialog.dismiss();
        super.onDestroy();
    }
}
