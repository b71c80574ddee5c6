package com.torlerex;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.torlerex.fragment.HomeScreenMainFragment;
import com.torlerex.helper.MarshMallowPermission;
import com.torlerex.util.UserLocationManager;

/**
 * The launcher: hosts every screen in frame_layout, with the home screen at the bottom. The
 * fragments start their place searches themselves, so FragmentActivity hands those results back
 * to them.
 */
public class MainActivity extends AppCompatActivity implements UserLocationManager.MyLocation {

    /**
     * The fragments and their worker threads reach the activity through this field; it is never
     * cleared, since their callbacks can still arrive after onDestroy.
     */
    public static MainActivity instanceMainActivity;
    private MarshMallowPermission marshMallowPermission;
    private UserLocationManager userLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because the fragments restored there read it.
        instanceMainActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        marshMallowPermission = new MarshMallowPermission(this);
        // The home screen does not ask for the permission and sets itself up only when it is
        // granted, so it is shown only after the grant.
        if (marshMallowPermission.checkPermissionForLocation() || marshMallowPermission.checkPermissionForCoarseLocation()) {
            onLocationPermissionGranted();
        } else {
            // The answer comes in onRequestPermissionsResult. Until then frame_layout stays empty.
            marshMallowPermission.requestPermissionForLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result to super lets FragmentActivity hand results of fragment requests back
        // to those fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MarshMallowPermission.LOCATION_PERMISSION_REQUEST_CODE) {
            // Only the first result decides. An empty array means the request was cancelled, and
            // that counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                Toast.makeText(this, "Location permission is needed to find your pickup location", Toast.LENGTH_SHORT).show();
                // Without location the app has nothing to show, so a denial closes it.
                finish();
            }
        }
    }

    /**
     * Runs on every creation once permission is held, including after a rotation, so each step
     * must be safe to repeat.
     */
    private void onLocationPermissionGranted() {
        // After a re-creation the restored fragments are already in frame_layout.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, new HomeScreenMainFragment());
            transaction.commit();
        }
        // A first fix, so that the fused provider has a last location for the map screens.
        userLocationManager = new UserLocationManager(this, this);
        // Builds the location request, which must exist before the client connects.
        userLocationManager.getLocationSettingBuilder();
        userLocationManager.getGoogleApiClient();
    }

    @Override
    public void onLocation(Location location) {
        // One fix is all this activity needs, so updates stop as soon as the first one arrives.
        userLocationManager.stopLocationUpdates();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The detail screens turn the Up arrow on; it goes back like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when permission was never granted, since only onLocationPermissionGranted creates
        // it.
        if (userLocationManager != null) {
            userLocationManager.stopLocationUpdates();
            userLocationManager.getGoogleApiClient().disconnect();
        }
    }
}
