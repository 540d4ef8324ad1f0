/*
 * Shows a two-tab screen where the player hires captains with crystals and spends shared XP to
 * promote them, and views medals. onCreate builds both panels once: populateItems inflates one row
 * per entry in CaptainsManager's captain information, tags it with that entry and gives it its
 * index as view id. Every hire or XP spend changes the shared ArmyManager.army state, saves it
 * locally, then calls refreshItems, which finds each row again by id and reruns toggleViews.
 * toggleViews is the single place that decides a row's look from army.getCaptains() and the XP
 * bands in CaptainsManager.captainProgress.
 */
package com.brivofen.gota;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CaptainsManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.ProfileManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.CaptainInformation;
import com.brivofen.gota.vo.client.CaptainProgress;
import com.brivofen.gota.vo.server.ArmyProfile;
import com.brivofen.gota.vo.server.Captain;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.List;

public class CaptainsActivity extends AppCompatActivity {
    /**
     * Number of captain rows inflated by the last populateItems call; refreshItems walks view ids
     * 0 up to this value, so it must match the rows actually in captainsItemsContainer.
     */
    private static int unitsCounter;
    private LinearLayout captainsItemsContainer;
    /**
     * Tab indexes that showView maps to the captains and medals containers; they follow the order
     * in which initTabs adds the tabs.
     */
    public static int CAPTAINS_POSITION = 0;
    public static int MEDALS_POSITION = 1;
    public static long serverTime;
    public static final int REFRESH_MILISECONDS = 10000;
    /**
     * Scavengers Captain bonus per level: level 3 shows "up to" 3 × 200000 = 600000.
     */
    public static final int SCAVENGER_LEVEL_STEP = 200000;
    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";
    /**
     * Hire button text for a captain that cannot be hired yet; the hire click handler compares
     * against this exact string to ignore the click.
     */
    public static final String COMING_SOON = "Coming soon...";
    public static final String NONE = "None";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewFlipper viewFlipper;
    private Activity visualHomeBaseActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Handler handler;
    private Handler countDownHandler;
    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    private String showFragments = null;
    public int timePassedInScreen = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captains);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
        initUI();
        // initUI runs first because it fills the captain rows and XP labels that the tab chosen
        // here makes visible.
        initTabs(0);

        // Marks the captains screen as reached and saves that tutorial flag locally on every
        // opening.
        TutorialManager.setTutorialValue("CAPTAINS_UNLOCKED", true);
        TutorialManager.saveOnLocal(this);
    }

    private void initTabs(int showTabIndex) {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Captains"));
        tabLayout.addTab(tabLayout.newTab().setText("Medals"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showView(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first tab added is already selected, and selecting it again only fires
        // onTabReselected, which does nothing here, so showView is also called directly to set the
        // containers' visibility.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(showTabIndex);
        selectedTab.select();
        showView(showTabIndex);
    }

    /**
     * Hides both containers, then shows the one matching the index; any index other than the two
     * tab positions leaves both hidden.
     */
    private void showView(int showTabIndex) {
        LinearLayout captainContainer = findViewById(R.id.captainsContainer);
        LinearLayout medalsContainer = findViewById(R.id.medalsContainer);

        captainContainer.setVisibility(View.GONE);
        medalsContainer.setVisibility(View.GONE);

        if (showTabIndex == CAPTAINS_POSITION) {
            captainContainer.setVisibility(View.VISIBLE);
        } else if (showTabIndex == MEDALS_POSITION) {
            medalsContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        initCaptains();
        initMedals();

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptainsActivity.this.onBackPressed();
            }
        });
    }

    private void initCaptains() {
        TextView tvAvailableXp = findViewById(R.id.tvCaptainsAvailableXp);
        refreshXp(tvAvailableXp);

        populateItems(this);
    }

    /**
     * Wraps the army's properties as the awards of a fresh ArmyProfile so
     * ProfileManager.handleAwards can draw them into this activity's root view.
     */
    private void initMedals() {
        TextView tvAvailableXp = findViewById(R.id.tvAvailableXp);
        refreshXp(tvAvailableXp);

        ArmyProfile armyProfile = new ArmyProfile();
        armyProfile.setAwards(ArmyManager.army.getProperties());
        ProfileManager.handleAwards(this, findViewById(android.R.id.content).getRootView(), armyProfile);
    }


    /**
     * Null or empty values show "None" in red; any other value is shown in white.
     */
    private void updateCommanderSquadModuleValue(TextView commanderSquadModuleValue, String value) {
        if (value != null && !value.isEmpty()) {
            commanderSquadModuleValue.setText(value);
            commanderSquadModuleValue.setTextColor(getResources().getColor(R.color.white));
        } else {
            commanderSquadModuleValue.setText(NONE);
            commanderSquadModuleValue.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void populateItems(Activity activity) {
        captainsItemsContainer = findViewById(R.id.captainsItemsContainer);
        // Ids restart at 0 on each call, so ids and counter stay in step with the rows added
        // below.
        unitsCounter = 0;
        for (CaptainInformation captainInformation : CaptainsManager.getInstance().captainsInformation.values()) {
            // inflate a captain item, its id is its index for refreshItems()
            View captainItemView = activity.getLayoutInflater().inflate(R.layout.captain_item_content, null);
            captainItemView.setId(unitsCounter++);

            TextView captainName = captainItemView.findViewById(R.id.captainName);
            captainName.setText(captainInformation.getName());

            // captainInfo
            TextView captainInfo = captainItemView.findViewById(R.id.captainInfo);
            captainInfo.setText(captainInformation.getDescription());

            // captain image - sprite
            ImageView captainImage = captainItemView.findViewById(R.id.ivCaptainImage);
            captainImage.setImageResource(ImageUtils.getImageByName(captainInformation.getName()));

            // Full description
            final LinearLayout captainNameContainer = captainItemView.findViewById(R.id.captainNameContainer);
            captainNameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleTooltip tooltip = new SimpleTooltip.Builder(CaptainsActivity.this)
                            .anchorView(captainNameContainer)
                            .text(captainInformation.getFullDescription())
                            .gravity(Gravity.BOTTOM)
                            .animated(false)
                            .transparentOverlay(false)
                            .build();

                    tooltip.show();
                }
            });

            // price texts
            TextView tvGoldPrice = captainItemView.findViewById(R.id.tvCrystals);
            tvGoldPrice.setText(DateUtils.getCommaSeperatedNumber(captainInformation.getCrystals()));

            // to check if purchases should be red or white
            tvGoldPrice.setTextColor(captainInformation.getCrystals() > ArmyManager.army.getBlackCoins() ? activity.getResources().getColor(R.color.red) : activity.getResources().getColor(R.color.white));

            // cost and progress containers
            LinearLayout costContainer = captainItemView.findViewById(R.id.costContainer);
            LinearLayout progressContainer = captainItemView.findViewById(R.id.progressContainer);

            // buttons
            Button hireButton = captainItemView.findViewById(R.id.btnHire);
            Button useXpButton = captainItemView.findViewById(R.id.btnUseXp);

            toggleViews(captainInformation, captainItemView, hireButton, useXpButton, costContainer, captainImage, progressContainer);
            setClickListener(activity, captainItemView, hireButton, useXpButton);

            // The tag is how both click handlers and refreshItems get back this row's
            // CaptainInformation.
            captainItemView.setTag(captainInformation);
            captainsItemsContainer.addView(captainItemView);
        }
    }

    /**
     * Static so it depends only on its arguments and the shared army and captain managers; it can
     * be rerun on an existing row to bring it up to date.
     */
    private static void toggleViews(CaptainInformation captainInformation, View captainItemView, Button hireButton, Button useXpButton, LinearLayout costContainer, ImageView captainImage, LinearLayout progressContainer) {
        boolean captainHired = false;
        Captain captainImHiring = null;

        // A captain counts as hired when its name appears in the army's captains; the loop does
        // not break, so with duplicate names the last match is used.
        if (ArmyManager.army.getCaptains() != null) {
            for (Captain captain : ArmyManager.army.getCaptains()) {
                if (captain.getName().equals(captainInformation.getName())) {
                    captainHired = true;
                    captainImHiring = captain;
                }
            }
        }

        // toggle by if captain is hired
        if (captainHired) {
            hireButton.setVisibility(View.GONE);
            useXpButton.setVisibility(View.VISIBLE);
            costContainer.setVisibility(View.INVISIBLE);
            captainImage.setAlpha(0.8f);
            progressContainer.setVisibility(View.VISIBLE);
            int totalXp = EventsManager.calculateTotalXp();

            // Once used XP reaches the total earned, the spend button is hidden even though the
            // progress bar stays.
            if (ArmyManager.army.getUsedXp() >= totalXp) {
                useXpButton.setVisibility(View.INVISIBLE);
            }

            TextView tvBonus = captainItemView.findViewById(R.id.tvBonus);
            TextView tvProgressStart = captainItemView.findViewById(R.id.tvProgressStart);
            TextView tvProgressEnd = captainItemView.findViewById(R.id.tvProgressEnd);
            TextView tvProgressValue = captainItemView.findViewById(R.id.tvProgressValue);
            ImageView ivCaptainBadge = captainItemView.findViewById(R.id.ivCaptainBadge);
            ProgressBar captainProgressBar = captainItemView.findViewById(R.id.progress);
            List<CaptainProgress> captainProgressList = CaptainsManager.getInstance().captainProgress.get(captainInformation.getName());

            // Picks the first band whose range holds the captain's XP, min inclusive and max
            // exclusive; if none matches, the labels and progress bar keep whatever they showed
            // before.
            for (CaptainProgress captainProgress : captainProgressList) {
                if (captainImHiring.getXp() >= captainProgress.getMin() && captainImHiring.getXp() < captainProgress.getMax()) {
                    // For this captain the band's percentage value is used as a level: level 2
                    // shows "Level 2 (up to 400000)", progress labels 2 and 3, and from level 5
                    // the row shows MAX.
                    if (captainInformation.getName().equals("Scavengers Captain")) {
                        tvBonus.setText(String.format("Level %s (up to %s)", captainProgress.getPrecentage(), DateUtils.getCommaSeperatedNumber(SCAVENGER_LEVEL_STEP * captainProgress.getPrecentage())));
                        tvProgressStart.setText(String.format("%s", captainProgress.getPrecentage()));
                        tvProgressEnd.setText(String.format("%s", captainProgress.getPrecentage() + 1));
                        tvProgressValue.setText(String.format("%s/%s", captainImHiring.getXp(), captainProgress.getMax()));
                        ivCaptainBadge.setVisibility(View.INVISIBLE);

                        if (captainProgress.getPrecentage() >= 5) {
                            useXpButton.setVisibility(View.INVISIBLE);
                            captainProgressBar.setVisibility(View.INVISIBLE);
                            tvProgressStart.setVisibility(View.INVISIBLE);
                            tvProgressEnd.setVisibility(View.INVISIBLE);
                            tvProgressValue.setVisibility(View.VISIBLE);
                            tvProgressValue.setText("MAX");
                        }
                    } else {
                        // Other captains show a percentage bonus and step by 2 points: a band at
                        // 10% shows "10% attack bonus", labels 10% and 12%, and badge index 10 / 2
                        // = 5; from 50% the row shows MAX.
                        tvBonus.setText(String.format("%s%% attack bonus", captainProgress.getPrecentage()));
                        tvProgressStart.setText(String.format("%s%%", captainProgress.getPrecentage()));
                        tvProgressEnd.setText(String.format("%s%%", captainProgress.getPrecentage() + 2));
                        tvProgressValue.setText(String.format("%s/%s", captainImHiring.getXp(), captainProgress.getMax()));
                        ivCaptainBadge.setVisibility(View.VISIBLE);
                        ivCaptainBadge.setImageResource(CaptainsManager.getCaptainBadge(captainImHiring.getName(), captainProgress.getPrecentage() / 2));

                        if (captainProgress.getPrecentage() >= 50) {
                            useXpButton.setVisibility(View.INVISIBLE);
                            captainProgressBar.setVisibility(View.INVISIBLE);
                            tvProgressStart.setVisibility(View.INVISIBLE);
                            tvProgressEnd.setVisibility(View.INVISIBLE);
                            tvProgressValue.setVisibility(View.VISIBLE);
                            tvProgressValue.setText("MAX");
                        }
                    }
                    // The bar shows XP as a share of the band's upper bound as computed by
                    // MathUtils.getPercentage, not as progress from the band's lower bound.
                    captainProgressBar.setProgress(MathUtils.getPercentage(captainImHiring.getXp(), captainProgress.getMax()));
                    break;
                }
            }
        } else {
            hireButton.setVisibility(View.VISIBLE);
            // This captain is never hireable here: its button shows the COMING_SOON text, which
            // the hire click handler checks to do nothing.
            if (captainInformation.getName().equals("Scavengers Captain")) {
                hireButton.setText(COMING_SOON);
                hireButton.setAlpha(0.5f);
            }
            useXpButton.setVisibility(View.GONE);
            costContainer.setVisibility(View.VISIBLE);
            // Unhired captains are drawn faded at 0.3 opacity versus 0.8 for hired ones.
            captainImage.setAlpha(0.3f);
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void setClickListener(final Activity activity, final View captainItem, final Button hireButton, final Button useXpButton) {
        hireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hireButton.getText().equals(COMING_SOON)) {
                    return;
                }

                CaptainInformation captainInformation = (CaptainInformation) captainItem.getTag();

                // Not enough black coins opens the no-crystals dialog; otherwise the price is
                // deducted by hireCaptain.
                if (captainInformation.getCrystals() > ArmyManager.army.getBlackCoins()) {
                    DialogManager.showNoCrystalsDialog(CaptainsActivity.this);
                } else {
                    hireCaptain(captainInformation, false);
                }
            }
        });

        useXpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptainInformation captainInformation = (CaptainInformation) captainItem.getTag();
                int totalXp = EventsManager.calculateTotalXp();

                // Spending is blocked once used XP has reached the total earned from events.
                if (ArmyManager.army.getUsedXp() >= totalXp) {
                    Toast.makeText(activity, "Not enough XP", Toast.LENGTH_LONG).show();
                    return;
                }

                Captain captainImHiring = null;
                for (Captain captain : ArmyManager.army.getCaptains()) {
                    if (captain.getName().equals(captainInformation.getName())) {
                        captainImHiring = captain;
                    }
                }

                if (captainImHiring == null) {
                    return;
                }

                // Level or percentage is read from the band that holds the XP before the 5 points
                // below are added, and whichever one does not apply stays -1.
                List<CaptainProgress> captainProgressList = CaptainsManager.getInstance().captainProgress.get(captainInformation.getName());
                int level = -1;
                int percentage = -1;
                for (CaptainProgress captainProgress : captainProgressList) {
                    if (captainImHiring.getXp() >= captainProgress.getMin() && captainImHiring.getXp() < captainProgress.getMax()) {
                        if (!captainInformation.getName().equals("Scavengers Captain")) {
                            percentage = captainProgress.getPrecentage();
                        } else {
                            level = captainProgress.getPrecentage();
                        }
                        break;
                    }
                }

                // Each click moves 5 XP: the captain gains 5 and the army's used XP grows by 5, so
                // available XP drops by 5.
                captainImHiring.setXp(captainImHiring.getXp() + 5);
                captainImHiring.setLevel(level);
                captainImHiring.setPrecentage(percentage);

                // The promote tutorial step is marked done only once, when the captain is above
                // the starting 2% bonus and the army is at level 8 or higher.
                if (percentage > 1 && !TutorialManager.getTutorialValue("HIRE_AND_PROMOTE_CAPTAIN") && ArmyManager.army.getLevel() >= 8) {
                    TutorialManager.setTutorialValue("HIRE_AND_PROMOTE_CAPTAIN", true);
                    TutorialManager.saveOnLocal(activity);
                }

                ArmyManager.army.setUsedXp(ArmyManager.army.getUsedXp() + 5);
                ArmyManager.saveArmyOnLocal(activity);
                Toast.makeText(activity, "XP awarded to captain", Toast.LENGTH_LONG).show();
                refreshItems();
            }
        });
    }

    /**
     * The flag true skips the crystal deduction and false charges the price; the click handler
     * always passes false after checking the player can pay.
     */
    private void hireCaptain(CaptainInformation captainInformation, boolean toggleVisibility) {
        // Creates the captains list on first hire so the add below has a list to add to.
        if (ArmyManager.army.getCaptains() == null) {
            ArmyManager.army.setCaptains(new ArrayList<Captain>());
        }

        if (!toggleVisibility) {
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - captainInformation.getCrystals());
        }

        int level = -1;
        int percentage = -1;

        // New captains start at 0 XP with level 1 for Scavengers Captain and 2% bonus for the
        // rest, the unused field set to -1.
        if (captainInformation.getName().equals("Scavengers Captain")) {
            level = 1;
        } else {
            percentage = 2;
        }

        ArmyManager.army.getCaptains().add(new Captain(captainInformation.getName(), 0, percentage, level));
        ArmyManager.saveArmyOnLocal(this);
        // Event name is the captain name in lower case with whitespace turned to underscores, e.g.
        // "Scavengers Captain" becomes "scavengers_captain".
        AppsFlyerManager.logEvent(this, captainInformation.getName().toLowerCase().replaceAll("\\s", "_"));
        Toast.makeText(this, "Captain hired successfully!", Toast.LENGTH_LONG).show();
        refreshItems();
    }

    private void refreshItems() {
        TextView tvCaptainsAvailableXp = findViewById(R.id.tvCaptainsAvailableXp);
        refreshXp(tvCaptainsAvailableXp);

        TextView tvAvailableXp = findViewById(R.id.tvAvailableXp);
        refreshXp(tvAvailableXp);

        // Relies on populateItems having given rows ids 0 to unitsCounter − 1 and tagged each with
        // its CaptainInformation.
        for (int i = 0; i < unitsCounter; i++) {
            View unitItem = captainsItemsContainer.findViewById(i);
            CaptainInformation captainInformation = (CaptainInformation) unitItem.getTag();
            LinearLayout costContainer = unitItem.findViewById(R.id.costContainer);
            LinearLayout progressContainer = unitItem.findViewById(R.id.progressContainer);

            // buttons
            Button hireButton = unitItem.findViewById(R.id.btnHire);
            Button useXpButton = unitItem.findViewById(R.id.btnUseXp);
            ImageView captainImage = unitItem.findViewById(R.id.ivCaptainImage);

            toggleViews(captainInformation, unitItem, hireButton, useXpButton, costContainer, captainImage, progressContainer);
        }

    }

    /**
     * Available XP is the total earned minus what captains used, with the available part in bold:
     * total 120 and used 45 show "Available XP: 75/120".
     */
    private void refreshXp(TextView tvAvailableXp) {
        int totalXp = EventsManager.calculateTotalXp();
        int availableXp = totalXp - ArmyManager.army.getUsedXp();
        tvAvailableXp.setText(Html.fromHtml(String.format("Available XP: <b>%s</b>/%s", availableXp, totalXp), Html.FROM_HTML_MODE_LEGACY));
    }
}
