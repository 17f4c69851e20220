package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.utils.AppConstants;
import ru.lorrolix.eyoilandgas.utils.UIUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * How to enter the app: log in, register, or go on as a guest. Guest entries are counted so that
 * MainActivity can offer to sign in after a few of them.
 */
public class ChooseAuthModeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_auth_mode);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int[] buttons = {R.id.chooseAuthModeEnterButton, R.id.chooseAuthModeRegisterButton, R.id.chooseAuthModeGuestButton};
        for (int id : buttons) {
            View button = findViewById(id);
            UIUtils.setEYRegularFont(this, button);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chooseAuthModeGuestButton) {
            UserPreferences.setFreeEntersCount(this, UserPreferences.getFreeEntersCount(this) + 1);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // The chooser stays below the form, so Back returns to it.
            Intent intent = new Intent(this, AuthRegistrationActivity.class);
            intent.putExtra(AppConstants.EXTRA_LOGIN_MODE, id == R.id.chooseAuthModeRegisterButton
                    ? AppConstants.REGISTRATION_MODE : AppConstants.AUTHORIZE_MODE);
            startActivity(intent);
        }
    }
}
