/*
 * Registers a new user. It reads the mobile number handed in by the launching intent, checks the
 * typed name and email on the UI thread, and then posts all of the details as a multipart form
 * from a background thread. The form also carries a referral code, the Firebase push token, the
 * GPS position and a city name. The reply comes back on the UI thread through setUI, which stores
 * the returned user id and opens WelcomeActivity for a result. When that screen reports RESULT_OK,
 * this activity passes RESULT_OK up to its own caller and finishes.
 */
package com.torlerex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.torlerex.helper.Utilities;
import com.torlerex.model.RegistrationResponseModel;
import com.torlerex.util.SharedPrefUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegistrationActivity extends AppCompatActivity {

    private EditText edTxtName, edTxtEmail, edTxtMobile, edTxtReferCode;
    private Button btnNext;
    private ProgressDialog progressDialog;
    private String mobileNumber;
    /**
     * Log tag, used only when setUI logs the raw reply.
     */
    private String TAG = RegistrationActivity.class.getSimpleName();
    private Utilities utilities;
    private GPSTracker gpsTracker;
    private String city;
    /**
     * Request code that ties the WelcomeActivity launch in setUI to the check in onActivityResult.
     */
    private static final int FINISH_ACTIVITY_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_mobile_number);
        // Built before initView, which reads this tracker's latitude and longitude to work out the
        // city.
        gpsTracker = new GPSTracker(this);
        utilities = new Utilities();
        // Must run before initView, because initView copies mobileNumber into the disabled mobile
        // field.
        getData();
        initView();
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = edTxtMobile.getText().toString().trim();
                final String name = edTxtName.getText().toString().trim();
                String email = edTxtEmail.getText().toString().trim();
                // The checks run in order: name, email, then number. The first failing check shows
                // its toast and nothing is sent. Example: the name "Asha", a valid email and the
                // number "98765" (5 characters) give the mobile-number toast.
                if (!TextUtils.isEmpty(name)) {
                    if (isValidEmail(email)) {
                        if (!TextUtils.isEmpty(number) && number.length() == 10)
                            callApi(name, email, number);
                        else
                            Toast.makeText(RegistrationActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(RegistrationActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegistrationActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        edTxtMobile = findViewById(R.id.edTxtMobile);
        edTxtName = findViewById(R.id.edTxtName);
        edTxtEmail = findViewById(R.id.edTxtEmail);
        edTxtReferCode = findViewById(R.id.edTxtReferCode);
        btnNext = findViewById(R.id.btnNext);
        edTxtMobile.setText(mobileNumber);
        // Disabled so the number that came from the intent cannot be changed before it is
        // submitted.
        edTxtMobile.setEnabled(false);
        // The city is worked out once, from the coordinates the tracker holds at this moment.
        // callApi later sends this stored value instead of looking it up again.
        city = utilities.latLngToCityUtils(getApplicationContext(), gpsTracker.latitude, gpsTracker.longitude);
        Log.e("GPS", city + ", " + gpsTracker.latitude);
    }

    private void getData() {
        mobileNumber = getIntent().getStringExtra("mobile");
    }

    /**
     * TextUtils.isEmpty treats null and "" as empty, so both return false. Any other text must
     * match the whole Android email pattern, not just part of it.
     */
    public boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void callApi(final String name, final String email, final String number) {
        // Shown on the UI thread before the worker starts. It is dismissed either in setUI or in
        // the IOException branch.
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is built for each call, with 30-second connect, read and write
                // timeouts.
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(30, TimeUnit.SECONDS);
                b.readTimeout(30, TimeUnit.SECONDS);
                b.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = b.build();

                // The details are saved before the request goes out, so they stay stored even if
                // registration then fails.
                SharedPrefUtil.getInstance(RegistrationActivity.this).saveString("name", name);
                SharedPrefUtil.getInstance(RegistrationActivity.this).saveString("email", email);
                SharedPrefUtil.getInstance(RegistrationActivity.this).saveString("mobile", number);
                // The push token is null until Firebase has made it; the form takes no null value.
                String token = FirebaseInstanceId.getInstance().getToken();
                // The coordinates are sent as the text form of the tracker's values, using "" +
                // value.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("name", name)
                        .addFormDataPart("email", email)
                        .addFormDataPart("mobile", number)
                        .addFormDataPart("refer_code", edTxtReferCode.getText().toString().trim())
                        .addFormDataPart("device_id", token == null ? "" : token)
                        .addFormDataPart("p_lat", "" + gpsTracker.latitude)
                        .addFormDataPart("p_lng", "" + gpsTracker.longitude)
                        .addFormDataPart("city", city)
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.ridehub.example/api/register")
                        .post(requestBody)
                        .build();
                try {
                    // Runs on the worker thread and blocks until the reply arrives. Only
                    // IOException is caught here.
                    Response response = client.newCall(request).execute();
                    // Written to the field so the posted runnable can read it on the UI thread.
                    responseStr = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUI(responseStr);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegistrationActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Shared between the worker thread, which writes it, and the UI runnable, which hands it to
     * setUI.
     */
    String responseStr = "";

    private void setUI(String responseStr) {
        Log.d(TAG, "Registration response: " + responseStr);
        progressDialog.dismiss();
        try {
            // A reply that parses but has no data object only dismisses the dialog. If parsing
            // throws, the raw reply text is shown as a toast.
            RegistrationResponseModel registrationResponseModel = new Gson().fromJson(responseStr, RegistrationResponseModel.class);
            if (registrationResponseModel != null && registrationResponseModel.getData() != null) {
                SharedPrefUtil.getInstance(this).saveString("user_id", registrationResponseModel.getData().getUId());
                Toast.makeText(this, registrationResponseModel.getMessage(), Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(this, WelcomeActivity.class), FINISH_ACTIVITY_REQUEST);
            }
        } catch (Exception e) {
            Toast.makeText(this, responseStr, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from WelcomeActivity closes this screen; any other result leaves it
        // open.
        if (requestCode == FINISH_ACTIVITY_REQUEST) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
