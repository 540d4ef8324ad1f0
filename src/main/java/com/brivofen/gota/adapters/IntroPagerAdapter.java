/*
 * Feeds a fixed sequence of seven intro pages to a pager through FragmentPagerAdapter. For each
 * position, getItem builds a fresh IntroItemFragment and gives it an argument Bundle with four
 * string keys: image, side_image, title and text. getCount fixes the page count at 7, which keeps
 * the pager's requests inside the switch's cases 0 to 6. The text for every page is hard-coded
 * here rather than read from resources.
 */
package com.brivofen.gota.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.IntroItemFragment;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment and bundle are made per call. FragmentPagerAdapter asks for a page only
        // when the FragmentManager does not already hold that page's fragment, so this does not
        // run on every swipe.
        IntroItemFragment fragment = new IntroItemFragment();
        Bundle bundle = new Bundle();

        // Each case fills the same four keys, with image and side_image given as plain strings
        // rather than resource ids. setArguments is called before returning because a fragment's
        // arguments must be set before it is added.
        switch (position) {
            case 0:
                bundle.putString("image", "INTRO_6");
                bundle.putString("side_image", "BODY_11");
                bundle.putString("title", "WELCOME!");
                bundle.putString("text", "War Tycoon 2 offers you an exciting experience in managing army to prosperity and success.");
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                bundle.putString("image", "INTRO_1");
                bundle.putString("side_image", "BODY_2");
                bundle.putString("title", "COMMAND YOUR ARMY!");
                bundle.putString("text", "Build production units, gold mines, power plants, defense, and more.");
                fragment.setArguments(bundle);
                return fragment;
            case 2:
                bundle.putString("image", "INTRO_2");
                bundle.putString("side_image", "BODY_17");
                bundle.putString("title", "MANAGE RESOURCES WISELY!");
                bundle.putString("text", "Balance between natural resources mining and research and development investments. Trade resources with other players.");
                fragment.setArguments(bundle);
                return fragment;
            case 3:
                bundle.putString("image", "INTRO_3");
                bundle.putString("side_image", "BODY_4");
                bundle.putString("title", "DOMINATE YOUR RIVALS");
                bundle.putString("text", "Form a strong army to initiate various of attacks and missions. Keep your army safe by building a strong defense layout.");
                fragment.setArguments(bundle);
                return fragment;
            case 4:
                bundle.putString("image", "INTRO_4");
                bundle.putString("side_image", "BODY_1");
                bundle.putString("title", "CLANS AND COUNTRY");
                bundle.putString("text", "Create or join a clan to grow stronger and show your dominance. Join or initiate wars against other countries to weaken your opponents.");
                fragment.setArguments(bundle);
                return fragment;
            case 5:
                bundle.putString("image", "INTRO_5");
                bundle.putString("side_image", "BODY_1000");
                bundle.putString("title", "WORLD MAP");
                bundle.putString("text", "Visit various locations in the world. Trade with devious natural resource traders and try your luck in the casino.");
                fragment.setArguments(bundle);
                return fragment;
            case 6:
                bundle.putString("image", "INTRO_0");
                bundle.putString("side_image", "BODY_14");
                bundle.putString("title", "LEAD THE WAY!");
                bundle.putString("text", "War Tycoon 2 covers a wide range of aspects in leading an army. Enjoy the adventure and good luck!");
                fragment.setArguments(bundle);
                return fragment;
        }
        // Reached only for positions outside 0 to 6; since getCount returns 7, the pager does not
        // request those.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the number of switch cases; raising it without adding a case makes getItem
        // return null for the new positions.
        return 7;
    }
}
