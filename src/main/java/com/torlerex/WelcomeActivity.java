package com.torlerex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlerex.util.SharedPrefUtil;

/**
 * Greets the newly registered user. Going on opens the app and ends the registration flow with
 * RESULT_OK, which RegistrationActivity passes on.
 */
public class WelcomeActivity extends AppCompatActivity {

    private TextView txtWelcome;
    private Button btnGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        txtWelcome = findViewById(R.id.txtWelcome);
        btnGetStarted = findViewById(R.id.btnGetStarted);
        // RegistrationActivity saved the name before registering.
        String name = SharedPrefUtil.getInstance(this).getString("name", "");
        // With no saved name, the layout's own greeting stays.
        if (!name.equalsIgnoreCase("")) {
            txtWelcome.setText("Welcome, " + name);
        }
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started first so the user lands in the app. setResult must come
                // before finish, because the result is delivered when this activity finishes.
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
