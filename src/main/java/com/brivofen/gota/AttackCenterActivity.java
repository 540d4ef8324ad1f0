/*
 * Builds the attack screen: the army's aggressive-rank progress, one card per attack descriptor
 * from ArmyManager, the daily attack allowance and a shortcut to an on-target attack, with taps
 * routed either to the attack dialog or to WorldMapAttackActivity. onCreate picks one of two
 * guided overlays from the FIRST_ATTACK_SEQUENCE extra, then calls updateUI before
 * populateAttackDescriptors, and both read static state held in ArmyManager, OnTargetManager,
 * TutorialManager and LocalStorageManager. The allowance loaded in updateUI decides whether cards
 * respond: with none left the list is dimmed, action buttons are hidden and card listeners
 * cleared, and a rewarded video can refill the count and rebuild the screen. onResume runs
 * updateUI again so the header and allowance follow changes made on other screens.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.AttackCenterItemsAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.Date;
import java.util.Map;

public class AttackCenterActivity extends AppCompatActivity {

    public static final String ATTACK_CENTER = "ATTACK_CENTER";
    /**
     * Intent extra key read in onCreate; when true the first-attack sequence runs instead of the
     * informational tutorial, and a missing extra counts as false.
     */
    public static final String FIRST_ATTACK_SEQUENCE = "FIRST_ATTACK_SEQUENCE";
    public ListView attackCenterListView = null;
    /**
     * Next view id to hand out while building cards; it is reset to zero at the start of every
     * populateAttackDescriptors, and skipped descriptors consume no id, so the first card shown
     * always gets id 0.
     */
    private int attackDescriptorsCounter;
    private AttackCenterItemsAdapter attackCenterItemsAdapter = null;
    private LayoutInflater inflater;
    private DialogCallBack dialogCallBack;
    private LinearLayout helpBtn;
    /**
     * Allowance copy loaded in updateUI and replaced by the refill callback, clamped to 0 when the
     * stored value is negative; populateAttackDescriptors reads it, which is why onCreate calls
     * updateUI first.
     */
    private Integer dailyAttacksRemaining;
    private ImageView infoIcon;
    private View ivItem1Container;
    private Button btnToBattle;
    private FrameLayout btnOnTarget;
    private TextView tvOnTarget;
    public static final int DELAY_IN_TUTORIAL_SHOW = 1000;
    /**
     * Taken from the FIRST_ATTACK_SEQUENCE extra in onCreate; false when the extra is absent.
     */
    private boolean isFirstTimeBuySequences;
    /**
     * Shared by both guided sequences; whichever sequence was shown last owns its label and click
     * listener, since each one replaces them.
     */
    private Button nextTutorial;
    FrameLayout tutorialContainer;
    private FrameLayout onboardingEnabledContainer;
    private Animation step1Animation;
    private LinearLayout attackDescriptorsItemsContainer;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written as the screen field of the action log recorded when the player leaves onboarding
     * step 17 through the battle button.
     */
    private static final String SCREEN_NAME = "Attack Center";
    private int attackUnitsCounter;
    private LinearLayout attackUnitsItemsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags and hidden system UI are applied before setContentView so the layout is
        // measured without status or navigation bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(AttackCenterActivity.this);
        setContentView(R.layout.activity_attack_center);
        getSupportActionBar().hide();
        inflater = LayoutInflater.from(this);
        try {
            isFirstTimeBuySequences = getIntent().getBooleanExtra(FIRST_ATTACK_SEQUENCE, false);
            if (isFirstTimeBuySequences) {
                // The step counter is shared, so it is reset in both branches before either
                // sequence attaches its Next handler.
                tutorialStep = 0;
                handleFirstTimeAttack();
            } else {
                tutorialStep = 0;
                handleFirstTimeTutorial();
            }
            // updateUI must precede populateAttackDescriptors because it loads
            // dailyAttacksRemaining; its own enableAttacks/disableAttacks calls find no cards yet
            // and do nothing, so populateAttackDescriptors applies them again once cards exist.
            updateUI();
            populateAttackDescriptors();
            mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(AttackCenterActivity.this);
        } catch (Exception ex) {

        }
    }

    /**
     * Rebinds the header, navigation buttons and allowance from static state; it can run
     * repeatedly (onResume, after a refill) because each setOnClickListener replaces the listener
     * set by the previous call.
     */
    private void updateUI() {
        try {
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "GothamBlack.otf");
            tvTitle.setTypeface(tf);
            attackDescriptorsItemsContainer = findViewById(R.id.attackDescriptorsItemsContainer);

            TextView attacksValue = (TextView) findViewById(R.id.attacksValue);
            // Shows successful attacks over the total needed for the next aggressive rank, e.g. 12
            // successes with 20 needed shows "12/20".
            attacksValue.setText(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks() + "/" + ArmyManager.getNextAggressiveRankAttacks()));
            // The bar's maximum is fixed at 100 just below, so this value is used as a percent of
            // the way to the next aggressive rank.
            int percantage = MathUtils.getPercentage(ArmyManager.army.getTotalSuccessfullAttacks(), ArmyManager.getNextAggressiveRankAttacks());
            ImageView armyRankNow = (ImageView) findViewById(R.id.armyRankNow);
            armyRankNow.setImageResource(ArmyManager.getImageForArmyRank(null));
            TextView currentRankTv = (TextView) findViewById(R.id.currentRankTv);
            currentRankTv.setText(ArmyManager.getNameForArmyRank(ArmyManager.army.getAggressiveRank()));
            ImageView armyRankNext = (ImageView) findViewById(R.id.armyRankNext);
            // The next rank is always the current aggressive rank plus one, both for the icon here
            // and the label with "(next)" below.
            armyRankNext.setImageResource(ArmyManager.getImageForArmyRank(ArmyManager.army.getAggressiveRank() + 1));
            TextView nextRankTv = (TextView) findViewById(R.id.nextRankTv);
            nextRankTv.setText(ArmyManager.getNameForArmyRank(ArmyManager.army.getAggressiveRank() + 1) + "(next)");
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.armyRankProgress);
            progressBar.setMax(100);
            progressBar.setProgress(percantage);


            Button btnToShop = (Button) findViewById(R.id.btnBack);
            btnToShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            btnToBattle = (Button) findViewById(R.id.btnToBattle);
            btnToBattle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the global onboarding step is 17, tapping battle records a "tutorial"
                    // action for step 17 and moves the shared step to 18 before the map opens, so
                    // the step advances only through this button.
                    if (TutorialManager.onBoardingStep == 17) {
                        ActionLog actionLog = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "17");
                        ActionsLogManager.addActionLog(actionLog, AttackCenterActivity.this);
                        TutorialManager.onBoardingStep = 18;
                    }
                    Intent intent = new Intent(AttackCenterActivity.this, WorldMapAttackActivity.class);
                    startActivity(intent);
                    // Finishing here means backing out of the attack map does not return to this
                    // screen.
                    AttackCenterActivity.this.finish();
                }
            });


            btnToBattle = (Button) findViewById(R.id.btnToBattle);
            btnOnTarget = (FrameLayout) findViewById(R.id.btnOnTarget);
            tvOnTarget = (TextView) findViewById(R.id.tvOnTarget);
            // The on-target button appears only when OnTargetManager holds at least one army, and
            // its label uses the first entry; a null or empty list removes it from the layout with
            // GONE.
            if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                btnOnTarget.setVisibility(View.VISIBLE);
                ArmyItem armyToAttack = OnTargetManager.armyItems.get(0);
                // Long names are shortened for the label, e.g. "Northwind" (9 characters) becomes
                // "Northwin...".
                String armyName = fitArmyName(armyToAttack.getName());
                tvOnTarget.setText("Attack " + armyName + "\n(ON TARGET)");
            } else {
                btnOnTarget.setVisibility(View.GONE);
            }
            FrameLayout showAttackPoints = (FrameLayout) findViewById(R.id.showAttackPoints);
            showAttackPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.openPointsDialog(AttackCenterActivity.this, true);
                }
            });
            // Raised above overlapping siblings and redrawn so the points button stays tappable
            // over the rest of the header.
            showAttackPoints.bringToFront();
            showAttackPoints.invalidate();


            // Same destination as the battle button but with ATTACK_TYPE set to ON_TARGET; this
            // path leaves the onboarding step untouched.
            btnOnTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttackCenterActivity.this, WorldMapAttackActivity.class);
                    intent.putExtra("ATTACK_TYPE", "ON_TARGET");
                    startActivity(intent);
                    AttackCenterActivity.this.finish();
                }
            });

            helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
            // Restarts the informational tutorial from its first page; the label is reset because
            // step 7 of that sequence changes it to FINISH.
            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextTutorial.setText("NEXT");
                    tutorialStep = 0;
                    showTutorial();
                }
            });
            TextView tvDailyAttacksRemaining = (TextView) findViewById(R.id.tvDailyAttacksRemaining);
            TextView tvDailyAttacksRemainingValue = (TextView) findViewById(R.id.tvDailyAttacksRemainingValue);
            Button btnWatchToRefill = (Button) findViewById(R.id.btnWatchToRefill);

            // The cast requires LocalStorageManager to hold an Integer under this key.
            dailyAttacksRemaining = (Integer) LocalStorageManager.getValue(LocalStorageManager.DAILY_ATTACKS_REMAINING);
            // Zero or less is clamped to 0, shows the refill button instead of the counter and
            // disables cards; any positive count does the opposite.
            if (dailyAttacksRemaining <= 0) {
                dailyAttacksRemaining = 0;
                tvDailyAttacksRemaining.setText("No daily attacks remaining!");
                tvDailyAttacksRemainingValue.setVisibility(View.GONE);
                btnWatchToRefill.setVisibility(View.VISIBLE);
                disableAttacks();
            } else {
                tvDailyAttacksRemaining.setText("Daily attacks remaining: ");
                tvDailyAttacksRemainingValue.setVisibility(View.VISIBLE);
                btnWatchToRefill.setVisibility(View.GONE);
                enableAttacks();
            }
            btnWatchToRefill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the rewarded callback acts: it replaces (does not add to) the stored
                    // allowance with the remote-config refill amount, persists it, logs an
                    // AppsFlyer event and rebuilds the screen; the other ad events are ignored.
                    AdmobManager.showRewardedVideoAd(AttackCenterActivity.this, new RewardCallBack() {
                        @Override
                        public void rewarded(RewardItem rewardItem) {
                            long amountOfDailyAttacks = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.DAILY_ATTACKS_REMAINING_REFILL);
                            LocalStorageManager.setValue(LocalStorageManager.DAILY_ATTACKS_REMAINING, (int) amountOfDailyAttacks);
                            LocalStorageManager.saveNumbersStorageOnLocal(AttackCenterActivity.this);
                            // Math.toIntExact throws ArithmeticException for a value outside the
                            // int range.
                            dailyAttacksRemaining = Math.toIntExact(amountOfDailyAttacks);
                            AppsFlyerManager.logEvent(AttackCenterActivity.this, "rv_refill_attacks");
                            // updateUI reloads the allowance and re-enables the list, then
                            // populateAttackDescriptors rebuilds every card with listeners
                            // attached under the new count.
                            updateUI();
                            populateAttackDescriptors();
                        }

                        @Override
                        public void adClosed() {

                        }

                        @Override
                        public void adFailedToLoad() {

                        }

                        @Override
                        public void adNotLoaded() {

                        }

                        @Override
                        public void adLoaded() {

                        }
                    });
                }
            });
            // Set after the branch so the text reflects the clamped value.
            tvDailyAttacksRemainingValue.setText(String.valueOf(dailyAttacksRemaining));
            helpBtn.bringToFront();
            helpBtn.invalidate();
        } catch (Exception ex) {
        }
    }

    /**
     * Restores full opacity and, for each card found by id, shows its action button and reattaches
     * the card listener that disableAttacks removed.
     */
    private void enableAttacks() {
        attackDescriptorsItemsContainer.setAlpha(1);
        if (attackDescriptorsItemsContainer.getChildCount() > 0) {
            // Walks ids 0 up to attackDescriptors.size() - 2, e.g. ids 0 to 4 with six
            // descriptors; an id with no matching child returns null and is passed over.
            for (int i = 0; i < ArmyManager.attackDescriptors.size() - 1; i++) {
                View item = attackDescriptorsItemsContainer.findViewById(i);
                if (item != null) {
                    Button btn = (Button) item.findViewById(R.id.btnAction);
                    btn.setVisibility(View.VISIBLE);
                    setClickListener(item);
                }
            }
        }
    }

    /**
     * Dims the list to half opacity, hides each card's action button with INVISIBLE so the layout
     * keeps its space, and clears the card click listener; the button's own listener stays but
     * cannot be tapped while hidden.
     */
    private void disableAttacks() {
        attackDescriptorsItemsContainer.setAlpha((float) 0.5);
        if (attackDescriptorsItemsContainer.getChildCount() > 0) {
            for (int i = 0; i < ArmyManager.attackDescriptors.size() - 1; i++) {
                View item = attackDescriptorsItemsContainer.findViewById(i);
                if (item != null) {
                    Button btn = (Button) item.findViewById(R.id.btnAction);
                    btn.setVisibility(View.INVISIBLE);
                    item.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Keeps names of eight characters or fewer unchanged; longer ones are cut to their first eight
     * characters plus "...".
     */
    private String fitArmyName(String name) {
        if (name.length() > 8) {
            return name.substring(0, 8) + "...";
        }
        return name;
    }

    /**
     * Rebuilds every card from ArmyManager.attackDescriptors, binding image, texts, up to three
     * unit-category icons, costs and the action button, then applies the enabled or disabled state
     * for the current allowance.
     */
    private void populateAttackDescriptors() {
        attackDescriptorsCounter = 0;
        attackDescriptorsItemsContainer = findViewById(R.id.attackDescriptorsItemsContainer);
        // Clearing first lets the method run again after a refill without duplicating cards.
        attackDescriptorsItemsContainer.removeAllViews();
        for (AttackDescriptor attackDescriptor : ArmyManager.attackDescriptors) {
            if (attackDescriptor == null) {
                continue;
            }
            // Descriptors with type 1000 or higher never get a card on this screen.
            if (attackDescriptor.getType() >= 1000) {
                continue;
            }
            final View item = inflater.inflate(R.layout.attack_descriptor_item_content, null);
            // sequential ids let enableAttacks/disableAttacks look items up by index
            item.setId(attackDescriptorsCounter);
            attackDescriptorsCounter++;
            ImageView iv = (ImageView) item.findViewById(R.id.imageView);
            iv.setImageResource(attackDescriptor.getImage());

            View enabledContainer = item.findViewById(R.id.enabledContainer);
            // The enabled container is hidden on every card this screen builds.
            enabledContainer.setVisibility(View.INVISIBLE);


            String itemTitle = String.valueOf(attackDescriptor.getTitle());
            TextView tvTitle = (TextView) item.findViewById(R.id.productionName);
            tvTitle.setText(itemTitle);
            tvTitle.setShadowLayer(7, 0, 0, Color.BLACK);

            TextView tvDescription = (TextView) item.findViewById(R.id.attackDescription);
            tvDescription.setText(String.valueOf(attackDescriptor.getDescription()));
            tvDescription.setShadowLayer(7, 0, 0, Color.BLACK);

            TextView ownedAttacks = (TextView) item.findViewById(R.id.ownedValue);
            Button btnAction = (Button) item.findViewById(R.id.btnAction);
            ownedAttacks.setVisibility(View.INVISIBLE);


            // Only the first three categories get an icon slot; further categories are counted but
            // not shown, and unused slots keep the visibility set in the item layout.
            int unitCount = 0;
            ImageView uc1 = (ImageView) item.findViewById(R.id.unitCategoryIv1);
            ImageView uc2 = (ImageView) item.findViewById(R.id.unitCategoryIv2);
            ImageView uc3 = (ImageView) item.findViewById(R.id.unitCategoryIv3);

            for (Army.UnitCategory unitCategory : attackDescriptor.getCategories()) {
                if (unitCount == 0) {
                    uc1.setVisibility(View.VISIBLE);
                    uc1.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(this, unitCategory));
                } else if (unitCount == 1) {
                    uc2.setVisibility(View.VISIBLE);
                    uc2.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(this, unitCategory));
                } else if (unitCount == 2) {
                    uc3.setVisibility(View.VISIBLE);
                    uc3.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(this, unitCategory));
                }
                unitCount++;
            }
            TextView tvCostValue = (TextView) item.findViewById(R.id.costValue);
            tvCostValue.setShadowLayer(7, 0, 0, Color.BLACK);
            tvCostValue.setText(String.valueOf(attackDescriptor.getResourcesCost()));
            TextView tvCostResourceValue = (TextView) item.findViewById(R.id.costResourcesValue);
            tvCostResourceValue.setShadowLayer(7, 0, 0, Color.BLACK);
            tvCostResourceValue.setText(String.valueOf(attackDescriptor.getBlackCoinsCost()));
            ImageView ivResources = (ImageView) item.findViewById(R.id.ivResources);
            ImageView ivCrystal = (ImageView) item.findViewById(R.id.ivCrystal);
            ImageView ivRibon = (ImageView) item.findViewById(R.id.ivRibon);
            // The ribbon shows only when the attack costs black coins and the army is above level
            // 3.
            if (attackDescriptor.getBlackCoinsCost() > 0 && ArmyManager.army.getLevel() > 3) {
                ivRibon.setVisibility(View.VISIBLE);
            } else {
                ivRibon.setVisibility(View.GONE);
            }

            // A zero cost hides both the value and its icon with INVISIBLE, keeping the card's
            // layout unchanged.
            if (attackDescriptor.getResourcesCost() == 0) {
                tvCostValue.setVisibility(View.INVISIBLE);
                ivResources.setVisibility(View.INVISIBLE);
            }
            if (attackDescriptor.getBlackCoinsCost() == 0) {
                tvCostResourceValue.setVisibility(View.INVISIBLE);
                ivCrystal.setVisibility(View.INVISIBLE);
            }
            // Initial button state from the unit check; the enableAttacks/disableAttacks pass
            // after the loop can change it again.
            if (attackDescriptorMeetsRequrements(attackDescriptor)) {
                btnAction.setVisibility(View.VISIBLE);
            } else {
                btnAction.setVisibility(View.INVISIBLE);
            }
            // Highlights the "Steal gold" card only at army level 3 while the first-time flag is
            // set.
            if (ArmyManager.army.getLevel() == 3 && attackDescriptor.getTitle().equals("Steal gold")) {
                if (TutorialManager.isFirstTime) {
                    AnimationTool.blink(item, 500, 5);
                }
            }

            // The action button opens the dialog for its own card; the card body gets a listener
            // only while attacks remain.
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickLogic(item);
                }
            });
            if (dailyAttacksRemaining > 0) {
                setClickListener(item);
            }
            // doClickLogic reads the descriptor back from this tag, so it is set before the card
            // is added and can be clicked.
            item.setTag(attackDescriptor);
            attackDescriptorsItemsContainer.addView(item);

        }
        // Applied after the loop because enableAttacks and disableAttacks look cards up by id and
        // need them added to the container.
        if (dailyAttacksRemaining <= 0) {
            disableAttacks();
        } else {
            enableAttacks();
        }
    }


    /**
     * Kept separate so enableAttacks can reattach the card listener after disableAttacks cleared
     * it.
     */
    private void setClickListener(final View item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickLogic(v);
            }
        });
    }

    /**
     * Reads the descriptor stored in the card's tag, records it as ArmyManager.selectedAttack for
     * the attack flow, and opens the attack dialog with all four flags false.
     */
    private void doClickLogic(View item) {
        AttackDescriptor attackDescriptor = (AttackDescriptor) item.getTag();
        ArmyManager.selectedAttack = attackDescriptor;
        DialogManager.openAttackDialog(inflater, AttackCenterActivity.this, attackDescriptor.getTitle(), attackDescriptor, dialogCallBack, false, false, false, false);
    }

    /**
     * Returns false as soon as any required unit the army has is short, e.g. 10 infantry required
     * and 8 owned; required names that getAttackUnitByName cannot find are ignored, and an empty
     * requirement map returns true.
     */
    private boolean attackDescriptorMeetsRequrements(AttackDescriptor attackDescriptor) {
        Map<String, Integer> requiredUnits = ArmyManager.getRequiredUnits(attackDescriptor.getType());
        for (Map.Entry<String, Integer> entry : requiredUnits.entrySet()) {
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName(entry.getKey());
            if (attackUnit != null) {
                if (attackUnit.getAmount() < entry.getValue()) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Attaches a handler to a ListView: each tap installs a no-op dialogCallBack, then shows an
     * explanatory alert in first-time mode or opens the attack dialog for the tapped position; a
     * null list leaves everything as it is.
     */
    private void onItemClick(ListView lv, final LayoutInflater lay) {
        if (lv == null) {
            return;
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialogCallBack = new DialogCallBack() {
                    @Override
                    public void redirect() {

                    }

                    @Override
                    public void refresh() {

                    }
                };
                if (TutorialManager.isFirstTime) {
                    AlertDialog alertDialog = new AlertDialog.Builder(AttackCenterActivity.this)
                            .setTitle("First Time Attack")
                            .setMessage("You should train more to initiate attacks. Build more units and once you finished restart the application and get into business!")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create();
                    alertDialog.show();
                } else {
                    // The tapped position indexes ArmyManager.attackDescriptors directly.
                    ArmyManager.selectedAttack = ArmyManager.attackDescriptors.get(i);
                    DialogManager.openAttackDialog(lay, AttackCenterActivity.this, ArmyManager.attackDescriptors.get(i).getTitle(), ArmyManager.attackDescriptors.get(i), dialogCallBack, false, false, false, false);
                }
            }
        });
    }

    /**
     * Page counter for the guided sequence now showing; each Next tap increments it before
     * matching, so step 1 is the page after the introductory text.
     */
    int tutorialStep = 0;

    private void handleFirstTimeAttack() {
        showFirstAttackTutorial();
    }

    /**
     * Shows the informational tutorial until finishTutorial has saved the "ENEMY" flag, after
     * which the overlay starts hidden.
     */
    private void handleFirstTimeTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        Boolean isTutorialSeen = TutorialManager.getTutorialValue("ENEMY");
        if (isTutorialSeen) {
            tutorialContainer.setVisibility(View.GONE);
        } else {
            showTutorial();
        }
    }

    /**
     * Shows the overlay with the intro text and replaces the Next listener: taps 1 to 7 change the
     * text, tap 7 also relabels the button FINISH, and tap 8 closes; Skip closes at any point.
     */
    private void showTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Attack center is the place to attack other armies around you.\n You will be able to attack other armies which is more or less in you army power.");
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("The attack screen includes 3 sections: Army rank, attack types and your attack units.");
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("Army rank is based on the number of your successful attacks. Climb up the ranks for level upgrade and for honor!");
                }
                if (tutorialStep == 3) {
                    tutorialText.setText("Tap on attack type to check the required attack units for the attack. Each attack has a defense levels to stop the attack.\n Still, there is a chance to win a battle although the enemy meets the requirements.");
                }
                if (tutorialStep == 4) {
                    tutorialText.setText("Special attacks like: sonic strike, stealth attack are unstoppable. Still, there is a chance to fail in the attack. ");
                }
                if (tutorialStep == 5) {
                    tutorialText.setText("Your units section, shows the current available attack units.");
                }
                if (tutorialStep == 6) {
                    tutorialText.setText("Once you will attack you will have to select an enemy to attack from the world map.\n Beware from aggressive armies, they can fight back and give you significant damage!");
                }
                if (tutorialStep == 7) {
                    tutorialText.setText("Attack can success or fail. Successful attack will give you XP, gold and will damage your enemy.\n Some of your units will be lost in battle, so keep building attack units accordingly.");
                    nextTutorial.setText("FINISH");
                }
                if (tutorialStep == 8) {
                    finishTutorial();
                }
            }
        });
        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });
    }

    /**
     * Hides the overlay and persists the "ENEMY" flag; both sequences end here, so finishing the
     * first-attack sequence also marks the informational tutorial as seen.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("ENEMY", true);
        TutorialManager.saveOnLocal(AttackCenterActivity.this);
    }


    /**
     * Shows the overlay with the onboarding container and grants units at once; Next tap 1 opens
     * the attack dialog, tap 2 shows the closing text, tap 3 closes the overlay and the activity.
     */
    private void showFirstAttackTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        onboardingEnabledContainer = (FrameLayout) findViewById(R.id.onboardingEnabledContainer);
        tutorialContainer.setVisibility(View.VISIBLE);
        onboardingEnabledContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Since it's your first time, I will provide you the required units to initiate a 'steal gold' attack.");
        // Runs from onCreate before populateAttackDescriptors, so the requirement checks on the
        // cards already count the granted units.
        giveUnitsToStealGold();
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Superb! You have just initiated your first attack! ");
                    // The dialog is always opened for the first entry in
                    // ArmyManager.attackDescriptors, and both dialog callbacks re-show the Next
                    // button after the delay.
                    ArmyManager.selectedAttack = ArmyManager.attackDescriptors.get(0);
                    DialogManager.openAttackDialog(inflater, AttackCenterActivity.this, ArmyManager.attackDescriptors.get(0).getTitle(), ArmyManager.attackDescriptors.get(0), new DialogCallBack() {
                        @Override
                        public void refresh() {
                            delayNextVisibility();
                        }

                        @Override
                        public void redirect() {
                            delayNextVisibility();
                        }
                    }, true, true, false, true);
                    // Next is hidden and re-shown after a second, so a quick second tap cannot
                    // advance the sequence before that second has passed.
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("Continue attacking to be promoted to the next army rank.");
                    nextTutorial.setText("FINISH");
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                }
                if (tutorialStep == 3) {
                    onboardingEnabledContainer.setVisibility(View.GONE);
                    finishTutorial();
                    // Closes this screen right after the flag is saved, returning to the previous
                    // activity.
                    finish();
                }
            }
        });

        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        // Skip stays hidden, so this sequence can only be left through its Next steps.
        skipTutorial.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds 20 to each of two named attack units and persists the army; both units must exist,
     * since the results are used without a null check.
     */
    private void giveUnitsToStealGold() {
        AttackUnit attackUnit = ArmyManager.getAttackUnitByName("Infantry platoon");
        attackUnit.setAmount(attackUnit.getAmount() + 20);
        AttackUnit attackUnit2 = ArmyManager.getAttackUnitByName("Special reconnaissance team");
        attackUnit2.setAmount(attackUnit2.getAmount() + 20);
        ArmyManager.saveArmyOnLocal(AttackCenterActivity.this);
    }

    private void delayNextVisibility() {
        // new Handler() uses the calling thread's looper, here the main thread, so the visibility
        // change runs on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextTutorial.setVisibility(View.VISIBLE);
            }
        }, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFirebaseAnalytics is assigned at the end of onCreate's setup, before the first
        // onResume, and updateUI then rebinds the header and allowance.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.ATTACK_CENTER);
        updateUI();
        refreshUI();

    }

    private void refreshUI() {

    }
}
