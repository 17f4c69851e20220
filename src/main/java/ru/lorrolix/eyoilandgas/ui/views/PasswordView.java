package ru.lorrolix.eyoilandgas.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.lorrolix.eyoilandgas.ui.AsteriskPasswordTransformationMethod;

/**
 * Password field: an EditText that hides what is typed behind asterisks.
 */
public class PasswordView extends AppCompatEditText {

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(new AsteriskPasswordTransformationMethod());
    }
}
