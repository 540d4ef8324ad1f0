/*
 * Runs a 14-day login streak. checkDaysStreak, gated by a remote-config flag, fetches the server
 * time, and doStreakLogic compares that day with the last recorded day of the LoginStreak kept in
 * the LOGIN_STREAK preferences file. A consecutive day extends the streak; a gap of two or more
 * days, or a completed streak, restarts it at day 1; a same-day visit re-shows the dialog only
 * while the reward is unclaimed. Claiming a reward in the dialog credits the shared
 * ArmyManager.army, saves it, sets LocalStorageManager's DAILY_LOGIN_REWARD_CLAIMED to 1 and
 * closes the dialog.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.LoginRewardsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.DialogsUtils;
import com.brivofen.gota.dialogs.LoginRewardCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.vo.client.LoginRewardDescriptor;
import com.brivofen.gota.vo.client.LoginStreak;
import com.brivofen.gota.vo.server.Reward;
import com.brivofen.gota.vo.server.ServerInfo;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginRewardsManager {
    private LoginRewardsAdapter loginRewardsAdapter;
    private static LoginRewardsManager loginRewardsManager;
    /**
     * Outer listener from the latest checkDaysStreak call, notified after a reward is applied;
     * each check replaces it.
     */
    private LoginRewardCallBack loginRewardCallBack;
    /**
     * Shared table that init builds once. Its size is the streak length, so once that many days
     * are recorded, the next consecutive login restarts at day 1.
     */
    private static ArrayList<LoginRewardDescriptor> loginRewardsDescriptors;
    private ServerInfo serverInfo;
    /**
     * Day gap at or above which the streak resets; a gap of exactly 1 extends it, and 0 means a
     * repeat visit on the same day.
     */
    public static final int STREAK_BREAK_VALUE = 2;


    /**
     * init fills the descriptor table only on the first call, so getInstance must run before
     * anything reads loginRewardsDescriptors.
     */
    public static LoginRewardsManager getInstance(){
        if(loginRewardsManager == null) {
            loginRewardsManager = new LoginRewardsManager();
            init();
        }
        return loginRewardsManager;
    }


    private static void init(){
        loginRewardsDescriptors = new ArrayList<>();
        loginRewardsDescriptors.add(new LoginRewardDescriptor(1,"Login after 1 day",1,0,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(2,"Login after 2 days",0,1,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(3,"Login after 3 days",0,0,10));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(4,"Login after 4 days",2,0,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(5,"Login after 5 days",0,2,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(6,"Login after 6 days",0,0,20));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(7,"Login after 7 days",3,0,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(8,"Login after 8 days",0,3,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(9,"Login after 9 days",0,0,30));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(10,"Login after 10 days",5,0,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(11,"Login after 11 days",0,4,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(12,"Login after 12 days",0,0,40));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(13,"Login after 13 days",7,0,0));
        loginRewardsDescriptors.add(new LoginRewardDescriptor(14,"Login after 14 days",10,0,0));


    }

    /**
     * The server call is asynchronous; on failure nothing is shown and the stored streak is left
     * as it was.
     */
    public void checkDaysStreak(Activity activity, LoginRewardCallBack loginRewardCallBack){
        Boolean showDailyStreak = FireBaseRemoteConfigManager.getInstance().getBoolean(FireBaseRemoteConfigManager.SHOW_DAILY_STREAK);
        if(!showDailyStreak) return;
        this.loginRewardCallBack = loginRewardCallBack;
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                doStreakLogic(serverInfo, activity);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void doStreakLogic(ServerInfo serverInfo, Activity activity){
        this.serverInfo = serverInfo;
        LoginStreak loginStreak = loadFromLocal(activity);
        // The server's timestamp, not the device clock, decides the day; it is formatted the same
        // way as the stored entries.
        String today = getToday(serverInfo.getServerTime());
        if(loginStreak == null){
            initStreak(activity, today);
        }else {
            Map.Entry<Integer,String> lastLogin = findLastLogin(loginStreak.getStreak());
            long diff = getDaysDiff(lastLogin.getValue(), today);
            // Example: the last entry is day 3, recorded yesterday, so diff is 1; day 4 is stored
            // with today's date, the flag is reset and the dialog opens on day 4. Had the last
            // entry been three days old, diff would be 3 and the streak would restart. A diff of
            // -1 from a parse failure matches no branch, so nothing happens.
            if(diff == 1){
               // With all 14 days recorded, the streak wraps around instead of growing past the
               // descriptor table.
               if(loginStreak.getStreak().size() ==  loginRewardsDescriptors.size()){
                   initStreak(activity, today);
               }else {
                   // The new key is one past the last entry's key, while the dialog day comes from
                   // the map size; the two agree only while the keys run 1, 2, 3 without gaps.
                   loginStreak.getStreak().put(lastLogin.getKey() + 1, today);
                   saveOnLocal(activity, loginStreak);
                   showDialog(activity, loginStreak.getStreak().size());
                   // A new day makes the reward claimable again; the flag is saved at once because
                   // setValue alone changes only memory.
                   LocalStorageManager.setValue(LocalStorageManager.DAILY_LOGIN_REWARD_CLAIMED, 0);
                   LocalStorageManager.saveNumbersStorageOnLocal(activity);
               }
            }else if (diff >= STREAK_BREAK_VALUE){
                initStreak(activity, today);
            }else if(diff == 0){
                // An absent flag counts as unclaimed, so every same-day check reopens the dialog
                // until applyReward stores 1.
                Integer claimed = LocalStorageManager.getValueOrDefault(LocalStorageManager.DAILY_LOGIN_REWARD_CLAIMED,0);
                if(claimed == 0) {
                    showDialog(activity, loginStreak.getStreak().size());
                }
            }
        }
    }

    private void setDebugData(Activity activity){
        LoginStreak data = new LoginStreak();
        data.setStreak(new HashMap<Integer, String>(){{
            put(1, "01/25/2023");
            put(2, "01/25/2023");
            put(3, "01/25/2023");
            put(4, "01/25/2023");
            put(5, "01/25/2023");
            put(6, "01/25/2023");
            put(7, "01/2/2023");
            put(8, "01/23/2023");
            put(13, "01/28/2023");
        }});
        saveOnLocal(activity, data);
    }

    /**
     * Replaces any stored streak with a single day-1 entry, clears the claimed flag and opens the
     * dialog on day 1. It serves first launch, a broken streak and a completed streak.
     */
    private void initStreak(Activity activity, String today){
        LoginStreak streakDate = new LoginStreak();
        streakDate.setStreak(new HashMap<Integer, String>(){{
            put(1, today);
        }});
        LocalStorageManager.setValue(LocalStorageManager.DAILY_LOGIN_REWARD_CLAIMED, 0);
        LocalStorageManager.saveNumbersStorageOnLocal(activity);
        saveOnLocal(activity, streakDate);
        showDialog(activity, 1);
    }

    // Last entry in the map's iteration order
    private Map.Entry<Integer,String> findLastLogin(Map<Integer,String> streak){
        if(streak == null) return null;
        // reduce keeps the second item of each pair and so ends on the final entry; get() throws
        // on an empty map, so callers need at least one recorded day.
        Optional<Map.Entry<Integer,String>> last = streak.entrySet().stream().reduce((a, b) -> b);
        return last.get();
    }

    /**
     * The dialog is kept in the shared DialogManager.dialog, and applyReward later dismisses
     * whatever that field holds at claim time.
     */
    public void showDialog(Activity activity, int day){
        DialogManager.dialog = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View customView = inflater.inflate(R.layout.fragment_login_rewards, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(customView);
        DialogManager.dialog = dialogBuilder.create();
        updateUI(customView, activity, day);
        DialogsUtils.setCommonDialogBehaviour(DialogManager.dialog, customView, true, null);
        DialogManager.dialog.show();
    }

    private void updateUI(View view, Activity activity, int day){
        populateItems(activity, view, loginRewardsDescriptors, day);
    }

    private void populateItems(Activity activity, View view, ArrayList<LoginRewardDescriptor> loginRewardsDescriptors, int day){
        GridView itemsContainer = view.findViewById(R.id.itemsContainer);
        // The adapter gets the current day and this inner callback, which routes a claim into
        // applyReward; the outer loginRewardCallBack is called only from there.
        loginRewardsAdapter = new LoginRewardsAdapter(activity, loginRewardsDescriptors, day,new LoginRewardCallBack() {
            @Override
            public void claim(LoginRewardDescriptor loginRewardDescriptor) {
                applyReward(activity,loginRewardDescriptor);
            }
        });
        itemsContainer.setAdapter(loginRewardsAdapter);
        loginRewardsAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first positive amount is granted, checked in the order crystals, trophies, crates.
     */
    private void applyReward(Activity activity, LoginRewardDescriptor loginRewardDescriptor) {
        if(loginRewardDescriptor.getCrystals() > 0){
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + loginRewardDescriptor.getCrystals());
            Toast.makeText(activity, String.format("+%s crystals rewarded", loginRewardDescriptor.getCrystals()), Toast.LENGTH_SHORT).show();
        }else if (loginRewardDescriptor.getTrophies() > 0){
            ArmyManager.army.setTotalSuccessfullAttacks(ArmyManager.army.getTotalSuccessfullAttacks() + loginRewardDescriptor.getTrophies());
            Toast.makeText(activity, String.format("+%s trophies rewarded", loginRewardDescriptor.getTrophies()), Toast.LENGTH_SHORT).show();
        }else if(loginRewardDescriptor.getCrates() > 0){
            List<Reward> rewards = ArmyManager.army.getRewards();
            // A missing reward list is replaced by a new one, and the list is set back on the army
            // after the crate is appended.
            if(rewards == null) rewards = new ArrayList<>();
            rewards.add(new Reward(RewardManager.REWARD_TYPE.SPECIAL_CRATE,loginRewardDescriptor.getCrates() ));
            ArmyManager.army.setRewards(rewards);
            Toast.makeText(activity, String.format("+%s special crates rewarded", loginRewardDescriptor.getCrates()), Toast.LENGTH_SHORT).show();
        }
        ArmyManager.saveArmyOnLocal(activity);
        if(loginRewardCallBack != null)
            loginRewardCallBack.claim(loginRewardDescriptor);
        // Storing 1 here is what stops the same-day branch of doStreakLogic from reopening the
        // dialog.
        LocalStorageManager.setValue(LocalStorageManager.DAILY_LOGIN_REWARD_CLAIMED, 1);
        LocalStorageManager.saveNumbersStorageOnLocal(activity);
        DialogManager.dialog.dismiss();
    }

    /**
     * Formats epoch milliseconds as MM/dd/yyyy in the default time zone and returns an empty
     * string on any exception.
     */
    private String getToday(long currentDate){
        try{
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                String serverTime = df.format(currentDate);
            return serverTime;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Example: two consecutive MM/dd/yyyy strings parse 86,400,000 ms apart, which gives 1. A
     * ParseException returns -1.
     */
    private long getDaysDiff(String date1, String date2){
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d1 = myFormat.parse( date1 );
            Date d2 = myFormat.parse( date2 );
            long diff = d2.getTime() - d1.getTime();
            // Both dates parse to UTC midnight; the absolute difference makes order irrelevant,
            // and truncation turns 36 hours into 1 day.
            long diffDays = TimeUnit.DAYS.convert(Math.abs(diff), TimeUnit.MILLISECONDS) ;
            return diffDays;
        } catch (ParseException e) {
        }
        return -1;
    }

    /**
     * Stores the whole LoginStreak as Gson JSON with a blocking commit. Exceptions are logged and
     * swallowed, so a failed save goes unreported.
     */
    public  static void  saveOnLocal(Context ctx , LoginStreak loginStreak){
        try {
            SharedPreferences tutorialsStorage = ctx.getSharedPreferences("LOGIN_STREAK", 0);
            SharedPreferences.Editor editor = tutorialsStorage.edit();
            Gson gson = new Gson();
            String data = gson.toJson(loginStreak);
            editor.putString("LOGIN_STREAK", data);
            editor.commit();
        }catch (Exception ex){
            Log.i("LocalStorageManager", "Save login streak on local failed!"+ex.getMessage());
        }
    }

    /**
     * Returns null when nothing has been saved yet, which doStreakLogic treats as a first visit.
     */
    public static  LoginStreak  loadFromLocal(Context ctx){
        SharedPreferences tutorialsStorage = ctx.getSharedPreferences("LOGIN_STREAK", 0);
        String loginStreakSerialsed = tutorialsStorage.getString("LOGIN_STREAK", null);
        if(loginStreakSerialsed == null) return null;
        Gson gson = new Gson();
        Type type = new TypeToken<LoginStreak>() {}.getType();
        LoginStreak loginStreak = gson.fromJson(loginStreakSerialsed, type);
        return loginStreak;
    }
}
