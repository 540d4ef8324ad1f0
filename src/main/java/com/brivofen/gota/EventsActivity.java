/*
 * Hosts the events screen in fullscreen. onCreate hides the title, status and action bars, wires
 * the back button, then asks the events service for the active event of the clan, colony or
 * country types. A non-null result is stored in the public currentEvent and published to
 * EventsManager's static indication and time-left fields. Only then are the Active and Leaders
 * tabs and the pager built, so fragments such as EventsActiveFragment can read currentEvent from
 * here. A null result or a failed request shows a toast and leaves the screen without tabs.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.EventsPagerAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.vo.server.Event;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private ViewPager viewPager;
    public Event currentEvent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which is why it precedes the
        // super call and layout inflation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ScreenManager.hideSystemUI(this);
        getSupportActionBar().hide();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        initListeners();

        getActiveEventFromServer();
    }

    private void getActiveEventFromServer() {
        // With no army loaded there is no access token to send, so no request is made and the tabs
        // are never built.
        if(ArmyManager.army != null){
            RemoteService.getInstance().getEventsServiceApi().getActiveEvent(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>(){{
                add(EventsManager.EventType.EVENT_CLAN);
                add(EventsManager.EventType.EVENT_COLONY);
                add(EventsManager.EventType.EVENT_COUNTRY);
            }}, new Callback<Event>() {
                @Override
                public void success(Event event, Response response) {
                    currentEvent = event;

                    if(currentEvent != null){
                        //success
                        EventsManager.activeEventIndication = currentEvent.getEventStatus();
                        // Time left as seen when the response arrives: (start + duration) -
                        // serverTime. For example, start 100000, duration 50000 and server time
                        // 120000 give 30000. Nothing in this class updates it afterwards.
                        EventsManager.eventTimeleft = (event.getStartTime() + event.getDuration()) - event.getServerTime();

                        // initTabs adds tabs on every call; it runs once per successful fetch, and
                        // the fetch happens once per onCreate.
                        initTabs();
                    }
                    else{
                        //fail
                        Toast.makeText(EventsActivity.this, "Get events failed. Try again later...", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(EventsActivity.this, "Get events failed. Try again later...", Toast.LENGTH_LONG).show();
                    Log.i("EVENTS", "get events failed! " + error.getMessage());
                }
            });
        }
    }

    private void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Active"));
        tabLayout.addTab(tabLayout.newTab().setText("Leaders"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        final EventsPagerAdapter adapter = new EventsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Two-way sync: page swipes update the selected tab through TabLayoutOnPageChangeListener,
        // and tab taps move the pager in onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                if(tab.getPosition() == 1){
                    checkFirstTime();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void checkFirstTime() {

    }

    private void initListeners() {
        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the EVENTS screen to analytics on every resume, not only on first creation.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.EVENTS);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Repeats the hiding done in onCreate each time the window's focus changes, not only once.
        ScreenManager.hideSystemUI(this);
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
