/*
 * Shows a full-screen chat room whose five tabs and a ViewPager of ChatRoomPagerAdapter pages are
 * kept in sync both ways. On creation it reads one-shot flags from MessagesManager to jump
 * straight to the private or clan messages page, clearing each flag it uses. A join button opens a
 * community invite link in an external app and counts each attempt in local storage, and each
 * resume reports the chat room screen to analytics.
 */
package com.brivofen.gota;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ChatRoomPagerAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.vo.server.Message;

import java.util.List;

public class ChatRoomActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FirebaseAnalytics mFirebaseAnalytics;
    public List<Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_chat_room);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        updateUI();
        initTabs();

        // Both flags are cleared once used, so returning later opens the first page; if both are
        // set, the clan page wins because it is applied last.
        if (MessagesManager.toMessages) {
            MessagesManager.toMessages = false;
            // Page 3 is the "Private messages" tab and page 4 is "Clan messages", following the
            // order in initTabs.
            viewPager.setCurrentItem(3);
        }

        if (MessagesManager.fromClan) {
            MessagesManager.fromClan = false;
            viewPager.setCurrentItem(4);
        }

        final Button btnJoinDiscord = findViewById(R.id.btnJoin);
        btnJoinDiscord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGotoDiscord();
            }
        });
    }

    /**
     * The join counter is raised and saved before the app is launched, so a failed launch still
     * counts.
     */
    public void onGotoDiscord() {
        Uri uri = Uri.parse("https://discord.gg/exampleinvite");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            LocalStorageManager.setValue(LocalStorageManager.JOIN_DISCORD_SERVER, LocalStorageManager.getValueOrDefault(LocalStorageManager.JOIN_DISCORD_SERVER, 0) + 1);
            LocalStorageManager.saveNumbersStorageOnLocal(this);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this,
                    " unable to redirect to FB community public group", Toast.LENGTH_LONG).show();

        }
    }


    private void updateUI() {
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.onBackPressed();
            }
        });
    }

    /**
     * The page listener moves the tabs when the user swipes, and the tab listener moves the pager
     * when a tab is tapped.
     */
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Getting Started"));
        tabLayout.addTab(tabLayout.newTab().setText("Tips and Tricks"));
        tabLayout.addTab(tabLayout.newTab().setText("General"));
        tabLayout.addTab(tabLayout.newTab().setText("Private messages"));
        tabLayout.addTab(tabLayout.newTab().setText("Clan messages"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        final ChatRoomPagerAdapter adapter = new ChatRoomPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Throws if the index is outside the five tabs, since getTabAt then returns null.
     */
    public void goToTab(int index) {
        viewPager.setCurrentItem(tabLayout.getTabAt(index).getPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the chat room as the current screen on each resume, including returns from other
        // screens.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.CHAT_ROOM);
    }

}
