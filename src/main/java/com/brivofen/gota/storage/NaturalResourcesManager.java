package com.brivofen.gota.storage;

import com.brivofen.gota.vo.server.NaturalResourceTrend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Caches the natural resources price trends fetched from the server (screens fill
 * naturalResourceTrends from NaturalResourcesServiceApi.getTrends) and answers look-ups by
 * resource name, ignoring case. Every look-up returns null while the trends have not loaded or
 * the name has no trend.
 */
public class NaturalResourcesManager {

    public static List<NaturalResourceTrend> naturalResourceTrends;

    /**
     * The trend with the latest date, i.e. the current price.
     */
    public static NaturalResourceTrend getLatestDate(String name) {
        NaturalResourceTrend latest = null;
        for (NaturalResourceTrend trend : getTrendByName(name)) {
            if (latest == null || trend.getDate() > latest.getDate()) {
                latest = trend;
            }
        }
        return latest;
    }

    public static NaturalResourceTrend getMaxValue(String name) {
        NaturalResourceTrend max = null;
        for (NaturalResourceTrend trend : getTrendByName(name)) {
            if (max == null || trend.getValue() > max.getValue()) {
                max = trend;
            }
        }
        return max;
    }

    public static NaturalResourceTrend getMinValue(String name) {
        NaturalResourceTrend min = null;
        for (NaturalResourceTrend trend : getTrendByName(name)) {
            if (min == null || trend.getValue() < min.getValue()) {
                min = trend;
            }
        }
        return min;
    }

    /**
     * The resource's trend points, oldest first. Never null: empty while nothing is loaded.
     */
    public static List<NaturalResourceTrend> getTrendByName(String name) {
        List<NaturalResourceTrend> trends = new ArrayList<>();
        if (naturalResourceTrends == null || name == null) {
            return trends;
        }
        for (NaturalResourceTrend trend : naturalResourceTrends) {
            if (name.equalsIgnoreCase(trend.getName())) {
                trends.add(trend);
            }
        }
        Collections.sort(trends, new Comparator<NaturalResourceTrend>() {
            @Override
            public int compare(NaturalResourceTrend t1, NaturalResourceTrend t2) {
                return Long.compare(t1.getDate(), t2.getDate());
            }
        });
        return trends;
    }
}
