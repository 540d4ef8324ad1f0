/*
 * Shows a random gameplay tip in a sliding panel, through one shared manager obtained with
 * getInstance. initView must run first to hand over the container, text view and activity; until
 * then show only records the activity and returns. Each show call slides the container up with
 * AnimationTool and puts one randomly chosen tip string into the text view.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class GameTipsManager {

	/**
	 * Created lazily by getInstance and then held statically, so the views passed to initView stay
	 * referenced as long as this class holds the instance.
	 */
	private static GameTipsManager advisorManager;

	private FrameLayout tipsContainer;
	private boolean closedClicked = false;

	/**
	 * The instance initializer block fills this list when the manager is constructed, so its
	 * entries exist before any show call can index into it.
	 */
	private List<String> tips = new ArrayList<String>() {
		{
			add("To avoid pirate attacks, keep your deterrence level high. Each successful attack on any pirate will increase your deterrence level.");
			add("Short on gold? Visit the casino and play roulette to earn more gold. The casino is located in Romania.");
			add("Need more crystals? Complete missions or go to the 'SHOP' -> Extra tab for more free options.");
			add("To maintain an operational army, keep your electricity high to avoid halting your production.");
			add("Make sure to build the maximum gold mines amount you can. This will increase the gold generated in each production cycle.");
			add("It's recommended to mine natural resources all the time. Natural resources are required for research upgrades.");
			add("Check the natural resources trends graph occasionally. Mine when the price is low and sale or trade when it's high.");
			add("Natural resource traders are located around the world. They can offer you bad or great deals depending on your trading relations.");
			add("Keep your trading relations high to get up to 150% gold more on your natural resource deals.");
			add("Clan events are a great way to show your clan dominance.");
			add("Participating in events will give you medals. Each medal is worth an amount of XP that can be used to make your captains stronger.");
			add("Captains will give you a big advantage in battle!. Each captain adds a fixed percentage of attack points to each attack.");
			add("To make an impact on multiple armies, use diplomacy! Vote for peace or war or initiate a resolution.");
			add("Winning wars will give a high amount of gold to the winning armies. The losers will lose a lot of it.");
			add("Joining or creating a strong clan is the best way to improve your dominance and scare away aggressive armies.");
			add("Making friends is a lot easier to make enemies. Choose carefully who you're attacking and to which clan he belongs.");
			add("You can attack or message other armies by selecting an army from the ranks tables or from the world map.");
			add("Each special forces unit like a Nuclear bomber or underwater carrier has 1000 attack points each.");
			add("You can restore your account from the settings screen.");
			add("You can discuss resolutions with all the armies in your country in the DIPLOMACY screen under the messages tab.");
			add("Each production building upgrade allows you to build more units. Upgrades take time so plan it wisely.");
			add("To check out what's happening with your country, click on the country flag from the home screen, or from the world map");
			add("Presidential Election will happen from time to time. Make sure you vote and make an impact.");
			add("When biding on auctions, make sure to check the country tax for residence or foreigners, and take it into account,");
			add("Don't forget to donate gold and crystals to your country bank. These resources will be used at time of war and for development.");
			add("To get patriotism points, build military projects. Military projects are available in various countries.");
			add("Military projects are limited in countries. Donate to the country bank to allow your leadership to allow more projects and more types.");
			add("Military projects require a large number of resources. Make sure you mine natural resources all the time.");
		}
	};
	
	
	/**
	 * Set only by initView; show checks it before touching tipsContainer or text, which would
	 * otherwise still be null.
	 */
	private boolean initialized;
	private TextView text;
	private ImageView image;
	private Activity activity;

	/**
	 * Private so the only way to get a manager is getInstance, which keeps one shared copy.
	 */
	private GameTipsManager() {
	}

	/**
	 * The first call creates the manager and every later call returns that same object; the null
	 * check and assignment have no locking around them.
	 */
	public static GameTipsManager getInstance() {
		if (advisorManager == null) {
			advisorManager = new GameTipsManager();
		}
		return advisorManager;
	}

	/**
	 * Must be called before show; calling it again replaces the stored views, so later tips appear
	 * in the newest container.
	 */
	public void initView(Activity activity, FrameLayout tipsContainer, TextView text, ImageView image) {
		this.activity = activity;
		this.tipsContainer = tipsContainer;
		this.text = text;
		this.image = image;
		initialized = true;
	}

	public void show(Activity activity) {
		// The activity is stored before the initialized check, so even a call that returns early
		// replaces the previously stored activity.
		this.activity = activity;
		
		if(!initialized){
			return;
		}
		
		// The slide animation is started before the text is set, so the new tip is written while
		// the panel is moving into view.
		AnimationTool.slideUp(activity, tipsContainer);

		// The bounds are the first and last valid indices, so with the list as built here a result
		// inside them always maps to an existing tip.
		int random = MathUtils.getRandom(0, tips.size() - 1);
		text.setText(tips.get(random));
	}
}
