/*
 * Lets the player choose where their army's headquarters goes on a map, either by tapping the map
 * or from the device's last known location. onCreate requests the map asynchronously, and
 * onMapReady then turns on tap-to-place mode, moves the camera to the army's country and applies a
 * raw-resource map style. A tap or a location fix stores the chosen point in the latLng field, and
 * ShowNext draws a single marker there and reveals the Next button. Next writes the point into
 * ArmyManager.army and opens HomeBaseActivity. onResume closes this screen once the army has map
 * items.
 */
package com.brivofen.gota;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.utils.BitmapUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;

public class LocateArmyMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private TextView tvInstruction;
    private Button btnNext;
    private Button btnTryAgain;
    private Button btnLocateManually;
    private LinearLayout btnActionContainer;
    private ProgressBar loadingProgress;
    /**
     * Shared by the try-again and refresh timers: 2000 ms, so each retry fires two seconds after
     * it is scheduled.
     */
    private static final int WAIT_MILLISECONDS = 2000;
    /**
     * Request code sent with the location permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    private Handler tryAgainHandler;
    private OnClickListener oclBtnNext,oclBtnTryAgain,oclBtnLocateManually;
    /**
     * The chosen HQ position, written by a map tap or a successful location lookup; it stays null
     * until then, and Next does nothing while it is null.
     */
    private com.google.android.gms.maps.model.LatLng latLng;
    private ImageView tvUnitCountry;
    private TextView tvUnitLabel;
    /**
     * Non-null once a refresh has been scheduled; startRefreshTimer uses it so that at most one
     * refresh is ever posted.
     */
    private Handler handler;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FrameLayout flContainer;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_google_map);
        // mMap stays null until onMapReady runs, which is why the try-again click checks it first.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        initUI();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mFirebaseAnalytics= AnalyticsManager.getFirebaseAnalytics(this);
        // The country-to-coordinates table must be filled before onMapReady's camera move looks up
        // the army's country in it.
        CountriesManager.populateCountryCodeToLatLong();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the army has map items, placement is finished, so coming back here (for example,
        // returning from HomeBaseActivity) closes the screen.
        if(ArmyManager.army!=null && ArmyManager.army.getMapItems()!=null){
            finish();
        }
    }

    /**
     * Returns false, shows an explanation and reveals the Try again and Locate manually buttons
     * when location services are off or when neither fine nor coarse permission is granted. In the
     * permission case it also asks the system for both permissions; either one being granted is
     * enough to pass.
     */
    private boolean isLocationServiceAndPermissionValid(){
        if(!isLocationEnabled(getApplicationContext())){
            tvInstruction.setText(getString(R.string.enable_location_services));
            btnTryAgain.setVisibility(View.VISIBLE);
            btnLocateManually.setVisibility(View.VISIBLE);
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    tvInstruction.setText(getString(R.string.grant_location_permission));
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
                    btnTryAgain.setVisibility(View.VISIBLE);
                    btnLocateManually.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private void moveCameraToUserSelectedCountry() {
        try {
            // If ArmyManager.army is null, the resulting exception is swallowed by the catch, and
            // the camera also stays put for country codes missing from the table.
            com.brivofen.gota.vo.server.LatLng latLng= CountriesManager.countryCodeToLatLong.get(ArmyManager.army.getCountryCode());
            if(latLng==null){
                return;
            }
            // Zoom 5 frames roughly a whole country around the stored point.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(),latLng.getLongitude()),5.0f));
        }catch (Exception e){}
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Tap-to-place mode is switched on first so the player can tap at once, and the camera
        // then flies to their country.
        locateManually();
        moveCameraToUserSelectedCountry();
        setMapStyle(googleMap);
    }

    private void setMapStyle( GoogleMap googleMap) {
        try {
            // If the style resource is missing, the map keeps its default look.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style));
        } catch (Resources.NotFoundException e) {}
    }

    private void initUI() {
        // The listeners must exist before the buttons below are wired, or each setOnClickListener
        // call would receive null.
        initListeners();
        tvInstruction = findViewById(R.id.tvInstruction);
        tvInstruction.setShadowLayer(7, 0, 0, Color.BLACK);

        btnNext = findViewById(R.id.btnNext);
        // Every action button and the progress bar start hidden and are revealed by later states
        // such as manual mode, a failed lookup or a placed marker.
        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(oclBtnNext);

        btnTryAgain = findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(oclBtnTryAgain);
        btnTryAgain.setVisibility(View.GONE);

        btnLocateManually = findViewById(R.id.btnLocateManually);
        btnLocateManually.setOnClickListener(oclBtnLocateManually);
        btnLocateManually.setVisibility(View.GONE);

        btnActionContainer = findViewById(R.id.btnActionContainer);
        btnActionContainer.setVisibility(View.GONE);

        loadingProgress = findViewById(R.id.loadingProgress);
        loadingProgress.setVisibility(View.GONE);
        tvUnitCountry= (ImageView) findViewById(R.id.tvUnitCountry);
        tvUnitLabel= (TextView) findViewById(R.id.tvUnitLabel);
        tvUnitLabel.setShadowLayer(7, 0, 0, Color.BLACK);
        flContainer=findViewById(R.id.flContainer);
        // The header shows the army's flag and name; the flag is left unset when the country code
        // matches no known country.
        if(ArmyManager.army!=null){
            CountryDescriptor cd= CountriesManager.getCountryByISO(ArmyManager.army.getCountryCode());
            if(cd!=null){
                tvUnitCountry.setImageResource(cd.getFlag());
            }
            tvUnitLabel.setText(ArmyManager.army.getName());
        }
    }

    private void initListeners(){
        oclBtnNext = new OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // This proceeds only when both the army and a chosen point exist, and it
                    // converts the map LatLng into the server LatLng type. The activity is not
                    // finished here; onResume closes it later.
                    if(ArmyManager.army!=null && latLng!=null){
                        ArmyManager.army.setLatLng(new com.brivofen.gota.vo.server.LatLng(latLng.latitude,latLng.longitude));
                        MediaManager.getInstance().playFx(LocateArmyMapActivity.this, MediaManager.FX_PLACE_ITEM);
                        Intent i= new Intent(LocateArmyMapActivity.this,HomeBaseActivity.class);
                        startActivity(i);
                       }
                }catch (Exception e){}
            }
        };

        oclBtnTryAgain = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until the map is ready, because showMyLocation and ShowNext both need
                // mMap.
                if(mMap!=null){
                    showMyLocation();
                    startTryAgainTimer();
                }
            }
        };

        oclBtnLocateManually = new OnClickListener() {
            @Override
            public void onClick(View view) {
                locateManually();
            }
        };
    }

    private void tryToFinish(){
        flContainer.setVisibility(View.GONE);
        finish();
    }

    private void locateManually(){
        handleManualPosition();
    }

    /**
     * Shows the spinner, hides Try again and posts tryAgainRunner after 2 s. Each call makes a new
     * Handler, and no earlier post is cancelled.
     */
    private void startTryAgainTimer() {
        loadingProgress.setVisibility(View.VISIBLE);
        btnTryAgain.setVisibility(View.GONE);
        tryAgainHandler = new Handler();
        tryAgainHandler.postDelayed(tryAgainRunner, WAIT_MILLISECONDS);
    }

    private void showMyLocation(){
        if(mMap==null){
            return;
        }
        // The result is ignored; the call only updates the instruction, buttons and permission
        // prompt, and the permission check below repeats the test so the method can return early.
        isLocationServiceAndPermissionValid();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location may be null, for example when no fix has been cached; in that
        // case only Try again is shown again.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            latLng= new com.google.android.gms.maps.model.LatLng(location.getLatitude(),location.getLongitude());
                            loadingProgress.setVisibility(View.GONE);
                            btnTryAgain.setVisibility(View.GONE);
                            btnLocateManually.setVisibility(View.GONE);
                            ShowNext(latLng);
                        } else{
                            btnTryAgain.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Runs two seconds after a Try again click, restores the button and queries the location
     * again, so each click leads to two lookups: one immediately and one from here.
     */
    private Runnable tryAgainRunner = new Runnable() {
        @Override
        public void run() {
            loadingProgress.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.VISIBLE);
            showMyLocation();
        }
    };

    /**
     * Re-enters tap-to-place mode; it is posted only by startRefreshTimer.
     */
    private Runnable refreshRunner=new Runnable(){
        @Override
        public void run(){
            handleManualPosition();
        }
    };

    /**
     * Clearing the map first keeps exactly one HQ marker. The marker is tagged with a fresh
     * ArmyItem of aggressive rank 1 that carries the army's country code, and BitmapUtils gives it
     * a 100 by 100 icon. The camera pans to the point without changing the zoom, and then Next is
     * revealed.
     */
    private void ShowNext(com.google.android.gms.maps.model.LatLng latLng){
        mMap.clear();
        tvInstruction.setText(getString(R.string.deploy_your_hq));
        ArmyItem item =new ArmyItem();
        item.setAggressiveRank((long)1L);
        if(ArmyManager.army!=null) {
            item.setCountryCode(ArmyManager.army.getCountryCode());
        }
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title(item.getName())
                .snippet(item.getId())
                .visible(true);
        Marker marker = mMap.addMarker(options);
        marker.setTag(item);
        BitmapUtils.setArmyMarker(this, marker, 100, 100, null);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        showNextButton(btnNext);
    }

    public void startRefreshTimer() {
        // handler is never reset in this class, so after the first call every later call returns
        // here without scheduling anything.
        if(handler!=null){return;}
        handler = new Handler();
        handler.postDelayed(refreshRunner, WAIT_MILLISECONDS);
    }

    /**
     * Needs mMap to be set. Registering the click listener replaces any earlier one; each tap
     * copies the tapped coordinates into the field and redraws the marker, so the last tap wins.
     */
    private void handleManualPosition() {
        tvInstruction.setText(getString(R.string.tap_on_map_to_set_location));
        btnLocateManually.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                LocateArmyMapActivity.this.latLng=new  com.google.android.gms.maps.model.LatLng(latLng.latitude,latLng.longitude);
                ShowNext(latLng);
            }
        });
    }

    /**
     * The container is shown every time, but the slide-up animation plays only when the button was
     * GONE, so repeated taps do not replay it.
     */
    private void showNextButton(Button button){
        btnActionContainer.setVisibility(View.VISIBLE);
        if(button.getVisibility()==View.GONE){
            button.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_action_animation_up);
            button.startAnimation(animation);
        }
    }

    /**
     * On KitKat and newer, this returns false when the location mode is OFF or the setting cannot
     * be read. On older versions it checks the comma-separated list of allowed providers, where a
     * null or empty value means location is off.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onBackPressed() {
        // Back kills the whole app process instead of returning to the previous screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
