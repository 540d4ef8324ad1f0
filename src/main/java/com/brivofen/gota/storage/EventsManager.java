/*
 * Maps event award types and leaderboard placings to medal images, XP values and display labels,
 * and sends votes on events to the server. Medal keys are an AwardType name plus a place postfix
 * such as "_1", and getMedalDrawableByString and getMedalXp resolve the same twelve keys, so
 * calculateTotalXp can sum XP straight from the army's property map, where medal keys hold counts.
 * getMedalDrawableByScorePosition turns a score position into such a key using ten-place bands, or
 * narrower bands for clan medals, and updateMedalsView shows the matching three images with band
 * labels. voteForEvent reads the access token from ArmyManager.army, so the army must be set.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.callbacks.EventVoteCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.vo.server.Event;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsManager {

    public static List<Event> wars;
    public static EventStatus activeEventIndication;
    public static long eventTimeleft;

    /**
     * Appended to an AwardType name to form a medal key, e.g. COMBAT_AWARD plus "_2" gives
     * "COMBAT_AWARD_2".
     */
    public static final String FIRST_PLACE_POSTFIX = "_1";
    public static final String SECOND_PLACE_POSTFIX = "_2";
    public static final String THIRD_PLACE_POSTFIX = "_3";

    public static final String ENEMY_COUNTRY_CODE = "enemyCountryCode";
    public static final String INITIATOR_ID = "initiatorId";
    public static final String ATTACKER_COUNTRY_CODE = "attackerCountryCode";

    public enum EventType {
        EVENT_COLONY,
        EVENT_CLAN,
        EVENT_COUNTRY,
        WAR,
        AUCTION,
        ELECTIONS
    }

    public enum EventStatus {
        SCHEDULED,
        RUNNING,
        COMPLETED,
        DELETED_SCORES,
        FAILED
    }

    /**
     * Asynchronous: on success the returned Event goes to the callback if one was given; on
     * failure a long toast is shown and the callback is not called.
     */
    public static void voteForEvent(Context context, String eventId, String vote, final EventVoteCallBack eventVoteCallBack) {
        RemoteService.getInstance().getEventsServiceApi().voteForEvent(ArmyManager.army.getAccessToken(), eventId, vote, new Callback<Event>() {
            public void success(Event event, Response response) {
                if (eventVoteCallBack != null) {
                    eventVoteCallBack.ok(event);
                }
            }

            public void failure(RetrofitError error) {
                Toast.makeText(context, "Error voting! Please try again...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Exact, case-sensitive match on the full key; any other string, null included, returns -1 as
     * the no-match value. Clan medals use gold, diamond and platinum images where the other types
     * use gold, silver and bronze.
     */
    public static int getMedalDrawableByString(final String medal) {
        if ("MEDAL_OF_HONOR_1".equals(medal)) {
            return R.drawable.gold_medal_rank5;
        }
        if ("MEDAL_OF_HONOR_2".equals(medal)) {
            return R.drawable.silver_medal_rank5;
        }
        if ("MEDAL_OF_HONOR_3".equals(medal)) {
            return R.drawable.bronze_medal_rank5;
        }
        if ("BRAVERY_AWARD_1".equals(medal)) {
            return R.drawable.gold_medal_rank4;
        }
        if ("BRAVERY_AWARD_2".equals(medal)) {
            return R.drawable.silver_medal_rank4;
        }
        if ("BRAVERY_AWARD_3".equals(medal)) {
            return R.drawable.bronze_medal_rank4;
        }
        if ("COMBAT_AWARD_1".equals(medal)) {
            return R.drawable.gold_medal_rank3;
        }
        if ("COMBAT_AWARD_2".equals(medal)) {
            return R.drawable.silver_medal_rank3;
        }
        if ("COMBAT_AWARD_3".equals(medal)) {
            return R.drawable.bronze_medal_rank3;
        }
        if ("CLAN_MEDAL_1".equals(medal)) {
            return R.drawable.gold_medal_rank2;
        }
        if ("CLAN_MEDAL_2".equals(medal)) {
            return R.drawable.diamond_medal_rank2;
        }
        if ("CLAN_MEDAL_3".equals(medal)) {
            return R.drawable.platinum_medal_rank2;
        }
        return -1;
    }

    public enum AwardType {
        MEDAL_OF_HONOR,
        BRAVERY_AWARD,
        COMBAT_AWARD,
        CLAN_MEDAL
    }

    /**
     * Clan medals use bands 0-2, 3-5 and 6-9 for the three places; other types use 0-9, 10-19 and
     * 20-29, and any position past the last band returns -1. Example: BRAVERY_AWARD at position 12
     * builds "BRAVERY_AWARD_2" and returns the silver rank-4 image, while CLAN_MEDAL at 12 returns
     * -1.
     */
    public static int getMedalDrawableByScorePosition(AwardType awardType, int scorePosition) {
        // special case for CLAN_MEDALs
        if(awardType == AwardType.CLAN_MEDAL) {
            if (scorePosition < 3 ) {
                return getMedalDrawableByString(awardType.name() + FIRST_PLACE_POSTFIX);
            }
            if (scorePosition >= 3 && scorePosition < 6) {
                return getMedalDrawableByString(awardType.name() + SECOND_PLACE_POSTFIX);
            }
            if (scorePosition >= 6 && scorePosition < 10 ) {
                return getMedalDrawableByString(awardType.name() + THIRD_PLACE_POSTFIX);
            }
            return -1;
        }

        // A negative position also lands in the first band here, as it does in the clan branch.
        if (scorePosition < 10 ) {
            return getMedalDrawableByString(awardType.name() + FIRST_PLACE_POSTFIX);
        }
        if (scorePosition >= 10 && scorePosition < 20) {
            return getMedalDrawableByString(awardType.name() + SECOND_PLACE_POSTFIX);
        }
        if (scorePosition >= 20 && scorePosition < 30 ) {
            return getMedalDrawableByString(awardType.name() + THIRD_PLACE_POSTFIX);
        }

        return -1;
    }

    /**
     * Returns 0 when there is no army, no property map or an empty one.
     */
    public static int calculateTotalXp() {
        if (ArmyManager.army == null || ArmyManager.army.getProperties() == null || ArmyManager.army.getProperties().size() == 0) {
            return 0;
        }
        // calculate xp based on owned medals
        int totalXp = 0;
        // A value is parsed only when getMedalXp recognises its key, so non-medal properties with
        // non-numeric values are ignored, while a medal key with a non-numeric value throws
        // NumberFormatException. Example: COMBAT_AWARD_1 = "2" and CLAN_MEDAL_3 = "4" give 20*2 +
        // 5*4 = 60.
        for (Map.Entry<String, String> entry : ArmyManager.army.getProperties().entrySet()) {
            int medalXp = getMedalXp(entry.getKey());
            if (medalXp > 0) {
                totalXp+=medalXp*Integer.valueOf(entry.getValue());
            }
        }
        return totalXp;
    }

    /**
     * XP depends only on the place postfix, 20 for first, 10 for second and 5 for third, the same
     * for every award type; unknown keys give 0, which calculateTotalXp skips.
     */
    public static int getMedalXp(final String medal) {
        if ("MEDAL_OF_HONOR_1".equals(medal)) {
            return 20;
        }
        if ("MEDAL_OF_HONOR_2".equals(medal)) {
            return 10;
        }
        if ("MEDAL_OF_HONOR_3".equals(medal)) {
            return 5;
        }
        if ("BRAVERY_AWARD_1".equals(medal)) {
            return 20;
        }
        if ("BRAVERY_AWARD_2".equals(medal)) {
            return 10;
        }
        if ("BRAVERY_AWARD_3".equals(medal)) {
            return 5;
        }
        if ("COMBAT_AWARD_1".equals(medal)) {
            return 20;
        }
        if ("COMBAT_AWARD_2".equals(medal)) {
            return 10;
        }
        if ("COMBAT_AWARD_3".equals(medal)) {
            return 5;
        }
        if ("CLAN_MEDAL_1".equals(medal)) {
            return 20;
        }
        if ("CLAN_MEDAL_2".equals(medal)) {
            return 10;
        }
        if ("CLAN_MEDAL_3".equals(medal)) {
            return 5;
        }
        return 0;
    }

    /**
     * A null awardType throws NullPointerException at the switch, before any case is tried.
     */
    public static String getAwardTypeString(final AwardType awardType) {
        switch (awardType) {
            case MEDAL_OF_HONOR:
                return "Medal of Honor";
            case BRAVERY_AWARD:
                return "Bravery Award";
            case COMBAT_AWARD:
                return "Combat Award";
            case CLAN_MEDAL:
                return "Clan Medal";
            default:
                return null;
        }
    }

    /**
     * The labels are first set to the ten-place bands and only the CLAN_MEDAL case overrides them,
     * so each label spans the same number of places as the matching band in
     * getMedalDrawableByScorePosition. A null award type on the event throws at the switch.
     */
    public static void updateMedalsView(final View view, final Event event) {

        final ImageView ivMedal1 = (ImageView) view.findViewById(R.id.ivMedal1);
        final ImageView ivMedal2 = (ImageView) view.findViewById(R.id.ivMedal2);
        final ImageView ivMedal3 = (ImageView) view.findViewById(R.id.ivMedal3);

        final TextView tvMedal1 = (TextView) view.findViewById(R.id.tvMedal1);
        final TextView tvMedal2 = (TextView) view.findViewById(R.id.tvMedal2);
        final TextView tvMedal3 = (TextView) view.findViewById(R.id.tvMedal3);

        tvMedal1.setText("1-10");
        tvMedal2.setText("11-20");
        tvMedal3.setText("21-30");

        switch (event.getAwardType()) {
            case MEDAL_OF_HONOR:
                ivMedal1.setImageResource(R.drawable.gold_medal_rank5);
                ivMedal2.setImageResource(R.drawable.silver_medal_rank5);
                ivMedal3.setImageResource(R.drawable.bronze_medal_rank5);

                break;
            case BRAVERY_AWARD:
                ivMedal1.setImageResource(R.drawable.gold_medal_rank4);
                ivMedal2.setImageResource(R.drawable.silver_medal_rank4);
                ivMedal3.setImageResource(R.drawable.bronze_medal_rank4);

                break;
            case COMBAT_AWARD:
                ivMedal1.setImageResource(R.drawable.gold_medal_rank3);
                ivMedal2.setImageResource(R.drawable.silver_medal_rank3);
                ivMedal3.setImageResource(R.drawable.bronze_medal_rank3);

                break;
            case CLAN_MEDAL:
                ivMedal1.setImageResource(R.drawable.gold_medal_rank2);
                ivMedal2.setImageResource(R.drawable.diamond_medal_rank2);
                ivMedal3.setImageResource(R.drawable.platinum_medal_rank2);

                tvMedal1.setText("1-3");
                tvMedal2.setText("4-6");
                tvMedal3.setText("7-10");

                break;
        }
    }
}
