/*
 * Decides at launch whether to show the intro and, if so, runs a paged walkthrough. onCreate loads
 * the tutorial flags first and leaves at once through startWelcome when the intro flag is set,
 * before any layout is inflated. Otherwise the pager, dot indicator and buttons are wired up. Each
 * page change calls updatePage to swap the side image and button label. Skip, or Next on the last
 * page, calls startWelcome.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.IntroPagerAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.ImageUtils;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * Entry point of the app, and what server notifications open. The first time, it shows the intro
 * pages; once the intro was seen (WelcomeActivity sets TutorialManager.INTRO) it goes straight
 * on. Either way it ends by starting WelcomeActivity, which loads the game.
 */
public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private IntroPagerAdapter introPagerAdapter;
    private ImageView ivSideImage;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the INTRO flag is read below.
        TutorialManager.loadFromLocal(this);
        if (TutorialManager.getTutorialValue(TutorialManager.INTRO)) {
            startWelcome();
            // Returning here skips the layout entirely; startWelcome has already finished this
            // activity.
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_intro);
        getSupportActionBar().hide();

        ivSideImage = findViewById(R.id.ivSideImage);
        viewPager = findViewById(R.id.introViewPager);
        introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(introPagerAdapter);
        ((DotsIndicator) findViewById(R.id.dotsIndicator)).setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage(position);
            }
        });

        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWelcome();
            }
        });
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances one page at a time until the last page (position getCount() - 1), where
                // Next acts like Skip.
                if (viewPager.getCurrentItem() < introPagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    startWelcome();
                }
            }
        });
        // onPageSelected fires only when the page changes, so the first page is set up by hand.
        updatePage(0);
    }

    /**
     * Shows the page's side image (IntroItemFragment does not) and turns NEXT into START on the
     * last page.
     */
    private void updatePage(int position) {
        Bundle args = introPagerAdapter.getItem(position).getArguments();
        // A name that resolves to no image leaves the previous side image in place.
        Integer sideImage = ImageUtils.getImageByName(args.getString(IntroItemFragment.SIDE_IMAGE));
        if (sideImage != null) {
            ivSideImage.setImageResource(sideImage);
        }
        // With three pages, for example, positions 0 and 1 show NEXT and position 2 shows START.
        btnNext.setText(position == introPagerAdapter.getCount() - 1 ? R.string.intro_start : R.string.intro_next);
    }

    private void startWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        // Finishing removes the intro from the back stack, so Back from WelcomeActivity does not
        // return here.
        finish();
    }
}
