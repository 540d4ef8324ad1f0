/*
 * Displays the state of one war event between an attacker and an enemy country, and lets the
 * player donate resources to it. show() stores the event in static fields, fetches the event
 * leaderboard, and only then builds the UI through initUI(). The UI shows both flags and scores, a
 * read-only seek bar that leans toward the leading side, a countdown based on server time, and
 * donation buttons. Every field except the tutorial ones is static, so each new call to show()
 * replaces the state of the previous dialog. Each donation posts score to the event and redraws
 * the UI, and a daily donation counter is persisted in LocalStorageManager and can be refilled
 * through a rewarded ad.
 */
package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.WarLogActivity;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.CountryItem;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.EventScore;
import com.brivofen.gota.vo.server.ServerInfo;
import com.brivofen.gota.vo.server.War;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WarDialog {

    /**
     * Status texts chosen in showActiveWarUI(). TIE is used when the two scores are equal, and the
     * other two are picked from the sign of the score difference and from which side the player
     * belongs to.
     */
    public static final String WE_ARE_LOOSING_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR = "We are loosing!";
    public static final String WE_ARE_WINING_KEEP_UP_THE_GOOD_JOB_AND_ATTACK_YOUR_ENEMY_COLONIES = "We are winning!";
    public static final String TIE_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR = "TIE";

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Activity activity;
    private static Button btnStartWar;
    private static AlertDialog dialog;
    private static CountryV2 country;
    public static final int REFRESH_MILISECONDS = 1000;
    private static Event event;
    private static List<EventScore> eventScores;
    private static AlertDialog startWarDialog;
    private static View view;
    public static final int WAR_DURATION = ArmyManager.MINUTE;
    private static String attackerCountryCode;
    private static String enemyCountryCode;
    private static String initiatorId;
    /**
     * Server clock value from getServerTime(). It stays null until that call succeeds, so the
     * countdown never starts without it.
     */
    private static Long serverTime;
    private Handler handler;
    /**
     * Handler that drives the countdown loop. startEventEndCountDown() replaces it each time, so
     * only one reschedule chain is alive.
     */
    private static Handler eventEndCountDownHandler;
    private static TextView tvTime;
    private static LinearLayout timeContainer;
    static War activeWar = null;
    private static ImageView ivYourCountry;
    private static TextView tvYourCountryName;
    private static TextView tvYourCountryScore;
    private static ImageView ivEnemyFlag;
    private static ImageView ivEnemy;
    private static TextView tvEnemyName;
    private static TextView tvEnemyScore;
    private static FrameLayout noActiveWarContent;
    private static LinearLayout activeWarContent;
    private static Button btnShowGlobalNews;
    /**
     * Last value read from the persisted daily donation counter; showActiveWarUI() clamps it to 0
     * for display.
     */
    private static Integer dailyDonationsRemaining;
    private Button nextTutorial;
    private static Button btnSetCountryOnTarget;

    private static Button btnDonateGold;
    private static Button btnDonateGoldCountry;
    private static Button btnDonateCrystals;
    private static Button btnDonateCrystalsCountry;

    /**
     * Set by show(). When false, the army-side contributor view is forced and both donate
     * containers are hidden, whatever the player's rank.
     */
    private static boolean enableDonation;

    /**
     * Time added on top of serverTime since the countdown started, advanced by ArmyManager.SECOND
     * per tick. This avoids refetching the server clock every second.
     */
    private static int timePassedInScreen=0;

    /**
     * Countdown tick. Remaining time is start + duration - (serverTime + timePassedInScreen). For
     * example, with 3 seconds left it shows 3, 2 and 1 second on successive ticks, then shows "War
     * ended..." and stops rescheduling.
     */
    private static Runnable startEventCountDownRunner = new Runnable() {
        @Override
        public void run() {

            // Once the dialog is no longer showing, the chain ends because no new post is made.
            // Reopening the dialog starts a fresh chain.
            if(activity!=null && dialog.isShowing()) {
                timeContainer.setVisibility(View.VISIBLE);
                // Remaining time of exactly zero still takes the formatting branch. Only a
                // negative value ends the loop.
                if (event.getStartTime() + event.getDuration() - (serverTime + timePassedInScreen) < 0) {
                    tvTime.setText("War ended...");
                    return;
                } else {
                    tvTime.setText(DateUtils.getBuildTimeString(event.getStartTime() + event.getDuration() - (serverTime + timePassedInScreen)));
                }
                // The counter is advanced before the next post, so each tick reads one SECOND more
                // than the tick before it.
                timePassedInScreen = timePassedInScreen + ArmyManager.SECOND;
                eventEndCountDownHandler.postDelayed(startEventCountDownRunner, ArmyManager.SECOND);
            }
        }
    };
    public static final int REFRESH_HQ_MILISECONDS = 1000;
    FrameLayout tutorialContainer;
    int tutorialStep = 0;

    /**
     * Entry point. It caches the event, its country codes and the donation flag in static fields,
     * then shows a loading state until getEventLeaders returns. initUI() needs eventScores, so it
     * runs only from the success callback. On failure the loading view stays up and only a toast
     * is shown. generalDialogCallBack.onOk() fires when the dialog is closed, if a callback was
     * given.
     */
    public static void show(final Activity activity, final Event event, boolean enableDonation, final GeneralDialogCallBack generalDialogCallBack) {
        try {
            mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(activity);

            WarDialog.activity = activity;
            WarDialog.event = event;
            WarDialog.enableDonation = enableDonation;
            // The properties map must hold string values under these three keys, or the casts fail
            // inside the try block and the dialog is not shown.
            attackerCountryCode = (String) event.getProperties().get("attackerCountryCode");
            enemyCountryCode = (String) event.getProperties().get("enemyCountryCode");
            initiatorId = (String) event.getProperties().get("initiatorId");
            view = LayoutInflater.from(activity).inflate(R.layout.dialog_war, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            dialog = builder.create();

            final LinearLayout infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
            final FrameLayout loadingContainer = (FrameLayout) view.findViewById(R.id.loadingContainer);

            infoContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            RemoteService.getInstance().getEventsServiceApi().getEventLeaders(ArmyManager.army.getAccessToken(), event.getId(), new Callback<List<EventScore>>() {
                @Override
                public void success(List<EventScore> eventScores, Response response) {
                    WarDialog.eventScores = eventScores;
                    // Runs on the Retrofit callback, after eventScores is assigned, because
                    // showActiveWarUI() inside initUI() reads the scores.
                    initUI(activity, view, dialog);
                    infoContainer.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(activity, "Get war score failed. Try again later...", Toast.LENGTH_LONG).show();
                    Log.i("EVENTS", "get war score failed! " + error.getMessage());

                }
            });

            DialogsUtils.setCommonDialogBehaviour(dialog, view, true, new CloseDialogCallBack() {
                @Override
                public void onClosed() {
                    if (generalDialogCallBack != null) {
                        generalDialogCallBack.onOk();
                    }
                }
            });

            // The dialog is shown right away with the loading container. The leaderboard callback
            // later swaps in the info container.
            dialog.show();

        } catch (Exception e) {
            System.out.println("Error in war dialog");
            Log.e("ERROR-Skipping", "Error in war dialog", e);
        }

    }

    /**
     * The order matters. The content containers and time views must be found before
     * showActiveWarUI() and the countdown touch them. The enemy flag tag is set here before
     * initListeners() wires the on-target button that reads it. Server time, country and country
     * list are fetched asynchronously and fill in later.
     */
    private static void initUI(final Activity activity, final View view, final AlertDialog dialog) {

        noActiveWarContent = (FrameLayout) view.findViewById(R.id.noActiveWarContent);
        noActiveWarContent.setVisibility(View.VISIBLE);
        activeWarContent = (LinearLayout) view.findViewById(R.id.activeWarContent);
        activeWarContent.setVisibility(View.GONE);


        tvTime = (TextView) view.findViewById(R.id.tvTime);
        timeContainer = (LinearLayout) view.findViewById(R.id.timeContainer);
        // INVISIBLE, not GONE, keeps the layout space until the first countdown tick makes the
        // container visible.
        timeContainer.setVisibility(View.INVISIBLE);
        setOnTargetCountryCode(view);

        getServerTime();
        showActiveWarUI();
        toggleLeadershipOrArmyViews();
        getCountryFromServer();
        initListeners();
        getAvailableCountriesForSelection();

    }

    /**
     * Loads the player's country so the bank UI can be filled and the country donate buttons can
     * check bank balances. Until it succeeds, `country` stays null and those buttons show a "still
     * loading" toast.
     */
    private static void getCountryFromServer() {

        if(ArmyManager.army==null){
            return;
        }

        String adminCode = "ADMIN";
        if(ArmyManager.army.getAccessToken() != null)
            adminCode = ArmyManager.army.getAccessToken();
        // The call uses the player's own country code, not the attacker or enemy code of the
        // event.
        RemoteService.getInstance().getCountryServiceV2Api().getCountry(ArmyManager.army.getAccessToken(), ArmyManager.army.getCountryCode(), new Callback<CountryV2>() {
            @Override
            public void success(CountryV2 countryV2, Response response) {
                country = countryV2;
                CountriesManager.updateBankUI(country, view);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("Wars", "get country failed! " + error.getMessage());
            }
        });
    }

    private static void toggleLeadershipOrArmyViews() {

        // The country contributor (bank donation) view is shown only when the player is chief
        // commander or president and donation is enabled. Every other case gets the army
        // contributor view.
        if(!(CountriesManager.isChiefCommander(ArmyManager.army) || CountriesManager.isPresident(ArmyManager.army)) || !enableDonation){
            view.findViewById(R.id.armyContributorContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.countryContributorContainer).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.armyContributorContainer).setVisibility(View.GONE);
            view.findViewById(R.id.countryContributorContainer).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stores on the enemy flag view the code of the side opposing the player. If the player's
     * country is the event's enemy code, the player is the victim and the opponent is the
     * attacker. Otherwise the enemy code is used. The tag is what the on-target button saves.
     */
    private static void setOnTargetCountryCode(View view) {

        ivEnemyFlag = (ImageView) view.findViewById(R.id.ivEnemyFlag);

        // The comparison ignores case, unlike the exact equals checks used in showActiveWarUI()
        // and getEventScore().
        if (enemyCountryCode.equalsIgnoreCase(ArmyManager.army.getCountryCode())) {//i am the victim
            CountryDescriptor enemyCountryDescriptor = CountriesManager.getCountryByCode(attackerCountryCode);
            ivEnemyFlag.setImageResource(enemyCountryDescriptor.getFlag());
            ivEnemyFlag.setTag(attackerCountryCode);
        } else {
            CountryDescriptor enemyCountryDescriptor = CountriesManager.getCountryByCode(enemyCountryCode);
            ivEnemyFlag.setImageResource(enemyCountryDescriptor.getFlag());
            ivEnemyFlag.setTag(enemyCountryCode);
        }



    }

    /**
     * Fetches the server clock so the countdown does not depend on the device clock. The countdown
     * starts only on success, so on failure the time container stays invisible.
     */
    private static void getServerTime() {

        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {

                serverTime = serverInfo.getServerTime();
                startEventEndCountDown();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }


    /**
     * Binds all buttons on the inflated view. Each donate button checks a local threshold before
     * any server call. Army donations check the army's own gold and crystals, and country
     * donations check the fetched bank balance.
     */
    private static void initListeners() {
        final StartWarDialogCallBack startWarDialogCallBack = new StartWarDialogCallBack() {

            @Override
            public void onOk(CountryDescriptor descriptor) {
                onStartWarOk(descriptor);
            }
        };

        btnShowGlobalNews = (Button) view.findViewById(R.id.btnShowGlobalNews);
        btnShowGlobalNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WarLogActivity.class);
                intent.putExtra("showTabIndex", 1);
                activity.startActivity(intent);
            }
        });

        btnStartWar = (Button) view.findViewById(R.id.btnStartWar);
        btnStartWar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        btnDonateGold = (Button) view.findViewById(R.id.btnDonateGold);
        btnDonateGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Army gold donation needs at least 100000 gold and donates exactly that amount.
                if (ArmyManager.army.getResources() < 100000) {
                    Toast.makeText(activity, "Not enough gold", Toast.LENGTH_LONG).show();
                } else {
                    donateArmyToWar(100000, ArmyManager.ResourceType.GOLD, btnDonateGold,false);
                }
            }
        });

        btnDonateGoldCountry = (Button) view.findViewById(R.id.btnDonateGoldCountry);
        btnDonateGoldCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Country donations rely on getCountryFromServer() having completed, because the
                // bank balance and country code come from `country`.
                if (country == null) {
                    Toast.makeText(activity, "Country is still loading. Try again...", Toast.LENGTH_LONG).show();
                } else if (country.getBankGold() < 1000000) {
                    Toast.makeText(activity, "Not enough gold", Toast.LENGTH_LONG).show();
                } else {
                    donateCountryToWar(1000000, ArmyManager.ResourceType.GOLD, btnDonateGoldCountry,false);
                }
            }
        });

        btnDonateCrystals = (Button) view.findViewById(R.id.btnDonateCrystals);
        btnDonateCrystals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Army crystal donation needs at least 10 crystals, and country crystal donation
                // needs at least 100 in the bank.
                if (ArmyManager.army.getBlackCoins() < 10) {
                    Toast.makeText(activity, "Not enough crystals", Toast.LENGTH_LONG).show();
                } else {
                    donateArmyToWar(10, ArmyManager.ResourceType.CRYSTALS, btnDonateCrystals,false);
                }
            }
        });

        btnDonateCrystalsCountry = (Button) view.findViewById(R.id.btnDonateCrystalsCountry);
        btnDonateCrystalsCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (country == null) {
                    Toast.makeText(activity, "Country is still loading. Try again...", Toast.LENGTH_LONG).show();
                } else if (country.getBankCrystals()< 100) {
                    Toast.makeText(activity, "Not enough crystals", Toast.LENGTH_LONG).show();
                } else {
                    donateCountryToWar(100, ArmyManager.ResourceType.CRYSTALS, btnDonateCrystalsCountry,false);
                }
            }
        });

        btnSetCountryOnTarget = (Button) view.findViewById(R.id.btnSetCountryOnTarget);
        btnSetCountryOnTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the opponent code that setOnTargetCountryCode() stored in the flag's tag.
                OnTargetManager.setCountryCode((String) ivEnemyFlag.getTag(),activity);
                Toast.makeText(activity, "Country is on target!", Toast.LENGTH_LONG).show();
            }
        });


        // This runs after showActiveWarUI(), so these containers stay hidden when donation is
        // disabled.
        if(!enableDonation){
            view.findViewById(R.id.donateGoldContainer).setVisibility(View.GONE);
            view.findViewById(R.id.donateCrystalsContainer).setVisibility(View.GONE);
        }

    }

    /**
     * Adds score to the event first and deducts resources only after the server accepts it, so a
     * failed call leaves the local army unchanged. The button is hidden during the call to prevent
     * a second tap, and it is shown again on both success and failure. Every caller passes
     * skipResourcesReduction as false.
     */
    private static void donateArmyToWar(int donationAmount, final ArmyManager.ResourceType resourceType, final Button btnDonate, final boolean skipResourcesReduction) {

        btnDonate.setVisibility(View.INVISIBLE);
        final int amount = donationAmount;
        // Score does not scale with the amount. Gold gives 100 points and crystals give 1000
        // points.
        final int score = convertAmountToPoints(donationAmount,resourceType);
        RemoteService.getInstance().getEventsServiceApi().addEventScore(ArmyManager.army.getAccessToken(), event.getId(), score, new Callback<List<EventScore>>() {
            @Override
            public void success(List<EventScore> eventScores, Response response) {

                WarDialog.eventScores = eventScores;
                btnDonate.setVisibility(View.VISIBLE);

                if(!skipResourcesReduction) {

                    if (resourceType == ArmyManager.ResourceType.GOLD) {
                        // Deducted from the in-memory army and then saved locally. For example,
                        // 250000 gold becomes 150000 after a 100000 donation.
                        ArmyManager.army.setResources(ArmyManager.army.getResources()-amount);
                    } else if (resourceType == ArmyManager.ResourceType.CRYSTALS) {
                        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins()-amount);
                    }
                    ArmyManager.saveArmyOnLocal(activity);
                }


                // The daily counter is used up and the UI is redrawn with the new leaderboard
                // returned by addEventScore.
                updateDailyRemainingDonations();
                showActiveWarUI();

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(activity, "Donation error. Please try again!", Toast.LENGTH_LONG).show();
                btnDonate.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Two-step donation from the country bank. It first withdraws from the bank by sending a
     * negative balance change, then posts the event score. If the score call fails, the same
     * amount is added back to the bank to undo the withdrawal. A "FAIL" reply from the bank stops
     * the flow before any score is posted.
     */
    private static void donateCountryToWar(int donationAmount, final ArmyManager.ResourceType resourceType, final Button btnDonate, final boolean skipResourcesReduction) {

        btnDonate.setVisibility(View.INVISIBLE);
        final int amount = donationAmount;
        final int score = convertAmountToPoints(donationAmount,resourceType);
        // The amount is negated here, so a 1000000 gold donation is sent as -1000000 with resource
        // name "gold". Crystals are sent as "crystals".
        RemoteService.getInstance().getCountryServiceV2Api().addToCountryBankBalance("ADMIN", country.getCountryCode(),
                amount*-1, resourceType.equals(ArmyManager.ResourceType.GOLD) ? "gold" : "crystals", new Callback<String>() {
                    @Override
                    public void success(String res, Response response) {

                        if(res.equalsIgnoreCase("FAIL")){
                            Toast.makeText(activity, "Not enough resources", Toast.LENGTH_LONG).show();
                            btnDonate.setVisibility(View.VISIBLE);
                            return;
                        }


                        RemoteService.getInstance().getEventsServiceApi().addEventScore(ArmyManager.army.getAccessToken(), event.getId(), score, new Callback<List<EventScore>>() {
                            @Override
                            public void success(List<EventScore> eventScores2, Response response) {

                                WarDialog.eventScores = eventScores2;
                                btnDonate.setVisibility(View.VISIBLE);

                                updateDailyRemainingDonations();
                                showActiveWarUI();

                                // Counts successful country donations in local storage, starting
                                // from 0 when the key is missing.
                                int warDonations = LocalStorageManager.getValueOrDefault(LocalStorageManager.DONATE_TO_WAR, 0);
                                LocalStorageManager.setValue(LocalStorageManager.DONATE_TO_WAR, ++warDonations);
                                LocalStorageManager.saveNumbersStorageOnLocal(activity);

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(activity, "Donation error. Please try again!", Toast.LENGTH_LONG).show();
                                btnDonate.setVisibility(View.VISIBLE);
                                // Reverses the earlier withdrawal with the positive amount. If
                                // this restore also fails, it is only logged.
                                RemoteService.getInstance().getCountryServiceV2Api().addToCountryBankBalance("ADMIN", country.getCountryCode(),
                                        amount, resourceType.equals(ArmyManager.ResourceType.GOLD) ? "gold" : "crystals", new Callback<String>() {
                                            @Override
                                            public void success(String res2, Response response2) {
                                            }

                                            @Override
                                            public void failure(RetrofitError error2) {
                                                Log.i("Wars", "restore country balance failed! " + error2.getMessage());
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // If the withdrawal call itself fails, the button comes back with no
                        // toast.
                        btnDonate.setVisibility(View.VISIBLE);
                    }
                });

    }


    /**
     * Maps a resource type to event points. The amount argument does not affect the result, so any
     * gold donation yields 100 and any crystal donation yields 1000. Other types yield 0.
     */
    private static int convertAmountToPoints(int amount, ArmyManager.ResourceType resourceType) {

        switch (resourceType){
            case GOLD:
                return 100;
            case CRYSTALS:
                return 1000;
            default:
                return 0;
        }
    }

    /**
     * Creates a war from the player's current country against the chosen descriptor. A FAILED
     * status shows the server's error text and keeps the start dialog open. Any other status
     * closes it and redraws the war UI.
     */
    private static void onStartWarOk(CountryDescriptor descriptor) {

        RemoteService.getInstance().getWarServiceApi().createWar(CountriesManager.country.getCountryCode(), descriptor.getCode(), ArmyManager.army.getId(), new Callback<War>() {
            @Override
            public void success(War war, Response response) {

                if (war.getStatus().equals(War.WarStatus.FAILED)) {
                    Toast.makeText(activity, war.getError(), Toast.LENGTH_LONG).show();
                } else {
                    startWarDialog.dismiss();
                    showActiveWarUI();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Redraws the whole war panel from the current eventScores. It is called after the first load,
     * after every donation, and after an ad refill. The attacker always fills the left slot and
     * the enemy the right slot, and the status text is flipped depending on whether the player's
     * country is the attacker. Click listeners are attached again on every call.
     */
    private static void showActiveWarUI() {

        noActiveWarContent.setVisibility(View.GONE);
        activeWarContent.setVisibility(View.VISIBLE);
        final CountryDescriptor countryDescriptor = CountriesManager.getCountryByCode(attackerCountryCode);
        ivYourCountry = (ImageView) view.findViewById(R.id.ivYourCountry);
        ivYourCountry.setImageResource(countryDescriptor.getFlag());
        tvYourCountryName = (TextView) view.findViewById(R.id.tvYourCountryName);
        tvYourCountryName.setText(countryDescriptor.getName() + "");
        tvYourCountryName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvYourCountryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryItem ci = new CountryItem();
                ci.setCountryCode(countryDescriptor.getCode());
                CountryDialog.getInstance().show(activity, countryDescriptor.getCode(), null);
            }
        });
        // A country with no entry in the leaderboard counts as 0.
        final long yourCountryScore = getEventScore(eventScores, attackerCountryCode);
        tvYourCountryScore = (TextView) view.findViewById(R.id.tvYourCountryScore);
        tvYourCountryScore.setText(DateUtils.getCommaSeperatedNumber(yourCountryScore));

        final CountryDescriptor enemyCountryDescriptor = CountriesManager.getCountryByCode(enemyCountryCode);
        ivEnemy = (ImageView) view.findViewById(R.id.ivEnemy);
        ivEnemy.setImageResource(enemyCountryDescriptor.getFlag());
        tvEnemyName = (TextView) view.findViewById(R.id.tvEnemyName);
        tvEnemyName.setText(enemyCountryDescriptor.getName() + "");
        tvEnemyName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvEnemyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryItem ci = new CountryItem();
                ci.setCountryCode(enemyCountryDescriptor.getCode());
            }
        });
        final long enemyScore = getEventScore(eventScores, enemyCountryCode);
        tvEnemyScore = (TextView) view.findViewById(R.id.tvEnemyScore);
        tvEnemyScore.setText(DateUtils.getCommaSeperatedNumber(enemyScore));

        final TextView warMessage = (TextView) view.findViewById(R.id.warMessage);

        SeekBar sb = (SeekBar) view.findViewById(R.id.warSb);
        // Consuming every touch makes the seek bar a display-only gauge.
        sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Equal scores, including 0 to 0, take this branch first. This keeps a zero total from
        // reaching getPercentage.
        if (enemyScore == yourCountryScore) {
            warMessage.setText(TIE_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR);
            sb.setProgress(50);
        }else {

            long totalScore = enemyScore + yourCountryScore;
            float enemyPercentage = MathUtils.getPercentage(enemyScore, totalScore);
            float myCountryPercetage = MathUtils.getPercentage(yourCountryScore, totalScore);

            if (enemyPercentage > myCountryPercetage) {

                // The enemy leads. That is losing for an attacker-side player and winning for an
                // enemy-side player.
                warMessage.setText(ArmyManager.army.getCountryCode().equals(attackerCountryCode) ? WE_ARE_LOOSING_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR : WE_ARE_WINING_KEEP_UP_THE_GOOD_JOB_AND_ATTACK_YOUR_ENEMY_COLONIES);

                // The bar starts at 50 and moves half the percentage gap toward the enemy. For
                // example, with 75 and 25 the progress is (int)(50 - 50/2) = 25.
                sb.setProgress((int) (50 - (enemyPercentage - myCountryPercetage) / 2));

            } else if (enemyPercentage < myCountryPercetage) {

                warMessage.setText(ArmyManager.army.getCountryCode().equals(attackerCountryCode) ? WE_ARE_WINING_KEEP_UP_THE_GOOD_JOB_AND_ATTACK_YOUR_ENEMY_COLONIES : WE_ARE_LOOSING_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR);

                // The attacker side leads, so the bar moves the other way. With 25 and 75 it
                // becomes (int)(50 + 50/2) = 75.
                sb.setProgress((int) (50 + (myCountryPercetage - enemyPercentage) / 2));
            }
        }

        //show daily remaining donations
        final TextView tvDailyDonationsRemaining = (TextView) view.findViewById(R.id.tvDailyDonationsRemaining);
        final TextView tvDailyDonationsRemainingValue = (TextView) view.findViewById(R.id.tvDailyDonationsRemainingValue);
        final Button btnWatchToRefill = (Button) view.findViewById(R.id.btnWatchToRefill);
        // Reads the persisted counter that updateDailyRemainingDonations() lowers and the ad
        // reward refills.
        dailyDonationsRemaining =LocalStorageManager.getValue(LocalStorageManager.DAILY_DONATIONS_REMAINING);
        tvDailyDonationsRemainingValue.setText(String.valueOf(dailyDonationsRemaining));
        // At zero or below, the gold and crystal donate rows are hidden and the refill button is
        // offered. The raw value has already been written to the text view before this clamp.
        if(dailyDonationsRemaining<=0){
            dailyDonationsRemaining =0;
            tvDailyDonationsRemaining.setText("No daily donations remaining!");
            tvDailyDonationsRemainingValue.setVisibility(View.GONE);
            btnWatchToRefill.setVisibility(View.VISIBLE);
            disableDonations();
        }else{
            tvDailyDonationsRemaining.setText("Daily donations remaining!");
            tvDailyDonationsRemainingValue.setVisibility(View.VISIBLE);
            btnWatchToRefill.setVisibility(View.GONE);
            enableDonations();
        }

        btnWatchToRefill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdmobManager.showRewardedVideoAd(activity, new RewardCallBack() {
                    @Override
                    public void rewarded(RewardItem reward) {

                        // A completed rewarded ad resets the counter to 10, saves it, and redraws
                        // so the donate rows come back. Other ad outcomes leave everything
                        // unchanged.
                        LocalStorageManager.setValue(LocalStorageManager.DAILY_DONATIONS_REMAINING, 10);
                        LocalStorageManager.saveNumbersStorageOnLocal(activity);
                        dailyDonationsRemaining = 10;
                        AppsFlyerManager.logEvent(activity,"rv_refill_donations");
                        showActiveWarUI();

                    }

                    @Override
                    public void adLoaded() {

                    }

                    @Override
                    public void adFailedToLoad() {

                    }

                    @Override
                    public void adClosed() {

                    }

                    @Override
                    public void adNotLoaded() {

                    }
                });
            }
        });

    }

    /**
     * Hides the gold and crystal rows that hold the donate buttons. enableDonations() below is its
     * exact inverse.
     */
    private static void disableDonations() {

        LinearLayout crystalsContainer = (LinearLayout)view.findViewById(R.id.crystalsContainer);
        LinearLayout goldContainer = (LinearLayout)view.findViewById(R.id.goldContainer);

        crystalsContainer.setVisibility(View.GONE);
        goldContainer.setVisibility(View.GONE);
    }

    private static void enableDonations() {

        LinearLayout crystalsContainer = (LinearLayout)view.findViewById(R.id.crystalsContainer);
        LinearLayout goldContainer = (LinearLayout)view.findViewById(R.id.goldContainer);

        crystalsContainer.setVisibility(View.VISIBLE);
        goldContainer.setVisibility(View.VISIBLE);
    }




    /**
     * Linear scan that returns the score of the first entry whose country code matches exactly
     * (case-sensitive), or 0 if none matches or the list is empty.
     */
    public static long getEventScore(List<EventScore> eventScores, String myCountryCode) {

        for (EventScore es : eventScores) {
            if (es.getCountryCode().equals(myCountryCode)) {
                return es.getScore();
            }
        }
        return 0;

    }

    /**
     * Fills CountriesManager.countryItems once, passing 30 to getCountriesRanks. When the cache is
     * already set, no request is made. On failure the cache stays null, so the next dialog
     * retries.
     */
    private static void getAvailableCountriesForSelection() {

        if (CountriesManager.countryItems == null) {

            RemoteService.getInstance().getCountryServiceApi().getCountriesRanks(ArmyManager.army.getAccessToken(), 30, new Callback<List<CountryItem>>() {
                @Override
                public void success(List<CountryItem> countryItems, Response response) {

                    CountriesManager.countryItems = countryItems;
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("Wars", "get countries failed! " + error.getMessage());
                }
            });
        }
    }


    //TUTORIAL STEP 1
    private void handleFirstTimeTutorial() {

        // Shows the tutorial overlay unless the "WAR" tutorial flag is already set.
        // finishTutorial() sets that flag.
        nextTutorial = (Button) view.findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) view.findViewById(R.id.tutorialContainer);
        if (TutorialManager.getTutorialValue("WAR")) {
            tutorialContainer.setVisibility(View.GONE);
        } else {
            showTutorial();
        }
    }

    /**
     * Five-screen walkthrough driven by the instance field tutorialStep. Each Next tap moves one
     * step. Steps 1 to 4 change the text, step 4 also relabels the button to FINISH, and step 5
     * ends the tutorial. Skip ends it at any step.
     */
    private void showTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) view.findViewById(R.id.tutorialText);
        tutorialText.setText("World wars are the way to make a global impact on multiple colonies.");
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Once you will start a war with another country, all the country colonies will have 24 hours to attack the rival country colonies.\n" +
                            " On each successful attack each country will earn 1 point.");
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("All your colonies will be informed on the war in progress but only higher level colonies can initiate a war.");
                }
                if (tutorialStep == 3) {
                    tutorialText.setText("When the time is over, the winner country will get a tax reduction while the loosing country tax will increase.");
                }
                if (tutorialStep == 4) {
                    tutorialText.setText("Use the messages from the 'Head Quarters' screen to chat with your country colonies and encourage them to help in the war.\n Show your leadership skills!");
                    nextTutorial.setText("FINISH");
                }
                if (tutorialStep == 5) {
                    finishTutorial();
                }

            }
        });

        TextView skipTutorial = (TextView) view.findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });
    }

    /**
     * Hides the overlay and saves the "WAR" flag so the tutorial does not show again.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("WAR", true);
        TutorialManager.saveOnLocal(activity);
    }

    /**
     * Restarts the countdown from zero elapsed time. Callbacks pending on the old handler are
     * removed first, so a dialog opened again does not run two chains that would each add a SECOND
     * per tick. The first tick comes one SECOND after the start.
     */
    private static void startEventEndCountDown(){
        timePassedInScreen = 0;
        if(eventEndCountDownHandler !=null) {
            eventEndCountDownHandler.removeCallbacks(startEventCountDownRunner);
        }
        eventEndCountDownHandler = new Handler();
        eventEndCountDownHandler.postDelayed(startEventCountDownRunner,ArmyManager.SECOND);
    }

    /**
     * Lowers the persisted daily counter by one only while it is positive, so it never goes below
     * zero. For example, 1 becomes 0, and 0 stays 0. The new value is saved right away.
     */
    private static void updateDailyRemainingDonations(){
        Integer dailyDonationsRemaining =LocalStorageManager.getValue(LocalStorageManager.DAILY_DONATIONS_REMAINING);
        if(dailyDonationsRemaining>0){
            LocalStorageManager.setValue(LocalStorageManager.DAILY_DONATIONS_REMAINING,--dailyDonationsRemaining);
            LocalStorageManager.saveNumbersStorageOnLocal(activity);
        }


    }

}
