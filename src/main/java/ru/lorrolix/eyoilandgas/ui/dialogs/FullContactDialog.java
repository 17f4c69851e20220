/*
 * Dialog that shows one Contact's photo, name, occupation, phone, email and job list. Tapping the
 * phone, the email or the add button hands off to the contact's call, sendEmail or addToContacts.
 * onCreate builds every view from the contact given to the constructor and registers the three
 * click targets. onClick then dispatches on the clicked view's id.
 */
package ru.lorrolix.eyoilandgas.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Contact;
import ru.lorrolix.eyoilandgas.ui.JobView;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class FullContactDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be non-null: onCreate and onClick dereference it without a check.
     */
    private Contact contact;

    public FullContactDialog(Context context, Contact contact) {
        super(context);
        this.contact = contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contact_full);
        // Where the portrait_only resource is true, the dialog spans the full screen width and
        // keeps a content-sized height.
        if (getContext().getResources().getBoolean(R.bool.portrait_only)) {
            getWindow().setLayout(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        }

        ImageView photoImageView = (ImageView) findViewById(R.id.contactFullPhotoImageView);
        TextView nameTextView = (TextView) findViewById(R.id.contactFullNameTextView);
        TextView occupationTextView = (TextView) findViewById(R.id.contactFullOccupationTextView);
        LinearLayout jobsContainer = (LinearLayout) findViewById(R.id.jobsContainer);
        TextView phoneTextView = (TextView) findViewById(R.id.contactFullPhoneTextView);
        TextView emailTextView = (TextView) findViewById(R.id.contactFullEmailTextView);
        Button addContactButton = (Button) findViewById(R.id.contactFullAddContactButton);

        UIUtils.setEYBoldFont(getContext(), nameTextView);
        UIUtils.setEYRegularFont(getContext(), occupationTextView);
        UIUtils.setEYRegularFont(getContext(), phoneTextView);
        UIUtils.setEYRegularFont(getContext(), emailTextView);
        UIUtils.setEYRegularFont(getContext(), addContactButton);

        // getPhotoId is used as a drawable resource id.
        photoImageView.setImageResource(contact.getPhotoId());
        nameTextView.setText(contact.getName());
        occupationTextView.setText(contact.getOccupation());
        phoneTextView.setText(contact.getFormattedPhone(getContext()));
        emailTextView.setText(contact.getEmail());

        phoneTextView.setOnClickListener(this);
        emailTextView.setOnClickListener(this);
        addContactButton.setOnClickListener(this);

        // The job list must be non-null; an empty list hides the whole jobs section.
        if (contact.getJobs().size() > 0) {
            jobsContainer.setVisibility(View.VISIBLE);
            for (String jobName : contact.getJobs()) {
                // Inflating with jobsContainer as parent but attachToRoot false gives the view the
                // container's layout params; addView then attaches it once.
                JobView job = (JobView)LayoutInflater.from(getContext()).inflate(R.layout.job_view, jobsContainer, false);
                job.setJob(jobName);
                jobsContainer.addView(job);
            }
        } else {
            jobsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in onCreate reach this switch; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.contactFullPhoneTextView:
                contact.call(getContext());
                break;
            case R.id.contactFullEmailTextView:
                contact.sendEmail(getContext());
                break;
            case R.id.contactFullAddContactButton:
                contact.addToContacts(getContext());
                break;
        }
    }
}
