/*
 * Shows and runs two auction dialogs: one for bidding on an open auction and one for claiming an
 * auction that has been won. Both dialogs read the unit name, unit type, amount and country code
 * from the auction Event's properties. Both price the lot with getUnitsActualValue and fetch the
 * event leaderboard to find the current army's entry and rank. A bid passes placeBid's local
 * checks before addPlaceBidOnServer sends it. A claim deducts the bid plus country tax, grants the
 * lot through giveReward and credits the tax to the country. State is shared through the static
 * ArmyManager.army, per-auction counters in LocalStorageManager, and view tags that carry numbers
 * from the async callbacks to the click handlers.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.HomeBaseActivity;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.EventScore;
import com.brivofen.gota.vo.server.NaturalResource;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuctionsManager {

    /**
     * CHECK_RANK_PREFIX, LAST_CHECKED_RANK_PREFIX and AUCTION_PARTICIPATING_PREFIX are each joined
     * here with an auction id to form per-auction keys in LocalStorageManager's number storage.
     */
    public static final String CHECK_RANK_PREFIX = "check_rank_";
    public static final String LAST_CHECKED_RANK_PREFIX = "last_checked_rank_";
    public static final String AUCTION_PARTICIPATING_PREFIX = "auction_participating_";
    public static final String AUCTION_CLAIMED_PREFIX = "auction_claimed_";
    public static final int WITHDRAWN = 0;
    public static final int CLAIMED = 1;

    public static final String CLAIMED_TEXT = "Claimed";
    public static final String WITHDRAWN_TEXT = "Withdrawn";

    public static List<Event> auctions;
    public static final int refetchNumber = 5;
    public static int refetchIndex = 5;

    public static final String AUCTION_ENDED_TEXT = "Auction ended...";
    /**
     * Number of rank checks granted for an auction the first time its bid dialog opens; each
     * check-rank click spends one.
     */
    public static final int INITIAL_CHECK_RANK_AMOUNT = 3;

    /**
     * Builds the bid dialog synchronously and shows it at once, while two async leaderboard
     * requests fill in the participant count, the player's current bid and rank afterwards. The
     * tvYourBid tag carries the player's last bid from those callbacks to the place-bid click, and
     * placeBid requires the new bid to be strictly higher than it.
     */
    public static void openAuctionDialog(Activity activity, Event auction, ParentCallBack parentCallBack) {
        View view = activity.getLayoutInflater().inflate(R.layout.auction_dialog, null);

        String unitName = (String) auction.getProperties().get("unit_name");
        String unitType = (String) auction.getProperties().get("unit_type");
        // amount and minBid arrive as strings in the properties map, so a missing or non-numeric
        // value throws here before any view is filled.
        int amount = Integer.parseInt((String) auction.getProperties().get("amount"));
        int minBidPercent = Integer.parseInt((String) auction.getProperties().get("minBid"));

        CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO((String) auction.getProperties().get("country_code"));
        // An unknown country code leaves the method without showing any dialog.
        if (countryDescriptor == null)
            return;

        ((TextView) view.findViewById(R.id.tvCountry)).setText
                (GeneralUtils.concatName(countryDescriptor.getName(), 20));
        ((ImageView) view.findViewById(R.id.ivCountry)).setImageResource
                (countryDescriptor.getFlag());

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(String.format("%s %s", DateUtils.getCommaSeperatedNumber(amount), unitName));

        ((ImageView) view.findViewById(R.id.thumbnailImageView)).setImageResource
                (ImageUtils.getImageByName(unitName));

        int actualValue = getUnitsActualValue(unitType, unitName, amount);

        ((TextView) view.findViewById(R.id.tvActualValue)).setText(DateUtils.getCommaSeperatedNumber(actualValue));
        // The minimum bid is derived by MathUtils.getValue from the minBid property and the
        // computed actual value; it seeds the bid field, the tag and the lower bound in the text
        // watcher.
        Integer minBid = MathUtils.getValue(minBidPercent, actualValue);
        ((TextView) view.findViewById(R.id.tvMinBid)).setText(DateUtils.getCommaSeperatedNumber(minBid));

        final TextView tvYourBid = (TextView) view.findViewById(R.id.tvYourBid);
        // Until the leaderboard reply arrives, or if it fails, the last-bid tag stays at minBid,
        // so a bid equal to minBid is rejected by placeBid in that window.
        tvYourBid.setTag(minBid);

        final EditText etBidAmount = (EditText) view.findViewById(R.id.etBidAmount);
        etBidAmount.setText(String.valueOf(minBid));

        final TextView tvParticipants = (TextView) view.findViewById(R.id.tvParticipants);
        final TextView tvLastCheckedRank = (TextView) view.findViewById(R.id.tvLastCheckedRank);

        Integer mayCheckRank = LocalStorageManager.getValue(CHECK_RANK_PREFIX + auction.getId());
        // getValue's -1 is treated as no stored count, so the initial allowance is written only
        // once per auction and later openings keep the remaining count.
        if(mayCheckRank == -1){
            LocalStorageManager.setValue(CHECK_RANK_PREFIX + auction.getId(), INITIAL_CHECK_RANK_AMOUNT);
            LocalStorageManager.saveNumbersStorageOnLocal(activity);
        }

        final Button btnCheckRank = view.findViewById(R.id.btnCheckRank);

        toggleBtnCheckRank(auction, btnCheckRank);

        btnCheckRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is decremented and saved before the request is sent, so a check is
                // used up even when getEventLeaders fails.
                Integer mayCheckRank = LocalStorageManager.getValue(CHECK_RANK_PREFIX + auction.getId());
                LocalStorageManager.setValue(CHECK_RANK_PREFIX + auction.getId(), mayCheckRank - 1);
                LocalStorageManager.saveNumbersStorageOnLocal(activity);

                RemoteService.getInstance().getEventsServiceApi().getEventLeaders(ArmyManager.army.getAccessToken(),
                        auction.getId(), new Callback<List<EventScore>>() {
                            @Override
                            public void success(List<EventScore> eventScores, Response response) {
                                tvParticipants.setText(String.valueOf(eventScores.size()));

                                // This handler calls getMyScoreRank with the found score, which
                                // reads its army id; the button is only made visible by the
                                // initial fetch when that score is non-null.
                                EventScore myScore = getMyScore(eventScores);

                                // The rank is computed locally from the returned scores and
                                // stored, so the next opening of the dialog can show it without
                                // spending a check.
                                int lastCheckedRank = getMyScoreRank(eventScores, myScore);
                                tvLastCheckedRank.setText(String.valueOf(lastCheckedRank));

                                LocalStorageManager.setValue(LAST_CHECKED_RANK_PREFIX + auction.getId(), lastCheckedRank);
                                LocalStorageManager.saveNumbersStorageOnLocal(activity);

                                // Re-evaluates the button after the decrement so its label shows
                                // the new remaining count, or disables it at zero.
                                toggleBtnCheckRank(auction, btnCheckRank);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(activity, "getEventLeaders failed. Try again later...", Toast.LENGTH_LONG).show();
                                Log.i("EVENTS", "getEventLeaders failed! " + error.getMessage());
                            }
                        });
            }
        });

        // The initial fetch decides whether the player is already participating: with a score, the
        // bid, rank controls and stored rank are shown; without one, the rank controls are hidden.
        RemoteService.getInstance().getEventsServiceApi().getEventLeaders(ArmyManager.army.getAccessToken(),
                auction.getId(), new Callback<List<EventScore>>() {
                    @Override
                    public void success(List<EventScore> eventScores, Response response) {
                        tvParticipants.setText(String.valueOf(eventScores.size()));

                        EventScore myScore = getMyScore(eventScores);

                        TextView tvCheckedText = (TextView) view.findViewById(R.id.tvCheckedText);

                        if (myScore != null) {
                            tvYourBid.setText(DateUtils.getCommaSeperatedNumber(myScore.getScore()));
                            // The score is narrowed to int because the place-bid handler reads the
                            // tag back with an int cast.
                            tvYourBid.setTag((int) myScore.getScore());

                            btnCheckRank.setVisibility(View.VISIBLE);
                            tvLastCheckedRank.setVisibility(View.VISIBLE);

                            int lastCheckedRank = LocalStorageManager.getValue(LAST_CHECKED_RANK_PREFIX + auction.getId());
                            // The stored last rank uses -1 for never checked, which is displayed
                            // as N/A.
                            tvLastCheckedRank.setText(lastCheckedRank != -1 ? String.valueOf(lastCheckedRank) : "N/A");

                            tvCheckedText.setText("Last checked rank");
                        } else {
                            tvYourBid.setText("N/A");
                            // A tag of 0 means no previous bid, so any positive bid passes the
                            // higher-than-last-bid check.
                            tvYourBid.setTag(0);

                            btnCheckRank.setVisibility(View.GONE);
                            tvLastCheckedRank.setVisibility(View.GONE);

                            tvCheckedText.setText("Not participating");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(activity, "getEventLeaders failed. Try again later...", Toast.LENGTH_LONG).show();
                        Log.i("EVENTS", "getEventLeaders failed! " + error.getMessage());
                    }
                });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        final Button btnPlaceBid = (Button) view.findViewById(R.id.btnPlaceBid);
        btnPlaceBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is ignored instead of parsed, which would throw.
                if (etBidAmount.getText().toString().isEmpty())
                    return;

                // Reads the last bid left by the leaderboard callback, or minBid if the callback
                // has not run yet.
                int lastBid = (int) tvYourBid.getTag();
                int bidAmount = Integer.parseInt(etBidAmount.getText().toString());

                placeBid(activity, dialog, auction.getId(), lastBid, bidAmount, parentCallBack);
            }
        });

        etBidAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text leaves the button in whatever state it had. Otherwise the button is
                // enabled only for values from minBid to 100000000 inclusive, a range that fits
                // the Integer.parseInt in the click handler. For example, with minBid 5000, an
                // input of 4999 disables the button and 5000 enables it.
                if(!s.toString().isEmpty()) {
                    Long input = Long.valueOf(s.toString());

                    if (input < minBid) {
                        btnPlaceBid.setAlpha(.5f);
                        btnPlaceBid.setEnabled(false);
                    } else if(input > 100000000) {
                        btnPlaceBid.setAlpha(.5f);
                        btnPlaceBid.setEnabled(false);
                    } else {
                        btnPlaceBid.setAlpha(1f);
                        btnPlaceBid.setEnabled(true);
                    }
                }
            }
        });

        Button btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // The auction has ended when its start time plus duration lies before the server time plus
        // the time spent on this screen. For example, a start of 1000, a duration of 500 and a
        // current time of 1600 give -100, so every bidding control is dimmed and disabled. This
        // cast requires the caller to be a HomeBaseActivity.
        if(auction.getStartTime() + auction.getDuration() -
                (HomeBaseActivity.serverTime + ((HomeBaseActivity) activity).timePassedInScreen) < 0) {
            btnCheckRank.setEnabled(false);
            btnCheckRank.setAlpha(.5f);

            btnPlaceBid.setEnabled(false);
            btnPlaceBid.setAlpha(.5f);

            etBidAmount.setEnabled(false);
            etBidAmount.setAlpha(.5f);
        }

        dialog.show();
    }

    /**
     * Shows the stored remaining-check count on the button. For example, 3 gives "CHECK RANK (3
     * left)", while zero or a negative count disables and dims the button.
     */
    private static void toggleBtnCheckRank(Event auction, Button btnCheckRank) {
        if(LocalStorageManager.getValue(CHECK_RANK_PREFIX + auction.getId()) <= 0){
            btnCheckRank.setEnabled(false);
            btnCheckRank.setAlpha(.5f);
            btnCheckRank.setText("CHECK RANK");
        }else{
            btnCheckRank.setEnabled(true);
            btnCheckRank.setAlpha(1f);
            btnCheckRank.setText("CHECK RANK" +
                    String.format(" (%s left)", LocalStorageManager.getValue(CHECK_RANK_PREFIX + auction.getId())));
        }
    }

    /**
     * Returns the 1-based position of myScore's army id in the scores sorted from highest to
     * lowest. For example, scores 500, 900 and 700 with the player on 700 sort to 900, 700, 500
     * and give rank 2. Because the stream sort is stable, equal scores keep the server's order. If
     * the id is absent, the result is the list size plus one.
     */
    private static int getMyScoreRank(List<EventScore> eventScores, EventScore myScore) {
        int myRank = 1;
        for (EventScore eventScore : eventScores.stream().sorted(Comparator.comparing(EventScore::getScore).reversed()).collect(Collectors.toList())) {
            if (Objects.equals(eventScore.getArmyId(), myScore.getArmyId())) {
                break;
            }
            myRank++;
        }
        return myRank;
    }

    /**
     * Runs the client-side checks in order and stops at the first one that fails. The gold balance
     * must cover the bid, at least one black coin must be available,
     * RndManager.validateMaxGoldInAction must accept the amount, and the bid must exceed the last
     * bid. Gold is only compared here; it is deducted later, when the won auction is claimed.
     */
    private static void placeBid(final Activity activity, final Dialog auctionDialog, final String id, int lastBid, final int bidAmount, final ParentCallBack parentCallBack) {

        if(ArmyManager.army.getResources() < bidAmount) {
            AppsFlyerManager.logEvent(activity, "auction_bid_no_gold");
            DialogManager.showNoGoldDialog(activity);
            return;
        }

        if(ArmyManager.army.getBlackCoins() < 1) {
            AppsFlyerManager.logEvent(activity, "auction_bid_no_crystals");
            DialogManager.showNoCrystalsDialog(activity);
            return;
        }

        // A false result from validateMaxGoldInAction ends the bid without a message from this
        // method.
        if(!RndManager.validateMaxGoldInAction(activity, bidAmount))
            return;

        if(bidAmount <= lastBid) {
            Toast.makeText(activity, "Your bid should be higher than your last bid", Toast.LENGTH_SHORT).show();
            return;
        }

        AppsFlyerManager.logEvent(activity, "auction_bid_ok");

        addPlaceBidOnServer(activity, auctionDialog, id, bidAmount, parentCallBack);
    }

    /**
     * Sends the bid as an event score. Only on success does the bid cost one black coin; the
     * success handler also increments the BID_1_AUCTION counter, marks the auction as
     * participating, refreshes the parent and closes the dialog. On failure only a toast is shown,
     * nothing is spent and the dialog stays open.
     */
    private static void addPlaceBidOnServer(final Activity activity, final Dialog auctionDialog,
                                            final String id, final int bidAmount, final ParentCallBack parentCallBack) {
        RemoteService.getInstance().getEventsServiceApi().
                addEventScore(ArmyManager.army.getAccessToken(), id,
                        Math.toIntExact(bidAmount), new Callback<List<EventScore>>() {
                            @Override
                            public void success(List<EventScore> eventScores, Response response) {
                                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 1);
                                ArmyManager.saveArmyOnLocal(activity);
                                Integer bid1Auction = LocalStorageManager.getValueOrDefault(LocalStorageManager.BID_1_AUCTION, 0);
                                LocalStorageManager.setValue(LocalStorageManager.BID_1_AUCTION, ++bid1Auction);
                                LocalStorageManager.saveNumbersStorageOnLocal(activity);
                                Toast.makeText(activity, "Bid placed successfully!", Toast.LENGTH_LONG).show();

                                // The participating flag is stored as 1 under the per-auction key
                                // and saved with the other number-storage values.
                                LocalStorageManager.setValue(AUCTION_PARTICIPATING_PREFIX + id, 1);
                                LocalStorageManager.saveNumbersStorageOnLocal(activity);

                                parentCallBack.refresh();
                                auctionDialog.cancel();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(activity, "Failed to place bid! Try again", Toast.LENGTH_LONG).show();
                            }
                        });
    }

    /**
     * Returns the first score whose non-null army id equals the current army's id, or null when
     * the player has no entry, which callers treat as not participating.
     */
    private static EventScore getMyScore(List<EventScore> eventScores) {
        for (EventScore eventScore : eventScores) {
            if (eventScore.getArmyId() != null && eventScore.getArmyId().equals(ArmyManager.army.getId())) {
                return eventScore;
            }
        }
        return null;
    }

    /**
     * Fetches the auction's country first because its auction tax rates are needed to price the
     * claim; the dialog is built only inside that success callback. The leaderboard is then
     * fetched to fill in the bid, rank, tax and total. Those values are left in view tags for the
     * OK handler.
     */
    public static void openClaimAuctionDialog(final Activity activity, final Event auction, final GeneralDialogCallBack generalDialogCallBack) {

        final CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO((String) auction.getProperties().get("country_code"));
        if (countryDescriptor == null)
            return;

        RemoteService.getInstance().getCountryServiceV2Api().getCountry
                ("ADMIN", countryDescriptor.getCode(), new Callback<CountryV2>() {
                    @Override
                    public void success(final CountryV2 countryV2, Response response) {
                        // Everything below runs only after the country reply, so if the country
                        // request fails no claim dialog appears.
                        MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);

                        View view = activity.getLayoutInflater().inflate(R.layout.claim_auction_dialog, null);

                        String unitName = (String) auction.getProperties().get("unit_name");
                        String unitType = (String) auction.getProperties().get("unit_type");
                        final int amount = Integer.parseInt((String) auction.getProperties().get("amount"));

                        ((TextView) view.findViewById(R.id.tvCountry)).setText
                                (GeneralUtils.concatName(countryDescriptor.getName(), 20));

                        ((TextView) view.findViewById(R.id.tvName)).setText(String.format(
                                "%s %s", DateUtils.getCommaSeperatedNumber(amount), unitName));

                        ((ImageView) view.findViewById(R.id.ivCountry)).setImageResource
                                (countryDescriptor.getFlag());

                        ((ImageView) view.findViewById(R.id.ivAuctionImage)).setImageResource
                                (ImageUtils.getImageByName(unitName));

                        final int actualValue = AuctionsManager.getUnitsActualValue(unitType, unitName, amount);
                        ((TextView) view.findViewById(R.id.tvActualValue)).setText(DateUtils.getCommaSeperatedNumber(actualValue));

                        final TextView tvParticipants = (TextView) view.findViewById(R.id.tvParticipants);
                        final TextView tvFinalRank = (TextView) view.findViewById(R.id.tvFinalRank);
                        final TextView tvYourBid = (TextView) view.findViewById(R.id.tvYourBid);
                        final TextView tvCountryTax = (TextView) view.findViewById(R.id.tvCountryTax);
                        final TextView tvTotal = (TextView) view.findViewById(R.id.tvTotal);
                        final LinearLayout tvCountryTaxContainer = (LinearLayout) view.findViewById(R.id.tvCountryTaxContainer);

                        RemoteService.getInstance().getEventsServiceApi().getEventLeaders(ArmyManager.army.getAccessToken(),
                                auction.getId(), new Callback<List<EventScore>>() {
                                    @Override
                                    public void success(List<EventScore> eventScores, Response response) {
                                        tvParticipants.setText(String.valueOf(eventScores.size()));

                                        EventScore myScore = getMyScore(eventScores);
                                        if (myScore != null) {
                                            // The bid is shown with a discount figure:
                                            // MathUtils.getPercentage of the bid against the
                                            // actual value, subtracted from 100.
                                            tvYourBid.setText(String.format("%s (-%s%% from actual value)",
                                                    DateUtils.getCommaSeperatedNumber(myScore.getScore()),
                                                    100 - MathUtils.getPercentage(myScore.getScore(), actualValue)));

                                            int rank = getMyScoreRank(eventScores, myScore);
                                            tvFinalRank.setText(String.valueOf(rank));
                                            int tax = 0;
                                            if (countryV2 == null) {
                                                tvCountryTaxContainer.setVisibility(View.GONE);
                                            } else {
                                                int percent;
                                                // Armies whose country code matches the auction's
                                                // country pay the residence rate; all others pay the
                                                // foreigner rate.
                                                if (ArmyManager.army.getCountryCode().equals(countryDescriptor.getCode())) {
                                                    percent = countryV2.getTaxAuctionsResidence();
                                                } else {
                                                    percent = countryV2.getTaxAuctionsForeiginer();
                                                }
                                                // The tax is derived by MathUtils.getValue from the
                                                // chosen rate and the bid; when no country data is
                                                // present, the tax stays 0 and its row is hidden.
                                                tax = MathUtils.getValue(percent, myScore.getScore());
                                                tvCountryTax.setText(String.format("%s (%s%% from your bid)",
                                                        DateUtils.getCommaSeperatedNumber(tax), percent));
                                            }

                                            // The amount to pay is the bid plus the tax. For
                                            // example, a bid of 10000 with a tax of 500 shows
                                            // 10500.
                                            tvTotal.setText(DateUtils.getCommaSeperatedNumber(myScore.getScore() + tax));

                                            // The OK handler casts this tag to long, so it depends
                                            // on score plus tax boxing as a Long; the tax tag is
                                            // read back as an int.
                                            tvYourBid.setTag((myScore.getScore() + tax));
                                            tvCountryTax.setTag(tax);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(activity, "getEventLeaders failed. Try again later...", Toast.LENGTH_LONG).show();
                                        Log.i("EVENTS", "getEventLeaders failed! " + error.getMessage());
                                    }
                                });


                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        Button btnOk = (Button) view.findViewById(R.id.btnOk);
                        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                        builder.setView(view);
                        final AlertDialog dialog = builder.create();

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A null tag means the leaderboard has not answered, the request
                                // failed, or the player has no score; in each case OK does nothing
                                // and the dialog stays open because it cannot be cancelled from
                                // outside.
                                if (tvYourBid.getTag() == null)
                                    return;
                                // Despite the variable name, this is the total of bid plus tax,
                                // and the gold check compares it against the army's resources.
                                long tax = (long) tvYourBid.getTag();
                                if (ArmyManager.army.getResources() < tax) {
                                    AppsFlyerManager.logEvent(activity, "auction_no_gold_claim");
                                    DialogManager.showNoGoldDialog(activity);
                                    return;
                                }

                                AppsFlyerManager.logEvent(activity, "auction_claim_ok");

                                // The tutorial flag is recorded only for armies at level 7 or
                                // higher.
                                if (ArmyManager.army.getLevel() >= 7) {
                                    TutorialManager.setTutorialValue("WIN_AND_CLAM_AUCTION", true);
                                    TutorialManager.saveOnLocal(activity);
                                }

                                // Gold is deducted before giveReward runs, and giveReward ends by
                                // saving the army, which persists both the deduction and the
                                // reward.
                                ArmyManager.army.setResources(ArmyManager.army.getResources() - (Long)tvYourBid.getTag());

                                giveReward(unitType, unitName, amount, activity);

                                // The tax part of the payment is credited in gold to the auction
                                // country's bank balance.
                                CountriesManager.addToBankBalance(countryDescriptor.getCode(), (int) tvCountryTax.getTag(), "gold");

                                if (generalDialogCallBack != null)
                                    generalDialogCallBack.onOk();

                                dialog.cancel();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (generalDialogCallBack != null)
                                    generalDialogCallBack.onCancel();
                                dialog.cancel();
                            }
                        });

                        // The close button dismisses the dialog without calling either callback
                        // method, unlike Cancel.
                        Button btnClose = (Button) view.findViewById(R.id.btnClose);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

                        // Disabling outside touches and back-press cancellation leaves the OK,
                        // Cancel and close buttons as the only ways out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        // The WIN_1_AUCTION counter is increased each time the claim dialog is
                        // built, before the player confirms or cancels.
                        Integer winAuctionCounter = LocalStorageManager.getValueOrDefault(LocalStorageManager.WIN_1_AUCTION, 0);
                        LocalStorageManager.setValue(LocalStorageManager.WIN_1_AUCTION, ++winAuctionCounter);
                        LocalStorageManager.saveNumbersStorageOnLocal(activity);

                        dialog.show();
                    }

                    // A failed country request is ignored, so no dialog or message appears.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Adds the amount to the army's matching natural resource, attack unit or defence unit,
     * accepting several spellings of each type. For units, it measures worth and the category's
     * attack or defence points before and after the change and shows the differences in a toast.
     * Unknown types or names change nothing, but the army is still saved.
     */
    public static void giveReward(String unitType, String unitName, int amount, Activity activity) {
        switch (unitType) {
            case "NATURAL_RESOURCE":
            case "NATURAL RESOURCES":
                NaturalResource naturalResource = ArmyManager.getNaturalResourceByName(unitName);
                if (naturalResource != null) {
                    naturalResource.setAmount(naturalResource.getAmount() + amount);
                }
                break;
            case "ATTACK_UNIT":
            case "ATTACK UNITS":
            case "SPECIAL_ATTACK_UNIT":
                AttackUnit attackUnit = ArmyManager.getAttackUnitByName(unitName);
                if (attackUnit != null) {
                    // Worth and points are read on both sides of setAmount so that the toast
                    // reports only the gain from this reward.
                    long worthBefore = ArmyManager.calculateWorth();
                    long attackBefore = (ArmyManager.getAttackPoints().get(ArmyManager.getAttackTypeByUnitCategory(attackUnit.getUnitCategory())));
                    attackUnit.setAmount((attackUnit.getAmount() + amount));
                    long worthAfter = ArmyManager.calculateWorth();
                    long attackAfter = (ArmyManager.getAttackPoints().get(ArmyManager.getAttackTypeByUnitCategory(attackUnit.getUnitCategory())));
                    ArmyManager.showActionResultsToast(activity,  new ActionResult(true, attackAfter - attackBefore,
                            attackUnit.getUnitCategory(), worthAfter - worthBefore, false));
                }
                break;
            case "DEFENCE_UNIT":
            case "DEFENCE UNITS":
            case "DEFENSE UNITS":
                DefenceUnit defenceUnit = ArmyManager.getDefenceUnitByName(unitName);
                if(defenceUnit != null) {
                    long worthBefore = ArmyManager.calculateWorth();
                    // Defence points are also keyed through getAttackTypeByUnitCategory, the same
                    // lookup the attack branch uses.
                    long defenseBefore = (ArmyManager.getDefensePoints().get(ArmyManager.getAttackTypeByUnitCategory(defenceUnit.getUnitCategory())));
                    defenceUnit.setAmount(defenceUnit.getAmount() + amount);
                    long worthAfter = ArmyManager.calculateWorth();
                    long defenseAfter = (ArmyManager.getDefensePoints().get(ArmyManager.getAttackTypeByUnitCategory(defenceUnit.getUnitCategory())));
                    // The first ActionResult argument is false here and true in the attack branch.
                    ArmyManager.showActionResultsToast(activity,  new ActionResult(false, defenseAfter - defenseBefore,
                            defenceUnit.getUnitCategory(), worthAfter - worthBefore, false));
                }
                break;
            default:
                break;
        }

        ArmyManager.saveArmyOnLocal(activity);
    }

    /**
     * Returns the lot's value as an int, or 0 for an unknown type, a name not found in any later
     * lookup, or any exception, including a null type. Natural resources are priced at the latest
     * date's value times the amount. Ordinary attack units and defence units are priced at
     * resource cost times the amount. Special attack units add black-coin cost times 10000: for
     * example, a cost of 200 with an amount of 50 gives 10000, and adding a black-coin cost of 3
     * gives 40000.
     */
    public static int getUnitsActualValue(String unitType, String unitName, int amount) {
        try {
            // Cases fall through on purpose: an unknown name is looked up as the next kind of unit
            switch (unitType) {
                case "NATURAL_RESOURCE":
                case "NATURAL RESOURCES":
                    if (ArmyManager.getNaturalResourceByName(unitName) != null) {
                        return (int) (NaturalResourcesManager.getLatestDate(unitName).getValue() * amount);
                    }
                case "ATTACK_UNIT":
                case "ATTACK UNITS": {
                    AttackUnit a = ArmyManager.getAttackUnitByName(unitName);
                    // For a null unit, isSpecialAttackUnit is called before the null check, and
                    // any exception it throws is caught and gives 0.
                    if(ArmyManager.isSpecialAttackUnit(a))
                        return (int) (a.getResourcesCost() * amount + a.getBlackCoinsCost() * 10000L);
                    if (a != null) {
                        return (int) (a.getResourcesCost() * amount);
                    }
                }
                case "SPECIAL_ATTACK_UNIT": {
                    AttackUnit a = ArmyManager.getAttackUnitByName(unitName);
                    // Reached directly for SPECIAL_ATTACK_UNIT or by falling through from the
                    // attack case; the black-coin term is added here whether or not the unit is
                    // special.
                    if (a != null) {
                        return (int) (a.getResourcesCost() * amount + a.getBlackCoinsCost() * 10000L);
                    }
                    break;
                }
                case "DEFENCE_UNIT":
                case "DEFENCE UNITS":
                case "DEFENSE UNITS":
                    // Defence types skip every earlier lookup and go straight to the defence-unit
                    // lookup after the switch.
                    break;
                default:
                    return 0;
            }
            // The break from a special attack case that found nothing also lands here, so an
            // unmatched name gets a final lookup as a defence unit.
            DefenceUnit d = ArmyManager.getDefenceUnitByName(unitName);
            if(d != null) {
                // The long product is truncated by the int cast, so very large values wrap instead
                // of failing.
                return (int) (d.getResourcesCost() * amount);
            }
        } catch (Exception e) {
        }

        return 0;
    }
}
