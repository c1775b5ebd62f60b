package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import java.util.Random;

/**
 * Stand-in for the Facebook SDK's login screen (the SDK's dependencies don't resolve here): one
 * button signs in as a new Facebook user and returns its id to the caller; back cancels.
 */
public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "fb_user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button login = new Button(this);
        login.setText("Log in with Facebook");
        login.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, String.valueOf(1 + new Random().nextInt(Integer.MAX_VALUE - 1))));
            finish();
        });
        setContentView(login);
    }
}
