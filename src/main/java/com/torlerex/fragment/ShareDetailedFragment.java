/*
 * Lists the shared rides for a route picked on another screen, taken from static fields of
 * HomeScreenMainFragment, and books one of them. Tapping a card with free seats stores its ride
 * id, fills the seat spinner and shows the bottom bar. An optional coupon is checked first, and
 * the booking button then posts the ride, route, date, coupon and seat count. Both requests run on
 * worker threads and hand their JSON result to the main thread. A booking press also starts a
 * 45-second timer; the response handler cancels it, and otherwise it ends the wait with an alert.
 */
package com.torlerex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerex.CustomSpinnerAdapter;
import com.torlerex.MainActivity;
import com.torlerex.R;
import com.torlerex.helper.ConstantsHelper;
import com.torlerex.helper.TextAwesome;
import com.torlerex.helper.TextDrawable;
import com.torlerex.model.ShareCityModelData;
import com.torlerex.model.ShareDetailedModelData;
import com.torlerex.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that the seat spinner reports its choices to onItemSelected
 * below.
 */
public class ShareDetailedFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private View view;
    private ActionBar actionBar;

    private RecyclerView shareRecyclerView;
    private Spinner spinnerNoOfSeats;
    private LinearLayout shareBottomLL;
    private CustomSpinnerAdapter noOfSeatsAdapter;
    /**
     * Rebuilt on each tap of a card with seats, with names padded by spaces such as " 1 ".
     * onItemSelected reads it by the spinner position.
     */
    private ArrayList<ShareCityModelData> noOfSeatsList = new ArrayList<>();
    private LinearLayout selectVehicleLL;
    /**
     * Holds the padded name of the chosen spinner entry, such as " 2 ", and is trimmed before it
     * is sent. It stays empty until the spinner reports a selection.
     */
    private String selectedNoOfSeats = "";

    // Empty until a card with seats is tapped.
    private String sfId = "";
    private Button btnShareBookRide;
    private EditText promoCodeET;
    /**
     * Filled from the edit text when a coupon is applied. The booking press clears it unless the
     * server accepted the code.
     */
    private String promoCode = "";
    private TextView applyCouponCodeTV;
    private String message;
    private TextView messageTV;
    RelativeLayout successRL,scrollView;
    TextAwesome closeTV;
    TextView alertTV,  gotItTV,successMessageTV;

    /**
     * One field shared by the coupon flow, the booking flow and the timer. Each flow replaces it
     * with a new dialog, so only the latest one can be dismissed through it.
     */
    public ProgressDialog progressDialog;
    /**
     * Only an accepted coupon response sets this to true, and no code in this class sets it back
     * to false.
     */
    private boolean successfullyCoupon = false;
    /**
     * A new timer is made on every booking press. Either the booking response handler or the
     * timer's own onFinish ends it.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.share_detail, container, false);
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        setupActionBar();
        setUpUI();
        return view;
    }

    private void setUpUI() {
        shareRecyclerView = view.findViewById(R.id.shareRecyclerView);
        spinnerNoOfSeats = view.findViewById(R.id.spinnerNoOfSeats);
        shareBottomLL = view.findViewById(R.id.shareBottomLL);
        selectVehicleLL = view.findViewById(R.id.selectVehicleLL);
        btnShareBookRide = view.findViewById(R.id.btnShareBookRide);
        promoCodeET = view.findViewById(R.id.promoCodeET);
        applyCouponCodeTV = view.findViewById(R.id.applyCouponCodeTV);
        messageTV = view.findViewById(R.id.messageTV);
        successRL = view.findViewById(R.id.successRL);
        scrollView = view.findViewById(R.id.scrollView);
        closeTV = view.findViewById(R.id.closeTV);
        successMessageTV = view.findViewById(R.id.successMessageTV);
        alertTV = view.findViewById(R.id.alertTV);
        gotItTV = view.findViewById(R.id.gotItTV);

        // The adapter keeps the same list object that HomeScreenMainFragment holds, so the cards
        // show whatever that static list contains at bind time.
        ShareAdapter mAdapter = new ShareAdapter(HomeScreenMainFragment.shareDetailedList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        shareRecyclerView.setLayoutManager(mLayoutManager);
        shareRecyclerView.setItemAnimator(new DefaultItemAnimator());
        shareRecyclerView.setAdapter(mAdapter);

        spinnerNoOfSeats.setOnItemSelectedListener(this);

        // Starting state: the ride list is visible, the success panel is hidden, and the bottom
        // bar stays hidden until a card with seats is tapped.
        scrollView.setVisibility(View.VISIBLE);
        successRL.setVisibility(View.GONE);
        shareBottomLL.setVisibility(View.GONE);

        selectVehicleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        applyCouponCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a code of only spaces count as empty, so it gets the toast rather
                // than a request.
                promoCode = promoCodeET.getText().toString().trim();
                if (!promoCode.equalsIgnoreCase("")) {
                    if (ConstantsHelper.isInternetOn(getActivity())) {
                        promoCodeAPI("apply_coupon");
                    } else {
                        ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                    }
                } else {

                    Toast.makeText(getActivity(), "Please fill promo code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnShareBookRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConstantsHelper.isInternetOn(getActivity())) {
                    // A code that was typed but never accepted is dropped. For example, typing "X"
                    // without a successful apply sends an empty coupon.
                    if (!successfullyCoupon) {
                        promoCode = "";

                    }
                    // Any exception from creating or showing the dialog is ignored, so the request
                    // is still sent.
                    try {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Please wait.....");
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                    // The request is started first and the timer second. The timer runs on the
                    // main thread while the request runs on its own worker thread.
                    Share_Confirm_API("share_ride_confirm");
                    // Gives up waiting after 45 seconds and tells the user no taxi was found
                    myCountDownTimer = new MyCountDownTimer(45000, 1000);
                    myCountDownTimer.start();
                } else {
                    ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                }
            }
        });
        // Both the "got it" text and the close icon leave the success panel through the activity's
        // back handling.
        gotItTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


    }

    private void setupActionBar() {

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The up indicator is drawn as a 30dp text glyph in the bundled icon font, tinted with the
        // dark primary colour.
        TextDrawable faIcon = new TextDrawable(getActivity());
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        faIcon.setTypeface(font);
        faIcon.setText("\uf104");
        faIcon.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        actionBar.setHomeAsUpIndicator(faIcon);

        // The custom title view is given MATCH_PARENT in both directions, so it fills the action
        // bar.
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar_view, null);
        TextView header = v.findViewById(R.id.title_txt);
        // The title joins the two static city names, so "A" and "B" give "A to B".
        header.setText(HomeScreenMainFragment.selectedFromCity + " to " + HomeScreenMainFragment.selectedToCity);
        actionBar.setCustomView(v, param);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Switching on the view id lets this one listener tell spinners apart; only the seat
        // spinner is handled.
        switch (adapterView.getId()) {
            case R.id.spinnerNoOfSeats:
                // Checks for an empty list so that get(position) cannot throw.
                if (noOfSeatsList.size() > 0) {
                    selectedNoOfSeats = noOfSeatsList.get(position).getName();
                    Log.e("torlerex", "selectedNoOfSeats: " + selectedNoOfSeats);
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Posts the chosen share-ride id, user, route ids, journey date, coupon and seat count to the
     * given API method on a background thread. On success it switches the screen to the
     * confirmation panel.
     */
    private void Share_Confirm_API(final String method) {
        // A plain thread does the blocking network call. Its result is passed to the main thread
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is built on each call, with 30-second connect, read and write
                // timeouts.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                // The user id comes from shared preferences and is empty if it was never stored.
                String userID = SharedPrefUtil.getInstance(getActivity()).getString("user_id", "");
                // Source, destination and date are read from the static fields when the thread
                // runs. The seat count is trimmed, so " 2 " is sent as "2".
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("sf_id",sfId)
                        .addFormDataPart("u_id",userID)
                        .addFormDataPart("source",HomeScreenMainFragment.selectedCityFromId)
                        .addFormDataPart("dest",HomeScreenMainFragment.selectedCityToId)
                        .addFormDataPart("date",HomeScreenMainFragment.journeyDate)
                        .addFormDataPart("coupon",promoCode)
                        .addFormDataPart("no_of_seats",selectedNoOfSeats.trim())
                        .build();
                final Request request = new Request.Builder()
                        .url("https://www.cab-service.example/api/" + method).post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The whole response body is read into a string on the worker thread before
                    // any parsing.
                    final String responseStr = response.body().string();

                    // Views may only be changed on the main thread, so the parsed result is
                    // handled there. getActivity() is read from the worker thread at this point,
                    // and is null once the user has closed the dialog and left this screen.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                // The answer has come, so the 45-second wait for it is over.
                                if (myCountDownTimer != null) {
                                    myCountDownTimer.cancel();
                                }
                                JSONObject object = new JSONObject(responseStr);
                                // optString turns a JSON boolean false into "false", so both false
                                // and "false" count as success. A missing "error" key gives "" and
                                // goes to the toast branch.
                                if (object.optString("error").equalsIgnoreCase("false")) {
                                    scrollView.setVisibility(View.GONE);
                                    successRL.setVisibility(View.VISIBLE);
                                    btnShareBookRide.setVisibility(View.GONE);
                                    shareBottomLL.setVisibility(View.GONE);
                                    // The panels are switched before "data" is read. If "data" is
                                    // missing, the call on null throws, and the catch below logs
                                    // it with the success panel already showing.
                                    String desc = object.optJSONObject("data").optString("desc");
                                    // Html.fromHtml renders any markup in the description into
                                    // styled text.
                                    successMessageTV.setText(Html.fromHtml(desc));
                                    alertTV.setText(object.optJSONObject("data").optString("title"));


                                } else {
                                    Toast.makeText(getActivity(), "Currently service not available", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a wait dialog, then posts the typed code and the user id to the given API method. An
     * accepted answer locks the coupon input, shows the server message and marks the coupon as
     * accepted for the booking request.
     */
    private void promoCodeAPI(final String method) {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait.....while find nearest available dron");
            progressDialog.show();
        } catch (Exception e) {
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("code", promoCode)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", ""))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.cab-service.example/api/" + method).post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    // The user may have closed the dialog and left this screen while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(responseStr);

                                // Uses the same rule as the booking response: an "error" value of
                                // false, as a boolean or as a string, means the code was accepted.
                                if (object.optString("error").equalsIgnoreCase("false")) {
                                    message = object.optString("message");
                                    // Disabling both the field and the apply text stops a second
                                    // code from being applied after one is accepted.
                                    promoCodeET.setEnabled(false);
                                    Toast.makeText(getActivity(), "Please fill the promo code", Toast.LENGTH_SHORT).show();
                                    applyCouponCodeTV.setEnabled(false);
                                    messageTV.setVisibility(View.VISIBLE);
                                    messageTV.setText(message);
                                    successfullyCoupon = true;
                                } else {
                                    Toast.makeText(getActivity(), "Please fill correct promo code", Toast.LENGTH_SHORT).show();
                                }

                                // The dialog is dismissed after either branch, and again in the
                                // catch, so a body that is not JSON does not leave it showing.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures of the call itself are passed to ConstantsHelper.RequestFailed
                    // together with the activity and the current dialog.
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).start();

    }

    /**
     * Binds each ShareDetailedModelData to a card showing route, times, seats and fare. Tapping a
     * card makes it the ride to book and builds the seat choices from its max_seat value.
     */
    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {
        private List<ShareDetailedModelData> shareModelList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView shareNameTV;
            public final TextView sourceTimeTV;
            public final TextView destTimeTV;
            public final TextView fareTV;
            public final TextView seatTV;
            private final View cardView;

            public MyViewHolder(View view) {
                super(view);
                shareNameTV = view.findViewById(R.id.shareNameTV);
                sourceTimeTV = view.findViewById(R.id.sourceTimeTV);
                destTimeTV = view.findViewById(R.id.destTimeTV);
                fareTV = view.findViewById(R.id.fareTV);
                seatTV = view.findViewById(R.id.seatTV);
                cardView = view.findViewById(R.id.cardView);

            }
        }

        public ShareAdapter(List<ShareDetailedModelData> shareModelList) {
            this.shareModelList = shareModelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            ShareDetailedModelData shareData = shareModelList.get(position);
            holder.shareNameTV.setText(shareData.getRoute_name());
            holder.sourceTimeTV.setText(shareData.getSource_name() + " " + shareData.getSource_time());
            holder.destTimeTV.setText(shareData.getDest_name() + " " + shareData.getDest_time());
            // max_seat is shown as it stands, so "4" displays as "4 Seats".
            holder.seatTV.setText(shareData.getMax_seat() + " Seats");
            // The fare is prefixed with the currency string resource and a space.
            holder.fareTV.setText(getString(R.string.Rs) + " " + shareData.getFare());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String maxSeat = shareModelList.get(position).getMax_seat();

                    // The seat count is parsed before the "0" check. For max_seat "4", the spinner
                    // gets the entries " 1 " through " 4 ". A value of "0" only shows a toast, so
                    // the previous ride, seat list and bottom bar stay as they were.
                    int maxSeatInt = Integer.valueOf(maxSeat);
                    if (!maxSeat.equalsIgnoreCase("0")) {
                        // The confirm request sends the id of the last card tapped that has seats.
                        sfId = shareModelList.get(position).getSf_id();
                        noOfSeatsList.clear();
                        for (int i = 0; i < maxSeatInt; i++) {
                            ShareCityModelData shareCityModelData = new ShareCityModelData();
                            shareCityModelData.setName(" " + (i + 1) + " ");
                            noOfSeatsList.add(shareCityModelData);
                        }
                        // A new adapter is set on each tap, which replaces the previous seat
                        // choices entirely.
                        noOfSeatsAdapter = new CustomSpinnerAdapter(getActivity(), noOfSeatsList);
                        spinnerNoOfSeats.setAdapter(noOfSeatsAdapter);
                        shareBottomLL.setVisibility(View.VISIBLE);
                    } else {

                        Toast.makeText(getActivity(), "Seats not available ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The card count follows the shared list's size each time the RecyclerView asks.
            return shareModelList.size();
        }
    }

    /**
     * A CountDownTimer that ticks once a second and, when it finishes, ends the booking wait.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only logs the time left in milliseconds, for example 44000 after the first second.
            Log.e("", "" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Reached only when no response arrived within the timer window: dismisses the dialog
            // if it is still showing, then shows the "no taxi" alert.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cancelling a timer that has already finished has no effect; the call just ends the
            // timer through the shared field.
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
            // Shows the alert through ConstantsHelper with whatever getActivity() returns at that
            // moment.
            ConstantsHelper.AlertPopUp(false, "", "No taxi found Please try again", getActivity());
        }
    }
}
