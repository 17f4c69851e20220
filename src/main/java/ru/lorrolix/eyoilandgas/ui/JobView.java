/*
 * A TextView subclass whose constructors only forward to the superclass, so it can be inflated
 * from XML or created in code. setJob sets its text.
 */
package ru.lorrolix.eyoilandgas.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One line of a contact's job list (root of layout job_view).
 */
public class JobView extends AppCompatTextView {

    public JobView(Context context) {
        super(context);
    }

    public JobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJob(String job) {
        setText(job);
    }
}
