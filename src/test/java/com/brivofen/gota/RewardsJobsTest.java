/*
 * Checks rewards, the shop, ads, live updates and background work under Robolectric, each test
 * starting a new army with Player.startGame and working through the home base's dialogs.
 * laterSession marks the home base tutorial done and starts the game again, so the
 * start-of-session dialogs (wheel, login streak, live updates) can appear. day builds the date
 * strings these tests store in the login streak. Dialogs and toasts are found through the Host and
 * CountryJobsTest helpers. State is set directly on the static fields of ArmyManager,
 * LocalStorageManager, TutorialManager and InAppManager. PaidStore takes the billing client's
 * place to play a store that consumes purchases.
 */
package com.brivofen.gota;

import static com.brivofen.gota.Host.dialogWith;
import static com.brivofen.gota.CountryJobsTest.dialogWith;
import static com.brivofen.gota.CountryJobsTest.restartIn;
import static com.brivofen.gota.CountryJobsTest.texts;
import static com.brivofen.gota.Host.toast;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.LoginRewardsManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.client.LoginStreak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    /**
     * The Robolectric application is the Context for every local save and load in these tests.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A later session: the home base tutorial done, the game started again. */
    static Activity laterSession() {
        // The HOME_BASE flag is saved before the restart so that the new session loads it as done.
        // The restart reuses the army's own country code.
        TutorialManager.setTutorialValue("HOME_BASE", true);
        TutorialManager.saveOnLocal(app());
        return restartIn(ArmyManager.army.getCountryCode());
    }

    static String day(long daysAgo) {
        // Formats the day daysAgo days back in MM/dd/yyyy, using 86,400,000 ms per day. For
        // example, 1 gives yesterday's date and 0 gives today's.
        return new SimpleDateFormat("MM/dd/yyyy").format(System.currentTimeMillis() - daysAgo * 86_400_000L);
    }

    @Test
    public void job69_dailyCrystalsWheel() {
        Player.startGame("Wheel");
        // The wheel must not appear in the first session, only in a later one.
        assertNull(dialogWith(R.id.luckyWheel));
        laterSession();
        assertTrue(Host.waitFor(() -> dialogWith(R.id.luckyWheel) != null));
        Dialog wheel = dialogWith(R.id.luckyWheel);
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(wheel.findViewById(R.id.play));
        // 30 seconds lets the spin finish. The result reads either "No reward" or "+N crystals
        // bonus won!", and N is taken from its digits: "+5 crystals bonus won!" gives 5, which
        // must equal the rise in crystals.
        Host.advance(30_000);
        String won = ((TextView) wheel.findViewById(R.id.tvTrophies)).getText().toString();
        long n = won.equals("No reward") ? 0 : Long.parseLong(won.replaceAll("\\D", ""));
        assertTrue(won, n == 0 || won.equals("+" + n + " crystals bonus won!"));
        assertEquals(crystals + n, ArmyManager.army.getBlackCoins());
        // once a day: the next start of the same day shows no wheel
        wheel.dismiss();
        laterSession();
        Host.advance(1000);
        assertNull(dialogWith(R.id.luckyWheel));
    }

    @Test
    public void job70_loginStreakReward() {
        Player.startGame("Streak");
        laterSession();
        assertTrue(Host.waitFor(() -> dialogWith(R.id.itemsContainer) != null));
        GridView cells = dialogWith(R.id.itemsContainer).findViewById(R.id.itemsContainer);
        // Cells are built straight from the grid's adapter. Day 1's cell has a visible CLAIM and
        // day 2's is hidden; claiming day 1 gives one crystal.
        View today = cells.getAdapter().getView(0, null, cells);
        assertEquals(View.VISIBLE, today.findViewById(R.id.btnClaim).getVisibility());
        assertEquals(View.INVISIBLE, cells.getAdapter().getView(1, null, cells).findViewById(R.id.btnClaim).getVisibility());
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(today.findViewById(R.id.btnClaim));
        assertEquals("+1 crystals rewarded", toast());
        assertEquals(crystals + 1, ArmyManager.army.getBlackCoins());
        // claimed today: no dialog on the next start of the day
        laterSession();
        Host.advance(1000);
        assertNull(dialogWith(R.id.itemsContainer));
        // logged in yesterday: day 2 (a special crate)
        LoginStreak streak = new LoginStreak();
        streak.setStreak(new HashMap<>(java.util.Map.of(1, day(1))));
        LoginRewardsManager.saveOnLocal(app(), streak);
        laterSession();
        assertTrue(Host.waitFor(() -> dialogWith(R.id.itemsContainer) != null));
        GridView cells2 = dialogWith(R.id.itemsContainer).findViewById(R.id.itemsContainer);
        Host.tap(cells2.getAdapter().getView(1, null, cells2).findViewById(R.id.btnClaim));
        assertEquals("+1 special crates rewarded", toast());
        // a missed day breaks the streak: back to day 1
        streak.setStreak(new HashMap<>(java.util.Map.of(1, day(3), 2, day(2))));
        LoginRewardsManager.saveOnLocal(app(), streak);
        laterSession();
        assertTrue(Host.waitFor(() -> dialogWith(R.id.itemsContainer) != null));
        // Reading the saved streak back shows that the reset reached storage and not only the
        // screen: one entry instead of the two seeded.
        assertEquals(1, LoginRewardsManager.loadFromLocal(app()).getStreak().size());
    }

    @Test
    public void job75_tutorialAndExit() {
        Activity hb = Player.startGame("Tutor");
        TextView tutorial = hb.findViewById(R.id.tutorialText);
        assertEquals(View.VISIBLE, hb.findViewById(R.id.tutorialContainer).getVisibility());
        assertTrue(tutorial.getText().toString().startsWith("Hi, my name is Sergeant Williams"));
        Host.tap(hb.findViewById(R.id.nextTutorial));
        assertEquals("Let's start building some essential production units from the 'PRODUCTION' screen.", tutorial.getText().toString());
        // The second NEXT opens ProductionActivity with FIRST_BUY_SEQUENCE set, and Host.next
        // returns it as the activity started from the home base.
        Host.advance(5_000);
        Host.tap(hb.findViewById(R.id.nextTutorial));
        Activity production = Host.next(hb);
        assertTrue(production instanceof ProductionActivity);
        assertTrue(production.getIntent().getBooleanExtra("FIRST_BUY_SEQUENCE", false));
        // Back on the home base asks before leaving
        hb.onBackPressed();
        Host.idle();
        Dialog exit = dialogWith("REALLY EXIT?");
        assertTrue(texts(exit).contains("Are you sure you want to exit?"));
        // OK in the REALLY EXIT? dialog finishes the home base.
        Host.tap(exit.findViewById(R.id.btnOk));
        assertTrue(hb.isFinishing());
    }

    /** The shop from the HQ page's shop button, on the given tab. */
    static Dialog openShop(Activity hb) {
        // A tap on flShop opens the shop, which is then found by its gold items container.
        Host.tap(hb.findViewById(R.id.flShop));
        return dialogWith(R.id.goldItemsContainer);
    }

    @Test
    public void job71_buyWithRealMoney() throws Exception {
        Activity hb = Player.startGame("Buyer");
        // the store is unavailable here: the shop lists no priced crystal packs
        Dialog shop = openShop(hb);
        // Without a store connection no crystal packs are priced, so the crystals container has no
        // rows.
        assertEquals(0, ((android.view.ViewGroup) shop.findViewById(R.id.crystalsItemsContainer)).getChildCount());
        shop.dismiss();
        // finishing the production cycle with no crystals offers the starter pack; buying it fails to launch
        LocalStorageManager.setValue(LocalStorageManager.COMPLETE_NOW, 0);
        ArmyManager.army.setBlackCoins(0);
        Host.tap(hb.findViewById(R.id.actionIv));
        Host.tap(dialogWith("Complete production cycle?").findViewById(R.id.btnOk));
        Dialog pack = ShadowDialog.getLatestDialog();
        Host.tap(pack.findViewById(R.id.btnOk));
        assertEquals("Launching billing flow failed. Please try again...", toast());
        assertEquals(0, ArmyManager.army.getBlackCoins());
        // a paid purchase reaching the purchase listener is credited only once the store consumes it:
        // with no store here the consumption is refused and nothing is credited
        long gold = ArmyManager.army.getResources();
        // The Purchase is built from a JSON order for first_timer_pack with purchaseState 0 and
        // token t1, and is passed to the purchase listener with an OK result.
        com.android.billingclient.api.Purchase paid = new com.android.billingclient.api.Purchase(
                "{\"orderId\":\"o1\",\"productId\":\"first_timer_pack\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "sig");
        InAppManager.purchasesUpdatedListener.onPurchasesUpdated(com.android.billingclient.api.BillingResult.newBuilder()
                .setResponseCode(com.android.billingclient.api.BillingClient.BillingResponseCode.OK).build(), java.util.Collections.singletonList(paid));
        // After 5 s the default billing client is still not ready, so the consume request is
        // refused and crystals, gold and the FIRST_TIMER_PACK_USED flag stay unchanged.
        Host.advance(5_000);
        assertFalse(InAppManager.billingClient.isReady());
        assertEquals(0, ArmyManager.army.getBlackCoins());
        assertEquals(gold, ArmyManager.army.getResources());
        assertFalse(InAppManager.inAppUsed.get(InAppManager.FIRST_TIMER_PACK_USED));
        // test code alone plays a store that consumes the paid purchase: then the pack is credited
        InAppManager.billingClient = new PaidStore();
        InAppManager.purchasesUpdatedListener.onPurchasesUpdated(com.android.billingclient.api.BillingResult.newBuilder()
                .setResponseCode(com.android.billingclient.api.BillingClient.BillingResponseCode.OK).build(), java.util.Collections.singletonList(paid));
        // With PaidStore the consume call answers OK at once, so crystals go from 0 to 150, gold
        // rises by 150,000, and FIRST_TIMER_PACK_USED is set.
        Host.idle();
        assertEquals("first_timer_pack purchase was successful!", toast());
        assertEquals(150, ArmyManager.army.getBlackCoins());
        assertEquals(gold + 150000L, ArmyManager.army.getResources());
        assertTrue(InAppManager.inAppUsed.get(InAppManager.FIRST_TIMER_PACK_USED));
    }

    /** Test code only: a store that has taken the player's money and consumes what it is asked to. */
    private static class PaidStore extends com.android.billingclient.api.BillingClient {
        /**
         * One shared OK result, returned by every method here that answers with a BillingResult.
         */
        private static final com.android.billingclient.api.BillingResult OK = com.android.billingclient.api.BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.OK).build();

        @Override public void consumeAsync(com.android.billingclient.api.ConsumeParams params, com.android.billingclient.api.ConsumeResponseListener listener) {
            // Replies on the caller's thread with the token it was given, so the credit happens
            // within the listener call.
            listener.onConsumeResponse(OK, params.getPurchaseToken());
        }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public com.android.billingclient.api.BillingResult isFeatureSupported(String feature) { return OK; }
        @Override public com.android.billingclient.api.BillingResult launchBillingFlow(Activity activity, com.android.billingclient.api.BillingFlowParams params) { return OK; }
        @Override public com.android.billingclient.api.Purchase.PurchasesResult queryPurchases(String type) { return null; }
        @Override public void acknowledgePurchase(com.android.billingclient.api.AcknowledgePurchaseParams params, com.android.billingclient.api.AcknowledgePurchaseResponseListener listener) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, com.android.billingclient.api.PriceChangeFlowParams params, com.android.billingclient.api.PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, com.android.billingclient.api.PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String type, com.android.billingclient.api.PurchasesResponseListener listener) { }
        @Override public void querySkuDetailsAsync(com.android.billingclient.api.SkuDetailsParams params, com.android.billingclient.api.SkuDetailsResponseListener listener) { }
        @Override public void startConnection(com.android.billingclient.api.BillingClientStateListener listener) { }
        @Override public boolean isReady() { return true; }
    }

    @Test
    public void job72_spendCrystalsInShop() {
        Activity hb = Player.startGame("Spender");
        Dialog shop = openShop(hb);
        android.view.ViewGroup golds = shop.findViewById(R.id.goldItemsContainer);
        View first = golds.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.name)).getText().toString();
        // Cost and amount are parsed from the first gold item's texts with commas removed, so
        // "1,500" becomes 1500 and the test follows whatever the shop lists.
        int cost = Integer.parseInt(((TextView) first.findViewById(R.id.btnBuy)).getText().toString().replace(",", ""));
        long amount = Long.parseLong(((TextView) first.findViewById(R.id.tvAmount)).getText().toString().replace(",", ""));
        // One crystal short must be refused. With cost + 100 the purchase must leave exactly 100
        // crystals and add the listed gold.
        ArmyManager.army.setBlackCoins(cost - 1);
        Host.tap(first.findViewById(R.id.btnBuy));
        Host.tap(dialogWith("Buy " + name + "?").findViewById(R.id.btnOk));
        assertEquals("Not enough crystals", toast());
        ArmyManager.army.setBlackCoins(cost + 100);
        long gold = ArmyManager.army.getResources();
        Host.tap(first.findViewById(R.id.btnBuy));
        Host.tap(dialogWith("Buy " + name + "?").findViewById(R.id.btnOk));
        assertEquals(name + " bought successfully!", toast());
        assertEquals(100, ArmyManager.army.getBlackCoins());
        assertEquals(gold + amount, ArmyManager.army.getResources());
        // remove ads: once only
        android.view.ViewGroup extras = shop.findViewById(R.id.extraItemsContainer);
        // The remove-ads row is taken to be the extras row whose BUY button is visible; if more
        // than one is visible, the loop keeps the last.
        View removeAds = null;
        for (int i = 0; i < extras.getChildCount(); i++) {
            removeAds = extras.getChildAt(i).findViewById(R.id.btnBuy).getVisibility() == View.VISIBLE ? extras.getChildAt(i) : removeAds;
        }
        ArmyManager.army.setBlackCoins(10_000);
        String ads = ((TextView) removeAds.findViewById(R.id.name)).getText().toString();
        Host.tap(removeAds.findViewById(R.id.btnBuy));
        Host.tap(dialogWith("Buy " + ads + "?").findViewById(R.id.btnOk));
        assertEquals(ads + " bought successfully!", toast());
        // Once REMOVE_ADS_BOUGHT is set, buying again only shows the "already bought" toast.
        assertTrue(TutorialManager.getTutorialValue("REMOVE_ADS_BOUGHT"));
        Host.tap(removeAds.findViewById(R.id.btnBuy));
        Host.tap(dialogWith("Buy " + ads + "?").findViewById(R.id.btnOk));
        assertEquals(ads + " already bought!", toast());
    }

    @Test
    public void job73_watchVideosForCrystals() {
        Activity hb = Player.startGame("Viewer");
        Dialog shop = openShop(hb);
        android.view.ViewGroup extras = shop.findViewById(R.id.extraItemsContainer);
        long crystals = ArmyManager.army.getBlackCoins();
        // Eight videos are watched with no ad loaded, and each tap shows the toast and applies the
        // reward. The row with a visible WATCH button is found again on every pass.
        for (int video = 0; video < 8; video++) {
            View watch = null;
            for (int i = 0; i < extras.getChildCount(); i++) {
                watch = extras.getChildAt(i).findViewById(R.id.btnAction).getVisibility() == View.VISIBLE ? extras.getChildAt(i) : watch;
            }
            if (video == 0) {
                assertEquals("8 left for reward!", ((TextView) watch.findViewById(R.id.tvAmount)).getText().toString());
            }
            Host.tap(watch.findViewById(R.id.btnAction));
            Host.advance(3_000);
            assertEquals("No available ads! Applying reward...", toast());
        }
        // Eight videos give 4 crystals and leave WATCH_FOR_CRYSTALS_CREDITS at 2, shown as "WATCH
        // NOW (2 left)".
        assertEquals(crystals + 4, ArmyManager.army.getBlackCoins());
        assertEquals(2, (int) LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS));
        assertTrue(texts(extras).contains("WATCH NOW (2 left)"));
    }

    /** An interstitial due on the home page while no ad has loaded: tried again twice, then given up. */
    @Test
    public void job73_interstitialWithNoAdLoaded() throws Exception {
        Activity hb = Player.startGame("Idler");
        ArmyManager.army.setLevel(3);
        TutorialManager.setTutorialValue("REMOVE_ADS_BOUGHT", false);
        TutorialManager.setTutorialValue("IN_APP_PURCHASED", false);
        // Half of Long.MAX_VALUE is far larger than any interval between ads, so the interstitial
        // counts as due.
        com.brivofen.gota.ads.AdmobManager.timePassedFromLastAd = Long.MAX_VALUE / 2;
        androidx.viewpager.widget.ViewPager pager = hb.findViewById(R.id.informationViewPager);
        // Idling after each page change delivers the move from page 0 to page 3, and the 5 s
        // advance runs the retries before the queue is inspected.
        pager.setCurrentItem(0);
        Host.idle();
        pager.setCurrentItem(3);
        Host.idle();
        Host.advance(5_000);
        // The main looper's queue is walked through its private mMessages head and each Message's
        // next field. A pending Runnable whose class name starts with the AdmobManager name, inner
        // classes included, would mean that a retry is still scheduled.
        java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (android.os.Message m = (android.os.Message) head.get(android.os.Looper.getMainLooper().getQueue()); m != null;
                m = (android.os.Message) next.get(m)) {
            assertFalse("still retried", m.getCallback() != null && m.getCallback().getClass().getName().startsWith("com.brivofen.gota.ads.AdmobManager"));
        }
    }

    @Test
    public void job74_liveUpdates() throws Exception {
        Player.startGame("Reader");
        // the operator's live-update list, which the stand-in server reads from its seed
        java.lang.reflect.Field field = gameserver.GameServer.class.getDeclaredField("liveUpdates");
        field.setAccessible(true);
        com.google.gson.JsonArray updates = (com.google.gson.JsonArray) field.get(Host.server);
        com.google.gson.JsonObject news = com.google.gson.JsonParser.parseString("{\"id\":\"lu1\",\"type\":\"MESSAGE\","
                + "\"title\":\"Season two is here\",\"description\":\"New units arrive\"}").getAsJsonObject();
        com.google.gson.JsonObject upgrade = com.google.gson.JsonParser.parseString("{\"id\":\"lu2\",\"type\":\"UPDATE_VERSION\","
                + "\"currentVersionNumber\":144,\"title\":\"A new version\",\"description\":\"Update to go on\"}").getAsJsonObject();
        synchronized (Host.server) {
            updates.add(news);
        }
        try {
            laterSession();
            assertTrue(Host.waitFor(() -> dialogWith("Season two is here") != null));
            assertTrue(texts(dialogWith("Season two is here")).contains("New units arrive"));
            dialogWith("Season two is here").dismiss();
            // shown once: the next start does not show it again
            laterSession();
            Host.advance(1000);
            assertNull(dialogWith("Season two is here"));

            // a newer version: the blocking upgrade prompt shows its message and OK only
            synchronized (Host.server) {
                updates.add(upgrade);
            }
            laterSession();
            assertTrue(Host.waitFor(() -> dialogWith("Update to go on") != null));
            // The expected string separates the prompt's texts with "|". The prompt must hold
            // exactly the MESSAGE header, title, description and OK, with no other buttons.
            assertEquals("MESSAGE|A new version|Update to go on|OK", texts(dialogWith("Update to go on")));
            dialogWith("Update to go on").dismiss();
        } finally {
            // Both entries are removed even when an assertion fails, so later tests on the same
            // server see the list as it was.
            synchronized (Host.server) {
                updates.remove(news);
                updates.remove(upgrade);
            }
        }
    }

    @Test
    public void background_notificationsLoopsAndDailyReset() {
        Activity hb = Player.startGame("Sleeper");
        // the repeating alarm polls the server and posts what happened; a tap opens the intro
        CountryJobsTest.event("ELECTIONS", "{\"country_code\":\"" + ArmyManager.army.getCountryCode() + "\"}", 1000, 3_600_000);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to its saved Intent, checked to name
        // RepeatingNotificationReciever, and delivered by calling onReceive directly, since
        // Robolectric does not fire alarms on its own. Checked exceptions are rethrown unchecked.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = org.robolectric.Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Thread.sleep(1500);
            // the alarm's broadcast, delivered to the receiver it names
            android.content.Intent fired = org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent();
            assertEquals(RepeatingNotificationReciever.class.getName(), fired.getComponent().getClassName());
            new RepeatingNotificationReciever().onReceive(app(), fired);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // waitFor polls because the notification appears only after the receiver's work runs. Its
        // tap intent must open IntroActivity.
        assertTrue(Host.waitFor(() -> org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size() > 0));
        android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Elections have started", org.robolectric.Shadows.shadowOf(n).getContentTitle().toString());
        android.content.Intent tap = org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        // the HQ one-second loop applies a production cycle each minute
        long gold = ArmyManager.army.getResources();
        // One production cycle's gold is read first and must be added exactly once in 61 seconds:
        // one minute's tick plus a one-second margin.
        long cycle = ArmyManager.getGoldBalanceOnAction();
        Host.advance(61_000);
        assertEquals(gold + cycle, ArmyManager.army.getResources());
        // the daily reset on the first start a day later
        laterSession();
        // Daily spins are emptied and the last daily reward is dated one day (86,400,000 ms)
        // earlier. The next start therefore counts as a new day and refills spins to 10 and bank
        // donations to 30.
        LocalStorageManager.setValue(LocalStorageManager.DAILY_SPINS_REMAINING, 0);
        LocalStorageManager.saveNumbersStorageOnLocal(app());
        com.brivofen.gota.vo.server.Reward last = com.brivofen.gota.storage.DailyRewardManager.loadDailyRewardFromLocal(app());
        last.setRewardedDate(last.getRewardedDate() - 86_400_000L);
        com.brivofen.gota.storage.DailyRewardManager.saveDailyRewardOnLocal(app(), last);
        laterSession();
        assertEquals(10, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_SPINS_REMAINING));
        assertEquals(30, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING));
    }
}
