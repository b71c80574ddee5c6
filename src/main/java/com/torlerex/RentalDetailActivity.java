/*
 * Lists rental packages for the pickup carried in the "model" extra, lets the user pick one,
 * optionally apply a promo code, and then book. On start, callApi fetches the packages.
 * setFareData draws one row per package, and tapping a row records rcID and fId and redraws the
 * list so the chosen row is shaded. The Book button posts that choice with the coupon, and the
 * apply button checks a code with the server. Each request runs on its own thread and posts its UI
 * changes back with runOnUiThread, reusing the shared progressDialog field. The coupon check and
 * the booking also share promoCode and successfullyCoupon, so a code is booked only after the
 * server has accepted it.
 */
package com.torlerex;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torlerex.helper.ConstantsHelper;
import com.torlerex.helper.TextAwesome;
import com.torlerex.model.CabPackageData;
import com.torlerex.model.CabPackageResponseModel;
import com.torlerex.util.SharedPrefUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RentalDetailActivity extends AppCompatActivity {

    private LinearLayout llFareDetails;
    private EditText promoCodeET;
    private TextView applyCouponCodeTV;
    TextView txtSource, gotItTV;
    TextAwesome closeTV;
    /**
     * Holds -1 until a package row is tapped. A booking made before any tap sends "-1" as rc_id.
     */
    private int rcID = -1;
    /**
     * Stays empty until a package row is tapped; booking sends it as f_id.
     */
    private String fId = "";
    private Button btnBookRide;
    CabPackageResponseModel cabPackageResponseModel;
    private LinearLayout bottomLL;
    private String message;
    TextView successMessageTV;
    private ScrollView scrollView;
    RelativeLayout successRL;
    private TextView messageTV;
    /**
     * Set from the field when the user applies a code. The Book handler clears it unless
     * successfullyCoupon is true.
     */
    private String promoCode = "";
    /**
     * Becomes true only when the server answers the coupon check with "error" equal to "false".
     * Nothing in the shown code sets it back to false.
     */
    private boolean successfullyCoupon = false;
    private OutStationModel outStationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental);

        scrollView = findViewById(R.id.scrollView);
        successRL = findViewById(R.id.successRL);
        gotItTV = findViewById(R.id.gotItTV);
        closeTV = findViewById(R.id.closeTV);
        successMessageTV = findViewById(R.id.successMessageTV);

        txtSource = findViewById(R.id.txtSource);
        // The form starts visible with the success panel hidden. A confirmed booking swaps the
        // two.
        scrollView.setVisibility(View.VISIBLE);
        successRL.setVisibility(View.GONE);
        llFareDetails = findViewById(R.id.llFareDetails);
        btnBookRide = findViewById(R.id.btnBookRide);
        bottomLL = findViewById(R.id.bottomLL);
        // Read as a Serializable extra. If it is null, the source text stays unset and no packages
        // are fetched.
        outStationModel = (OutStationModel) getIntent().getSerializableExtra("model");

        applyCouponCodeTV = findViewById(R.id.applyCouponCodeTV);
        messageTV = findViewById(R.id.messageTV);
        promoCodeET = findViewById(R.id.promoCodeET);

        if (outStationModel != null) {
            txtSource.setText(outStationModel.getSource());
            callApi();
        }

        btnBookRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstantsHelper.isInternetOn(RentalDetailActivity.this)) {
                    // A code that was typed but never accepted is dropped, so booking sends an
                    // empty coupon.
                    if (!successfullyCoupon)
                        promoCode = "";
                    rental_ride_confirm_Api();
                } else {
                    ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), RentalDetailActivity.this);
                }
            }
        });

        applyCouponCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoCode = promoCodeET.getText().toString().trim();
                // A blank code after trimming shows a toast and sends no request.
                if (!promoCode.equalsIgnoreCase("")) {
                    if (ConstantsHelper.isInternetOn(RentalDetailActivity.this)) {
                        promoCodeAPI("apply_coupon");
                    } else {
                        ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), RentalDetailActivity.this);
                    }
                } else {
                    Toast.makeText(RentalDetailActivity.this, "Please fill promo code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both the "got it" and the close controls leave this screen through the back action.
        gotItTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shared by all three requests. Each call replaces it with a new dialog before showing it.
     */
    ProgressDialog progressDialog = null;

    private void callApi() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(30, TimeUnit.SECONDS);
                b.readTimeout(30, TimeUnit.SECONDS);
                b.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = b.build();
                // The package query sends the pickup address, city and coordinates from the
                // extra's model.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("source", outStationModel.getSource())
                        .addFormDataPart("city", outStationModel.getS_city())
                        .addFormDataPart("lat", outStationModel.getS_lat())
                        .addFormDataPart("lng", outStationModel.getS_lng())
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.ridehub.example/api/rental_continue_new")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    String responseStr = response.body().string();
                    // Parsed on the worker thread into the field. Row taps later reuse this parsed
                    // list to redraw.
                    cabPackageResponseModel = new Gson().fromJson(responseStr, CabPackageResponseModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            // A missing or empty package list leaves the container as it is.
                            if (cabPackageResponseModel != null && cabPackageResponseModel.getData() != null && cabPackageResponseModel.getData().size() > 0)
                                setFareData(cabPackageResponseModel.getData());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(RentalDetailActivity.this, progressDialog);
                }
            }
        });
        thread.start();
    }

    /**
     * Clears the container and inflates one row per package. A tap stores that package's ids and
     * rebuilds every row, which moves the shading. Example: rows with rcids "3" and "5". Tapping
     * "5" sets rcID to 5, and on the rebuild only that row gets the dimmed colour. While rcID is
     * -1, every row is set to white instead.
     */
    private void setFareData(List<CabPackageData> data) {
        llFareDetails.removeAllViews();
        for (final CabPackageData cabPackageData : data) {
            View packageView = getLayoutInflater().inflate(R.layout.package_item, null);
            RelativeLayout packageLL = packageView.findViewById(R.id.packageLL);
            TextView txtName = packageView.findViewById(R.id.txtName);
            TextView txtFare = packageView.findViewById(R.id.txtFare);
            TextView txtpackage = packageView.findViewById(R.id.txtpackage);
            ImageView img = packageView.findViewById(R.id.imgCab);

            txtName.setText(cabPackageData.getTaxiType());
            txtFare.setText(getResources().getString(R.string.Rs) + " " + cabPackageData.getBaseFare());
            Glide.with(RentalDetailActivity.this).load(cabPackageData.getImg()).into(img);
            txtpackage.setText(cabPackageData.getPackageName());

            if (rcID != -1) {
                // Integer.valueOf parses the package's rcid text; text that is not a number throws
                // NumberFormatException.
                if (Integer.valueOf(cabPackageData.getTaxiRcid()) == rcID) {
                    packageLL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                }
            } else {
                packageLL.setBackgroundColor(Color.WHITE);
            }

            packageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(RentalDetailActivity.this, "" + cabPackageData.getTaxiFid(), Toast.LENGTH_SHORT).show();

                    rcID = Integer.valueOf(cabPackageData.getTaxiRcid());
                    fId = cabPackageData.getTaxiFid();
                    // Redraws from the list stored by callApi, so the new highlight shows without
                    // another request.
                    if (cabPackageResponseModel != null && cabPackageResponseModel.getData() != null && cabPackageResponseModel.getData().size() > 0)
                        setFareData(cabPackageResponseModel.getData());
                    // The Book button and the bottom bar appear only after a package has been
                    // picked.
                    btnBookRide.setVisibility(View.VISIBLE);
                    bottomLL.setVisibility(View.VISIBLE);
                }
            });

            llFareDetails.addView(packageView);
        }
    }

    /**
     * Sends the stored user id (empty if none is stored), the chosen package ids, the pickup, the
     * date and the coupon.
     */
    private void rental_ride_confirm_Api() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(30, TimeUnit.SECONDS);
                b.readTimeout(30, TimeUnit.SECONDS);
                b.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = b.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(RentalDetailActivity.this).getString("user_id", ""))
                        .addFormDataPart("f_id", fId)
                        .addFormDataPart("source", outStationModel.getSource())
                        .addFormDataPart("s_lat", outStationModel.getS_lat())
                        .addFormDataPart("s_lng", outStationModel.getS_lng())
                        .addFormDataPart("rc_id", "" + rcID)
                        .addFormDataPart("date", outStationModel.getDate())
                        .addFormDataPart("coupon", promoCode)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.ridehub.example/api/rental_ride_confirm")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    String responseStr = response.body().string();
                    // The inner catch handles a body that is not JSON; the outer catch handles
                    // network failure.
                    try {
                        // A JSON body whose "error" is not "false" is a refused booking; its message
                        // is shown.
                        final JSONObject jsonObject = new JSONObject(responseStr);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                // The comparison ignores case. A missing "error" key gives "" from
                                // optString and so counts as a refusal.
                                if (!jsonObject.optString("error").equalsIgnoreCase("false")) {
                                    ConstantsHelper.AlertPopUp(false, "", jsonObject.optString("message"), RentalDetailActivity.this);
                                    return;
                                }
                                // On success the form and booking controls are hidden and the
                                // success panel is shown.
                                scrollView.setVisibility(View.GONE);
                                successRL.setVisibility(View.VISIBLE);
                                btnBookRide.setVisibility(View.GONE);
                                bottomLL.setVisibility(View.GONE);
                                Toast.makeText(RentalDetailActivity.this, "Your booking has been successfully confirmed", Toast.LENGTH_LONG).show();
                                // The "desc" text from the reply's data object is rendered as HTML
                                // in the success panel.
                                String desc = jsonObject.optJSONObject("data").optString("desc");
                                successMessageTV.setText(Html.fromHtml(desc));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ConstantsHelper.RequestFailed(RentalDetailActivity.this, progressDialog);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(RentalDetailActivity.this, progressDialog);
                }
            }
        });
        thread.start();
    }

    /**
     * method is the endpoint suffix after the API base path, so callers pick the endpoint.
     */
    private void promoCodeAPI(final String method) {
        // Any exception while creating or showing the dialog is ignored, and the request still
        // starts.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait.....while find nearest available driver");
            progressDialog.show();
        } catch (Exception e) {
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(30, TimeUnit.SECONDS);
                b.readTimeout(30, TimeUnit.SECONDS);
                b.writeTimeout(30, TimeUnit.SECONDS);

                OkHttpClient client = b.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("code", promoCode)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(RentalDetailActivity.this).getString("user_id", ""))
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.ridehub.example/api/" + method)
                        .post(requestBody)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // An accepted code locks both the field and the apply control,
                                // shows the server's message, and sets the flag that lets booking
                                // send the code. A rejected code leaves both editable and the flag
                                // unchanged.
                                if (jsonObject.optString("error").equalsIgnoreCase("false")) {
                                    message = jsonObject.optString("message");
                                    promoCodeET.setEnabled(false);
                                    Toast.makeText(RentalDetailActivity.this, "Please fill the promo code", Toast.LENGTH_SHORT).show();
                                    applyCouponCodeTV.setEnabled(false);
                                    messageTV.setVisibility(View.VISIBLE);
                                    messageTV.setText(message);
                                    successfullyCoupon = true;
                                } else {
                                    Toast.makeText(RentalDetailActivity.this, "Please fill correct promo code", Toast.LENGTH_SHORT).show();
                                }

                                // Dismissed after either answer. A reply that fails to parse goes
                                // to RequestFailed instead.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ConstantsHelper.RequestFailed(RentalDetailActivity.this, progressDialog);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches a failure of the network call itself, which happens before any UI
                    // work is posted.
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(RentalDetailActivity.this, progressDialog);
                }
            }
        });
        thread.start();
    }

}
