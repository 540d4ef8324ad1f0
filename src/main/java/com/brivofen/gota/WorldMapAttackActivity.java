/*
 * Shows a Google map of enemy armies, lets the player pick one, and then moves on to the next
 * attack screen. onCreate settles the attack descriptor and wires the views. When the map is
 * ready, onMapReady either places the tutorial pirate or asks the server for nearby armies. A
 * successful reply fills the map with markers and picks one at random. Marker clicks and the
 * random, war and on-target buttons all end in selectEnemy or selectPirate, which redraw the
 * chosen marker, fill the enemy panel and store the choice in the static
 * ArmyManager.selectedArmyToAttack. The action button then starts AttackPowerPointsActivity or
 * BattleActivity, depending on its label.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.storage.WorldMapManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.BitmapUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.client.ExploreLocation;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WorldMapAttackActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String ATTACK_TYPE = "ATTACK_TYPE";
    public static final String FIRST_ATTACK = "FIRST_ATTACK";
    public static final String ON_TARGET = "ON_TARGET";
    public static final long ATTACK_WAIT_MILISECONDS = 0;

    private GoogleMap mMap;
    private List<Marker> locationMarkers = new ArrayList<>();
    private Map<String, ArmyItem> enemiesMap = new HashMap<>();
    private Map<String, ExploreLocation> locationsMap = new HashMap<>();
    private boolean isOnTargetAttack = false;

    private Button btnAction;

    private FrameLayout btnOnTarget;
    private FrameLayout btnRandomEnemy;
    private FrameLayout btnRandomEnemyInWar;

    private TextView tvCost;
    private ImageView tvUnitCountry;
    private TextView tvUnitLabel;
    private TextView tvUnitRank;
    private TextView tvUnitLevel;
    private TextView tvClanMember;

    private ImageView rankImage;
    private ImageView levelImage;
    private LinearLayout btnActionContainer;
    private LinearLayout enemyInfoContainer;

    private ProgressBar loadingProgress;

    private View.OnClickListener oclBtnAction;
    private View.OnClickListener oclBtnRandomEnemyInWar;
    private View.OnClickListener oclBtnRandomEnemy;
    private View.OnClickListener oclBtnOnTarget;
    private Animation step1Animation;

    private View ivItem1Container;
    private AttackDescriptor attackDescriptor;
    private String SCREEN_NAME = "Select Enemy";
    private Marker lastSelectedMarker = null;


    /**
     * Started through a Handler from the action button. It opens BattleActivity and finishes this
     * screen, so Back does not return to the map.
     */
    private Runnable attackWaitRunner = new Runnable() {
        @Override
        public void run() {
            // This intent carries no extras, so BattleActivity is left to use the state already
            // held in ArmyManager.
            Intent intent = new Intent(WorldMapAttackActivity.this, BattleActivity.class);
            startActivity(intent);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_world_attack_map);
        getSupportActionBar().hide();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Any ATTACK_TYPE other than ON_TARGET, or a missing extra, leaves isOnTargetAttack false.
        if(getIntent().getStringExtra(ATTACK_TYPE) !=null){
            isOnTargetAttack = getIntent().getStringExtra(ATTACK_TYPE).equals(ON_TARGET);
        }

        attackDescriptor = (AttackDescriptor) getIntent().getSerializableExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR);
        // TO BATTLE and ON TARGET pass no descriptor: the attack last chosen in the attack center
        // is taken, else the first.
        if (attackDescriptor == null) {
            // The fallback is written back into ArmyManager.selectedAttack, so later screens that
            // read it see the same descriptor. An empty attackDescriptors list would fail here on
            // get(0).
            if (ArmyManager.selectedAttack == null) {
                ArmyManager.selectedAttack = ArmyManager.attackDescriptors.get(0);
            }
            attackDescriptor = ArmyManager.selectedAttack;
        }

        // initUI must run before any click can arrive, because it creates the listener objects and
        // assigns the view fields that the map callbacks use.
        initUI();


    }


    /**
     * Manipulates the map once available: shows the tutorial pirate on a first attack,
     * otherwise loads the enemy armies from the server.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker listener is set before any marker exists, so every marker added later, the
        // tutorial pirate included, goes through oclOnMarkerClick.
        mMap = googleMap;
        mMap.setOnMarkerClickListener(oclOnMarkerClick());
        // Only the presence of the FIRST_ATTACK extra matters, not its value. No server request is
        // made in this case, so the progress bar is hidden here.
        if (getIntent().getStringExtra(FIRST_ATTACK) != null) {
            addTutorialPiratesMarker();
            loadingProgress.setVisibility(View.GONE);
        } else {
            getRanksFromServer();
        }
        setMapStyle(mMap);
    }

    private void addTutorialPiratesMarker() {
        // The pirate marker is not added to locationMarkers, so the random, war and on-target
        // buttons never pick it.
        Pirate pirate = WorldMapManager.getTutorialPirate();
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(pirate.getLocation().getLatitude(), pirate.getLocation().getLongitude()))
                .visible(true);
        final Marker marker = mMap.addMarker(markerOptions);
        marker.setVisible(true);
        marker.setTag(pirate);
        BitmapUtils.setPirateMarker(WorldMapAttackActivity.this, marker, 60, 60, null);
        // The pirate is selected straight away, so on a first attack the panel and the ATTACK
        // button show without a tap.
        onPirateClick(pirate, marker);
    }

    private void setMapStyle(GoogleMap map){
        try {
            map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.google_map_style));

        } catch (Resources.NotFoundException e) {
            // the default map style is kept
        }
    }

    private void initUI() {
        initListeners();
        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(oclBtnAction);
        btnOnTarget = (FrameLayout) findViewById(R.id.btnOnTarget);
        btnOnTarget.setOnClickListener(oclBtnOnTarget);
        btnRandomEnemy = (FrameLayout) findViewById(R.id.btnRandomEnemy);
        btnRandomEnemy.setOnClickListener(oclBtnRandomEnemy);
        btnRandomEnemyInWar = (FrameLayout) findViewById(R.id.btnRandomEnemyInWar);
        btnRandomEnemyInWar.setOnClickListener(oclBtnRandomEnemyInWar);

        // With no war country set, the war button is hidden at start. getRanksFromServer changes
        // this button's visibility again.
        if(OnTargetManager.countryCode == null) {
            btnRandomEnemyInWar.setVisibility(View.GONE);
        }

        tvUnitLabel = (TextView) findViewById(R.id.tvUnitLabel);
        tvUnitLabel.setShadowLayer(7, 0, 0, Color.BLACK);
        tvUnitRank = (TextView) findViewById(R.id.tvUnitRank);
        tvUnitRank.setShadowLayer(7, 0, 0, Color.BLACK);
        tvUnitLevel = (TextView) findViewById(R.id.tvUnitLevel);
        tvUnitLevel.setShadowLayer(7, 0, 0, Color.BLACK);
        tvClanMember = (TextView) findViewById(R.id.tvClanMember);
        rankImage = (ImageView) findViewById(R.id.rankImage);
        levelImage = (ImageView) findViewById(R.id.levelImage);
        tvUnitCountry = (ImageView) findViewById(R.id.tvUnitCountry);
        tvCost = (TextView) findViewById(R.id.tvCost);
        btnActionContainer = (LinearLayout) findViewById(R.id.btnActionContainer);
        enemyInfoContainer = (LinearLayout) findViewById(R.id.enemyInfoContainer);

        enemyInfoContainer = (LinearLayout) findViewById(R.id.enemyInfoContainer);

        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
    }

    public GoogleMap.OnMarkerClickListener oclOnMarkerClick() {
        return new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A tag that is still a Pirate means an unconverted tutorial pirate; every other
                // marker is treated as an army.
                if (marker.getTag() instanceof Pirate) {
                    onPirateClick((Pirate) marker.getTag(), marker);
                } else {
                    selectEnemy(marker);
                }

                // Returning true tells the map the click was handled, which stops its default info
                // window and camera move. The camera is moved by the select methods instead.
                return true;
            }
        };
    }

    private void onPirateClick(final Pirate pirate, Marker marker) {
        selectPirate(pirate, marker);
        // The three selector buttons are hidden, so the tutorial cannot switch to a server enemy.
        btnRandomEnemy.setVisibility(View.GONE);
        btnOnTarget.setVisibility(View.GONE);
        btnRandomEnemyInWar.setVisibility(View.GONE);
        // This replaces oclBtnAction for as long as the activity lives, so the action button now
        // opens the pirate dialog instead of going to an attack screen. Confirming the dialog
        // closes this activity; cancelling leaves the map as it is.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogManager.openPirateAttackDialog(getLayoutInflater(), WorldMapAttackActivity.this,
                        pirate, new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    private void selectPirate(Pirate pirate, Marker marker) {
        ArmyItem pirateArmyItem = convertPirateToArmyItem(pirate);
        // Replacing the Pirate tag with an ArmyItem lets clearSelectedMarker cast the tag later.
        // After this, clicks on the marker no longer match the Pirate check in oclOnMarkerClick.
        marker.setTag(pirateArmyItem);
        // A null id makes showEnemyText use the converted item directly; a lookup by id would
        // fail, because the converted item has no id.
        showEnemyText(null, pirateArmyItem);
        setSelectedMarker(marker);
        lastSelectedMarker = marker;
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        btnActionContainer.setVisibility(View.VISIBLE);
        btnAction.setText("ATTACK");
    }


    private void selectEnemy(Marker marker) {
        // The snippet holds the army id set in populateArmiesOnMap; showEnemyText resolves it
        // against ArmyManager.armyItems.
        showEnemyText(marker.getSnippet(), null);
        ActionLog actionLog = new ActionLog(new Date().getTime(), SCREEN_NAME, "random_enemy", marker.getSnippet());
        ActionsLogManager.addActionLog(actionLog, this);
        // The previously selected marker gets its normal icon back before the new one gets the
        // target icon. On the first selection lastSelectedMarker is null and nothing is restored.
        clearSelectedMarker(lastSelectedMarker);
        setSelectedMarker(marker);
        lastSelectedMarker = marker;
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    private void clearSelectedMarker(Marker marker) {
        if (marker == null) return;
        int image;
        ArmyItem item = (ArmyItem) marker.getTag();
        // The normal icon is chosen by the army's aggressive rank, scaled to 70 by 70 to match the
        // size used when the markers are first placed.
        image = ArmyManager.getImageForArmyRank((int) item.getAggressiveRank());
        BitmapDrawable mapDrawable = (BitmapDrawable) getResources().getDrawable(image);
        Bitmap mapMarkerBitmapFinal = Bitmap.createScaledBitmap(mapDrawable.getBitmap(), 70, 70, false);
        BitmapUtils.setArmyMarker(WorldMapAttackActivity.this, marker, 70, 70, mapMarkerBitmapFinal);
    }

    private void setSelectedMarker(Marker marker) {
        BitmapDrawable mapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.target_small);
        // The selected marker is drawn larger, at 100 by 100 against 70 by 70 for the rest, so it
        // stands out.
        Bitmap mapMarkerBitmapFinal = Bitmap.createScaledBitmap(mapDrawable.getBitmap(), 100, 100, false);
        BitmapUtils.setArmyMarker(WorldMapAttackActivity.this, marker, 100, 100, mapMarkerBitmapFinal);
    }

    private void getRanksFromServer() {
        String armyId = null;
        try {

            // The first on-target army, if there is one, is sent with the request, and its id is
            // later matched by the on-target button.
            if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                armyId = OnTargetManager.armyItems.get(0).getId();
            }
            loadingProgress.setVisibility(View.VISIBLE);
            // The selector buttons stay hidden until the reply arrives, because they work on
            // locationMarkers, which is filled only on success.
            btnOnTarget.setVisibility(View.GONE);
            btnRandomEnemy.setVisibility(View.GONE);
            btnRandomEnemyInWar.setVisibility(View.GONE);
            // Example: an army of rank 250 at level 5 requests rank 250, while a rank of -1, or
            // level 4 or lower, requests 100.
            long rank = ArmyManager.army.getRank();
            // unranked or low level armies look for enemies around rank 100
            if (ArmyManager.army.getRank() == -1 || ArmyManager.army.getLevel() <= 4) {
                rank = 100;
            }
            RemoteService.getInstance().getRanksServiceApi().getRanks(ArmyManager.army.getAccessToken(), rank, armyId, new Callback<List<ArmyItem>>() {
                @Override
                public void success(List<ArmyItem> armyItems, Response response) {
                    // The reply is stored in the static ArmyManager.armyItems, which showEnemyText
                    // searches when it resolves a marker's id.
                    ArmyManager.armyItems = armyItems;
                    populateArmiesOnMap(ArmyManager.armyItems);
                    loadingProgress.setVisibility(View.GONE);
                    if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                        btnOnTarget.setVisibility(View.VISIBLE);
                    }
                    btnRandomEnemyInWar.setVisibility(View.VISIBLE);
                    btnRandomEnemy.setVisibility(View.VISIBLE);
                    // An enemy is chosen at once. If the only army returned is the player's own,
                    // locationMarkers stays empty and applyRandomEnemy closes the screen.
                    applyRandomEnemy();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("RANKS", "get ranks failed! " + error.getMessage());
                    loadingProgress.setVisibility(View.GONE);
                    Toast.makeText(WorldMapAttackActivity.this, getString(R.string.cant_get_enemies), Toast.LENGTH_LONG).show();
                    // Without enemies this screen has nothing to offer, so it closes after the
                    // toast.
                    finish();

                }

            });
        } catch (Exception e) {
            Toast.makeText(this, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
        }
    }


    private void populateArmiesOnMap(List<ArmyItem> armyList) {
        // Old markers are dropped from the list but are not removed from the map.
        locationMarkers.clear();
        Map<String, List<ArmyItem>> armyItemsMap = new HashMap<>();
        for (ArmyItem armyItem : armyList) {

            // The player's own army is skipped, so it can never be selected as a target.
            if (armyItem.getId().equals(ArmyManager.army.getId())) {
                continue;
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(armyItem.getLatitude(), armyItem.getLongtitude()))
                    .title(armyItem.getName()).snippet(armyItem.getId())
                    .visible(true);
            final Marker marker = mMap.addMarker(markerOptions);
            marker.setVisible(true);
            marker.setTag(armyItem);
            BitmapUtils.setArmyMarker(this, marker, 70, 70, null);
            locationMarkers.add(marker);
        }
    }

    private void initListeners() {
        oclBtnAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is picked by the button's current label. "Explore" is compared
                // exactly, and "ENEMY" ignoring case. Any other label, such as the ATTACK set for
                // a pirate, goes to the power-points screen.
                if (btnAction.getText().equals("Explore")) {
                    new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                } else if (btnAction.getText().toString().toUpperCase().equals("ENEMY")) {
                    // A zero delay still posts the runner to the main thread's queue, so it runs
                    // after this click has been handled.
                    new Handler().postDelayed(attackWaitRunner, ATTACK_WAIT_MILISECONDS);
                } else {
                    Intent intent = new Intent(WorldMapAttackActivity.this, AttackPowerPointsActivity.class);
                    // Forwards the attack taken in onCreate.
                    intent.putExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR, attackDescriptor);
                    startActivity(intent);
                    finish();
                }
            }
        };

        oclBtnRandomEnemy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRandomEnemy();
            }

        };

        oclBtnRandomEnemyInWar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRandomEnemyInWar();
            }

        };

        oclBtnOnTarget = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-target army is found by matching its id against marker snippets. If it is
                // not among the loaded markers, nothing changes.
                if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                    String id = OnTargetManager.armyItems.get(0).getId();
                    for (Marker marker : locationMarkers) {
                        if (marker.getSnippet().equals(id)) {
                            selectEnemy(marker);
                            break;
                        }
                    }
                }
            }

        };
    }

    private void applyRandomEnemy() {
        if (locationMarkers.size() > 0) {
            // The returned value is used directly as an index into locationMarkers.
            int randomId = MathUtils.getRandom(0, locationMarkers.size());
            selectEnemy(locationMarkers.get(randomId));
        } else {
            // An empty marker list gives nothing to choose, so the screen is closed instead.
            finish();
        }
    }
    private void applyRandomEnemyInWar() {
        if (locationMarkers.size() > 0) {
            List<Marker> warEnemies = new ArrayList<>();
            for(Marker warEnemy : locationMarkers){
                ArmyItem warEnemyItem = (ArmyItem)warEnemy.getTag();
                // An army is a war enemy when its country code equals OnTargetManager.countryCode.
                // Each marker's tag must be an ArmyItem with a country code set.
                if(warEnemyItem.getCountryCode().equals(OnTargetManager.countryCode)){
                    warEnemies.add(warEnemy);
                }
            }
            // If no army matches, the player is told and the current selection stays.
            if(warEnemies.size() == 0) {
                Toast.makeText(WorldMapAttackActivity.this, "No war enemy armies are in sight...", Toast.LENGTH_SHORT).show();
                return;
            }
            int randomId = MathUtils.getRandom(0, warEnemies.size());
            selectEnemy(warEnemies.get(randomId));
        } else {
            finish();
        }
    }

    private void showEnemyText(String id, ArmyItem armyItem) {
        ArmyItem selectedArmyToAttack = armyItem;
        // A non-null id takes priority over armyItem, and the army is looked up in
        // ArmyManager.armyItems. If the id is not found, the item is null and the panel keeps its
        // old content.
        if (id != null) {
            selectedArmyToAttack = getArmyById(ArmyManager.armyItems, id);
        }

        updateEnemyText(selectedArmyToAttack);


        // Each container slides up only the first time it goes from GONE to VISIBLE, so changing
        // target does not replay the animation.
        if (enemyInfoContainer.getVisibility() == View.GONE) {
            enemyInfoContainer.setVisibility(View.VISIBLE);
            AnimationTool.slideUp(this, enemyInfoContainer);
        }
        if (btnActionContainer.getVisibility() == View.GONE) {
            btnActionContainer.setVisibility(View.VISIBLE);
            AnimationTool.slideUp(this, btnActionContainer);
        }

        // The choice is kept in a static field, so it stays available after this activity
        // finishes.
        ArmyManager.selectedArmyToAttack = selectedArmyToAttack;
    }

    private ArmyItem convertPirateToArmyItem(Pirate pirate) {
        ArmyItem armyItem = new ArmyItem();
        armyItem.setName(pirate.getName());
        // The pirate gets a fixed level and rank of 1. Its country code is the "PIRATE" marker
        // that updateEnemyText checks for.
        armyItem.setLevel(1L);
        armyItem.setCountryCode("PIRATE");
        armyItem.setAggressiveRank(pirate.getAggressiveRank());
        armyItem.setRank(1L);
        return armyItem;
    }

    private ArmyItem getArmyById(List<ArmyItem> armyItems, String id) {
        // A linear search that returns the first army with an equal id, or null when none matches.
        for (ArmyItem item : armyItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private void updateEnemyText(ArmyItem item) {
        // A null item leaves every panel view unchanged.
        if (item == null) return;
        levelImage.setImageResource(ArmyManager.getImageForLevel((int) item.getLevel()));
        if (item.getCountryCode().equals("PIRATE")) {
            tvUnitCountry.setImageResource(R.drawable.pirate_small);
        } else {
            // An unknown country code leaves the previous flag image in place.
            CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(item.getCountryCode());
            if (countryDescriptor != null) {
                tvUnitCountry.setImageResource(countryDescriptor.getFlag());
            }
        }
        rankImage.setImageResource(ArmyManager.getImageForArmyRank((int) item.getAggressiveRank()));
        tvUnitLabel.setText(item.getName());
        tvUnitRank.setText("#" + item.getRank());
        tvUnitLevel.setText(this.getString(R.string.level) + " " + item.getLevel());
        // The player's own clan is shown in red, another clan in white with its name passed
        // through GeneralUtils.concatName with a limit of 12, and no clan hides the label. In both
        // visible cases the label blinks twice.
        if (ArmyManager.isMemberOfMyClan(item)) {
            tvClanMember.setVisibility(View.VISIBLE);
            tvClanMember.setText("Your Clan member!");
            tvClanMember.setTextColor(Color.RED);
            AnimationTool.blink(tvClanMember, 300, 2);
        } else if(item.getClanId() !=null){
            tvClanMember.setVisibility(View.VISIBLE);
            String clanName = ArmyManager.getClanNameById(item.getClanId());
            tvClanMember.setText(String.format("%s clan member", GeneralUtils.concatName(clanName, 12)));
            tvClanMember.setTextColor(Color.WHITE);
            AnimationTool.blink(tvClanMember, 300, 2);
        } else {
            tvClanMember.setText("");
            tvClanMember.setVisibility(View.GONE);
        }
    }

    private void showAttackButton() {
        btnAction.setText(getString(R.string.attack));
        // The cost label is a fixed string: 100 for attack here and 200 for explore below.
        tvCost.setText("100");
    }

    private void showExploreButton() {
        btnAction.setText(getString(R.string.explore));
        tvCost.setText("200");
        // Unlike showEnemyText, the container is animated here with the map_action_animation_up
        // resource, and only when it was hidden.
        if (btnActionContainer.getVisibility() == View.GONE) {
            btnActionContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_action_animation_up);
            btnActionContainer.startAnimation(animation);
        }
    }

}
