/*
 * Dialog that asks for an email address and starts a password-retrieval request through
 * NetworkIntentService. The button handler checks that the field is not empty, then checks the
 * connection, then starts the request and closes the dialog. If either check fails, a toast is
 * shown and the dialog stays open with the text still entered.
 */
package ru.lorrolix.eyoilandgas.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.network.NetworkIntentService;
import ru.lorrolix.eyoilandgas.utils.NetworkUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class RetrievePasswordDialog extends Dialog {

    public RetrievePasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_retrieve_password);
        // Declared final so the anonymous click listener below can read it.
        final EditText emailEditText = (EditText) findViewById(R.id.retrievePassEmailEditText);
        Button retriveButton = (Button) findViewById(R.id.retrievePassRetrieveButton);
        UIUtils.setEYRegularFont(getContext(), emailEditText);
        UIUtils.setEYRegularFont(getContext(), retriveButton);
        retriveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty text passes this check; an empty field shows the empty-email
                // message from the registration strings.
                if (!TextUtils.isEmpty(emailEditText.getText())) {
                    if (NetworkUtils.hasConnection()) {
                        NetworkIntentService.startActionRetrievePassword(getContext(), emailEditText.getText().toString());
                        // Dismissed only after the request has been started, so a failed check
                        // never loses what the user typed.
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), R.string.server_no_connection, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.registration_error_email_empty, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
