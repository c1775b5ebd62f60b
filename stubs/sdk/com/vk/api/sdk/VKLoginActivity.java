package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import java.util.Random;

/**
 * Stand-in for the VK SDK's login screen (the SDK is not served here): one button signs in as a
 * new VK user and returns its id and token to the caller; back cancels.
 */
public class VKLoginActivity extends Activity {
    static final String EXTRA_USER_ID = "vk_user_id";
    static final String EXTRA_TOKEN = "vk_access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button login = new Button(this);
        login.setText("Войти через VK");
        login.setOnClickListener(v -> {
            int userId = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, userId)
                    .putExtra(EXTRA_TOKEN, Long.toHexString(new Random().nextLong())));
            finish();
        });
        setContentView(login);
    }
}
