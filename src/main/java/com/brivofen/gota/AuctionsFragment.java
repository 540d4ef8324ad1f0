/*
 * Shows the auction events for the player's country as rows inside the parent activity's pager and
 * counts each one down once a second. initUI wires the pager buttons and then runs getAuctions,
 * which either reuses the cached AuctionsManager.auctions list or fetches AUCTION events from the
 * remote service. Either way populateItems rebuilds one row per event, giving each row a running
 * numeric id and the Event as its tag. A Handler loop calls refreshData every REFRESH_MILISECONDS
 * to find rows by those ids and update their remaining time, and onDestroyView stops the loop.
 * Armies below level 5 see a dimmed list whose rows ignore taps.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.AuctionsManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Event;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuctionsFragment extends Fragment {

    /**
     * Outer list area; checkForLevel dims it below level 5, and the fetch paths make it visible
     * once data or an error arrives.
     */
    private LinearLayout auctionsContainer;

    public static String SCREEN_NAME = "Auctions";


    /**
     * Set in onViewCreated by casting the host activity, so this fragment only works inside a
     * HomeBaseActivity.
     */
    private HomeBaseActivity parentActivity;

    /**
     * Container of this fragment's rows. It stays null until
     * populateItems first runs, and refreshData does nothing until then.
     */
    private LinearLayout auctionItemsContainer;

    /**
     * Spinner hidden directly only when the server answers with no auctions.
     */
    private MKLoader pbLoading;

    /**
     * Loading overlay, hidden after every fetch outcome and on the cached path.
     */
    private FrameLayout loadingContainer;

    /**
     * Number of events walked by the last populateItems, which is also one past the highest row
     * id. Ids are handed out before the country check, so skipped events leave gaps that
     * refreshData steps over.
     */
    private int unitsCounter;

    /**
     * Non-null while the refresh loop is scheduled; startRefreshTimer uses it to avoid starting a
     * second loop.
     */
    private Handler handler;

    /**
     * Refresh period in milliseconds; 1000 gives one countdown update per second.
     */
    private long REFRESH_MILISECONDS = 1000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auctions, container, false);
    }

    /**
     * Any exception from initUI is caught and ignored, so a failure part way leaves only the steps
     * before it in effect.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.parentActivity = (HomeBaseActivity) getActivity();


        try {
            initUI();
        } catch (Exception ex) {

        }
    }

    /**
     * View lookups come first because the fetch callbacks and checkForLevel use auctionsContainer
     * and loadingContainer. The timer starts last, so the first refresh runs after rows may
     * already exist.
     */
    private void initUI() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "GothamBlack.otf");
        TextView tvTitle = ((TextView) getView().findViewById(R.id.tvTitle));
        tvTitle.setTypeface(tf);

        pbLoading = ((MKLoader) getView().findViewById(R.id.pbLoading));
        loadingContainer = (FrameLayout) getView().findViewById(R.id.loadingContainer);
        auctionsContainer = (LinearLayout) getView().findViewById(R.id.auctionsContainer);


        //HANDLE NEXT BUTTON
        Button btnRightButton = (Button) getView().findViewById(R.id.btnRight);
        btnRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button moves the parent pager to page 2 and the left one to page 0, so
                // this screen sits between them.
                parentActivity.updateInformationViewPager(2);
            }
        });


        //HANDLE BACK BUTTON
        Button btnLeftButton = (Button) getView().findViewById(R.id.btnLeft);
        btnLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(0);
            }
        });


        getAuctions();

        checkForLevel();

        startRefreshTimer();
    }

    /**
     * The threshold is army level 5. For example, level 4 shows the not-available overlay at 50%
     * alpha and skips the intro dialog. Level 5 hides the overlay and may show the first-visit
     * dialog.
     */
    private void checkForLevel() {
        FrameLayout fl = (FrameLayout) getView().findViewById(R.id.notAvailableContainer);
        if (ArmyManager.army.getLevel() < 5) {
            fl.setVisibility(View.VISIBLE);
            auctionsContainer.setAlpha(0.5f);
            auctionsContainer.setEnabled(false);
        } else {
            fl.setVisibility(View.GONE);
            auctionsContainer.setAlpha(1.0f);
            auctionsContainer.setEnabled(true);

            //check if we should open a dialog for auctions
            checkFirstTime();
        }
    }



    /**
     * With a cached list, refetchIndex decides between reuse and a server call. For example, if
     * the index is 1, calls at 1, 2, 3 and 4 reuse the cache and leave it at 5; the next call hits
     * the server and moves it to 6. With no cache, every call goes to the server without touching
     * the index.
     */
    private void getAuctions() {
        if (AuctionsManager.auctions != null) {
            if (AuctionsManager.refetchIndex % 5 != 0) {
                AuctionsManager.refetchIndex++;
                Log.i("REFETCH", "internal-" + AuctionsManager.refetchIndex);
                this.populateItems();
                auctionsContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                return;
            } else {
                AuctionsManager.refetchIndex++;
                Log.i("REFETCH", "server call-" + AuctionsManager.refetchIndex);
            }
        }

        // Asks only for AUCTION events for the army's country, authenticated with the army's
        // access token.
        RemoteService.getInstance().getEventsServiceApi().getEvents(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>() {{
            add(EventsManager.EventType.AUCTION);
        }}, ArmyManager.army.getCountryCode(), new Callback<List<Event>>() {
            @Override
            public void success(List<Event> list, Response response) {
                // A null or empty answer keeps any earlier cached list and existing rows; only the
                // spinner is hidden.
                if (list != null && list.size() > 0) {
                    AuctionsManager.auctions = list;
                    populateItems();
                } else {
                    pbLoading.setVisibility(View.GONE);
                }

                auctionsContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error getting auctions. Please try again...", Toast.LENGTH_LONG).show();
                }

                auctionsContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns when the view is gone, since this also runs from asynchronous fetch callbacks after
     * the fragment may have lost its view.
     */
    private void populateItems() {
        if (getView() == null) {
            return;
        }

        // Stored in the field so refreshData can later look rows up by id inside it.
        auctionItemsContainer = (LinearLayout) getView().findViewById(R.id.auctionsItemsContainer);

        LinearLayout container = auctionItemsContainer;
        unitsCounter = 0;
        container.removeAllViews();


        for (final Event e : AuctionsManager.auctions) {
            final View item = getActivity().getLayoutInflater().inflate(R.layout.auction_item_content, null);
            // The row id equals its index in AuctionsManager.auctions, which lets refreshData find
            // each row with findViewById(i).
            item.setId(unitsCounter);
            unitsCounter++;

            String auctionUnitName = (String) e.getProperties().get("unit_name");
            String auctionUnitType = (String) e.getProperties().get("unit_type");
            // The amount arrives as a string property, and Integer.parseInt throws on text that is
            // not a whole number.
            int auctionUnitCount = Integer.parseInt((String) e.getProperties().get("amount"));
            CountryDescriptor cd = CountriesManager.getCountryByISO((String) e.getProperties().get("country_code"));
            // Events whose country code has no descriptor get no row, though their id number is
            // already used.
            if (cd == null) {
                continue;
            }

            //COUNTRY
            ((TextView) item.findViewById(R.id.tvCountry)).setText(GeneralUtils.concatName(cd.getName(), 20));

            //UNIT NAME
            String unitName = String.format("%s %s", DateUtils.getCommaSeperatedNumber(auctionUnitCount), auctionUnitName);
            ((TextView) item.findViewById(R.id.tvName)).setText(unitName);

            //COUNTRY FLAG
            ((ImageView) item.findViewById(R.id.ivCountry)).setImageResource(cd.getFlag());

            //AUCTION IMAGE
            int auctionImage = ImageUtils.getImageByName(auctionUnitName);
            ((ImageView) item.findViewById(R.id.ivAuctionImage)).setImageResource(auctionImage);

            //ACTUAL VALUE
            ((TextView) item.findViewById(R.id.tvActualValue)).setText(DateUtils.getCommaSeperatedNumber(AuctionsManager.getUnitsActualValue(auctionUnitType, auctionUnitName, auctionUnitCount)));

            //PARTICIPATING
            Integer wasParticipating = LocalStorageManager.getValue("auction_participating_" + e.getId());
            TextView tvParticipating = (TextView) (item.findViewById(R.id.tvParticipating));
            // A stored value of -1 means no participation record, so any other value shows a green
            // Yes.
            tvParticipating.setText(wasParticipating != -1 ? "Yes" : "No");
            tvParticipating.setTextColor(wasParticipating != -1 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.white));


            //PARTICIPANTS
            LinearLayout tvParticipantsContainer = (LinearLayout) (item.findViewById(R.id.tvParticipantsContainer));
            tvParticipantsContainer.setVisibility(View.GONE);

            //PROGRESS
            TextView tvProgress = (TextView) (item.findViewById(R.id.tvProgressValue));

            // The end time is startTime + duration, compared with server time plus time spent on
            // screen. For example, start 1000, duration 500, server time 1200 and 100 passed gives
            // 200 left. Both variables hold this same value.
            long expirationTime = e.getStartTime() + e.getDuration() - (HomeBaseActivity.serverTime + ((HomeBaseActivity) getActivity()).timePassedInScreen);
            long timeRemaining = e.getStartTime() + e.getDuration() - (HomeBaseActivity.serverTime + ((HomeBaseActivity) getActivity()).timePassedInScreen);

            if (timeRemaining < 0) {
                //EXPIRED !!!
                if (tvProgress.getText().equals("Claimed") || tvProgress.getText().equals("Withdrawn") || tvProgress.getText().equals("Auction ended...")) {
                    // tvProgress belongs to the row just inflated, so this sees the layout's
                    // initial text. A match returns from populateItems altogether rather than
                    // skipping one row.
                    return;
                }

                Integer wasClaimed = LocalStorageManager.getValue("auction_claimed_" + e.getId());
                // The stored claim flag maps 1 to Claimed, 0 to Withdrawn and anything else to
                // Auction ended.
                tvProgress.setText(wasClaimed == 1 ? "Claimed" : wasClaimed == 0 ? "Withdrawn" : "Auction ended...");


                //handle claiming here
                handleAuctionEnded(e);
            } else {
                tvProgress.setText(DateUtils.getBuildTimeString(expirationTime));
            }


            //ACTION BUTTON
            final Button btnActionButton = (Button) item.findViewById(R.id.btnAction);
            btnActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The level is checked again at click time, so the action button stays inert
                    // below level 5 even though it always has a listener.
                    if (ArmyManager.army.getLevel() < 5) {
                        return;
                    } else {
                        doClickLogic(item);
                    }
                }
            });


            // The tag carries the Event that refreshData and doClickLogic read back from the row.
            item.setTag(e);
            setClickListener(item);
            container.addView(item);
        }
    }

    /**
     * Opens the claim dialog only when no claim flag (1 or 0) is stored and this army is the
     * auction's leader. OK stores 1 and Cancel stores 0, and both persist, so later rebuilds show
     * Claimed or Withdrawn instead of reopening the dialog.
     */
    private void handleAuctionEnded(final Event e) {
        Integer claimedValue = LocalStorageManager.getValue("auction_claimed_" + e.getId());
        boolean wasClaimed = claimedValue == 1 || claimedValue == 0;

        if (!wasClaimed) {
            if (e.getLeader() != null && e.getLeader().getArmyId().equals(ArmyManager.army.getId())) {
                AuctionsManager.openClaimAuctionDialog(getActivity(), e, new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        LocalStorageManager.setValue("auction_claimed_" + e.getId(), 1);
                        LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                    }

                    @Override
                    public void onCancel() {
                        LocalStorageManager.setValue("auction_claimed_" + e.getId(), 0);
                        LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                    }
                });
            }
        }
    }

    /**
     * Runs every tick but does nothing until populateItems has set auctionItemsContainer. It only
     * updates the countdown text of rows that already exist. An expiry seen here shows Auction
     * ended without reading the claim flag or offering a claim; that happens only on the next
     * populateItems.
     */
    public void refreshData() {
        if (auctionItemsContainer != null && getActivity() != null) {
            for (int i = 0; i < unitsCounter; i++) {
                View item = auctionItemsContainer.findViewById(i);
                if (item == null) {
                    // items without a known country were never added
                    continue;
                }

                Event e = (Event) item.getTag();
                // Skips rows that carry no Event tag.
                if (e != null) {
                    //update progress
                    TextView tvProgress = (TextView) (item.findViewById(R.id.tvProgressValue));

                    long expirationTime = e.getStartTime() + e.getDuration() - (HomeBaseActivity.serverTime + ((HomeBaseActivity) getActivity()).timePassedInScreen);
                    long timeRemaining = e.getStartTime() + e.getDuration() - (HomeBaseActivity.serverTime + ((HomeBaseActivity) getActivity()).timePassedInScreen);

                    if (timeRemaining < 0) {
                        //EXPIRED !!!
                        if (tvProgress.getText().equals("Claimed") || tvProgress.getText().equals("Withdrawn") || tvProgress.getText().equals("Auction ended...")) {
                            // Rows already showing a final state keep their text.
                            continue;
                        }

                        tvProgress.setText("Auction ended...");
                    } else {
                        tvProgress.setText(DateUtils.getBuildTimeString(expirationTime));
                    }
                }
            }
        }
    }

    /**
     * The level is read once when the row is built, so an army that reaches level 5 later needs a
     * rebuild before rows respond to taps.
     */
    private void setClickListener(final View item) {
        if (ArmyManager.army.getLevel() < 5) {
            return;
        } else {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickLogic(item);
                }
            });
        }
    }

    /**
     * Opens the auction dialog for the row's Event. Its refresh callback re-runs getAuctions,
     * which goes through the refetchIndex cache rule rather than always contacting the server.
     */
    private void doClickLogic(final View item) {
        final Event e = (Event) item.getTag();

        AuctionsManager.openAuctionDialog(getActivity(), e, new ParentCallBack() {
            @Override
            public void refresh() {
                getAuctions();
            }
        });
    }

    /**
     * Does nothing if a loop already exists. Otherwise the first tick comes one period after the
     * call.
     */
    public void startRefreshTimer() {
        if (handler != null) {
            return;
        }

        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }


    /**
     * Each run reposts itself, so the loop continues until onDestroyView removes it.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            refreshData();

            // loop this runnable
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    /**
     * Removing the callback and clearing handler stops the ticks and lets a later view start a
     * fresh loop.
     */
    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
            handler = null;
        }
        super.onDestroyView();
    }


    /**
     * Only OK records AUCTION_UNLOCKED and saves it; Cancel does nothing, so the intro appears
     * again on the next level check at level 5 or above.
     */
    private void checkFirstTime() {
        //if the auctions intro was not shown yet, show a dialog introducing the screen
        if (!TutorialManager.getTutorialValue("AUCTION_UNLOCKED")) {
            DialogManager.showGeneralDialog(getActivity(),
                    getLayoutInflater(),
                    "GLOBAL AUCTIONS",
                    "Welcome to the global auctions screen.",
                    "Here you will find various of auctions happening all around the world. Bid on relevant auctions and make sure to check your rank often.",
                    false,
                    true,
                    "OK",
                    null,
                    new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            TutorialManager.setTutorialValue("AUCTION_UNLOCKED", true);
                            TutorialManager.saveOnLocal(getActivity());

                        }

                        @Override
                        public void onCancel() {
                        }
                    }, false);
        }
    }
}
