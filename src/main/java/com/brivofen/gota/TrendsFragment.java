/*
 * Shows a seven-day value trend for one natural resource at a time. It asks the server for trends
 * between a week ago and now, stores the reply on NaturalResourcesManager, then fills a spinner
 * with five resource names. Picking a name sets selectedPosition, rebuilds the line chart from
 * that resource's points, and shows its current, maximum and minimum values. selectedPosition
 * indexes resources and is the state shared by the spinner listener, the chart builder and the
 * value labels.
 */
package com.brivofen.gota;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ResourceItemWithNameAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.vo.server.NaturalResourceTrend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrendsFragment extends Fragment {

    private LineChart chart;
    private Typeface mTf;
    /**
     * Order matters here: the spinner position is used directly as an index into this list.
     */
    private ArrayList<String> resources = new ArrayList<String>() {{
        add("Timber");
        add("Iron");
        add("Oil");
        add("Diamonds");
        add("Uranium");
    }};
    private final int[] colors = new int[]{
            Color.rgb(0, 0, 0),
            Color.rgb(240, 240, 30),
            Color.rgb(89, 199, 250),
            Color.rgb(250, 104, 104)
    };

    /**
     * Defaults to 0, so the first resource is used until the spinner reports a selection.
     */
    private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getTrendsFromServer();
    }

    private void getTrendsFromServer() {
        final Date toDate = new Date();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before now; the L suffix keeps the product in
        // long arithmetic.
        Date fromDate = new Date(toDate.getTime() - (7 * 24 * 60 * 60 * 1000L));

        RemoteService.getInstance().getNaturalResourcesServiceApi().getTrends("", fromDate.getTime(), toDate.getTime(), new Callback<List<NaturalResourceTrend>>() {
            @Override
            public void success(List<NaturalResourceTrend> naturalResourceTrends, Response response) {
                // Stored before updateUI, so the new list is in place before the per-resource
                // lookups run.
                NaturalResourcesManager.naturalResourceTrends = naturalResourceTrends;
                updateUI();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the error is printed and a toast is shown, while the spinner and
                // chart stay unpopulated.
                System.out.println(error);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to fetch trend values!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void updateUI() {
        // The server reply can arrive after the view has been destroyed.
        if (getView() == null) {
            return;
        }
        final Spinner resourcesSpinner = getView().findViewById(R.id.resourcesSpinner);
        resourcesSpinner.setAdapter(new ResourceItemWithNameAdapter(getActivity(), R.layout.resource_item_name_content, resources));
        // A Spinner reports its initial selection after layout, so the chart is first drawn
        // through this listener.
        resourcesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                initChart();
                updateMinMaxCurrent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the value labels straight away for the current selectedPosition, without waiting
        // for the listener.
        updateMinMaxCurrent();
    }

    private void updateMinMaxCurrent() {
        // If a lookup returns null, calling getValue on it throws; the exception is caught below,
        // which shows the toast instead of crashing.
        try {
            TextView tvCurrentValue = getView().findViewById(R.id.tvCurrentValue);
            tvCurrentValue.setText(String.valueOf(NaturalResourcesManager.getLatestDate(resources.get(selectedPosition)).getValue()));
            TextView tvMaxValue = getView().findViewById(R.id.tvMaxValue);
            tvMaxValue.setText(String.valueOf(NaturalResourcesManager.getMaxValue(resources.get(selectedPosition)).getValue()));
            TextView tvMinValue = getView().findViewById(R.id.tvMinValue);
            tvMinValue.setText(String.valueOf(NaturalResourcesManager.getMinValue(resources.get(selectedPosition)).getValue()));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Failed to fetch trend values!", Toast.LENGTH_LONG).show();
        }
    }

    private void initChart() {
        chart = (LineChart) getView().findViewById(R.id.chart1);
        // The typeface is loaded from assets again on each selection.
        mTf = Typeface.createFromAsset(getActivity().getAssets(), "Gotham-Medium.otf");

        LineData data = getData();
        data.setValueTypeface(mTf);
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.rgb(255, 255, 255));

        // This black is used both as the chart background and as the circle hole colour in
        // setupChart.
        setupChart(chart, data, Color.rgb(0, 0, 0));
    }

    /**
     * Expects data to hold at least one data set. Index 0 is cast to LineDataSet so its point
     * circles get a hole in the background colour.
     */
    private void setupChart(LineChart linedata, LineData data, int color) {

        ((LineDataSet) data.getDataSetByIndex(0))
                .setCircleHoleColor(color);

        // no description text
        linedata.getDescription().setEnabled(false);

        // enable touch gestures
        linedata.setDrawGridBackground(false);
        linedata.setTouchEnabled(true);

        // enable scaling and dragging
        linedata.setDragEnabled(true);
        linedata.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        linedata.setPinchZoom(false);

        linedata.setBackgroundColor(color);

        // Offsets of 10 on the left and right and 0 at the top and bottom, so the plotted area
        // spans the chart's full height.
        linedata.setViewPortOffsets(10f, 0f, 10f, 0f);

        linedata.setData(data);

        // get the legend (only possible after setting data)
        Legend l = linedata.getLegend();
        l.setTextColor(Color.rgb(255, 255, 255));
        l.setTextSize(10f);
        l.setEnabled(true);
        YAxis yAxis;
        {
            yAxis = linedata.getAxisLeft();
            yAxis.setEnabled(false);
            // Both axes stay hidden, but the left axis range still gets 40 percent extra space
            // above and below, which keeps the line away from the top and bottom edges.
            yAxis.setSpaceTop(40);
            yAxis.setSpaceBottom(40);

            yAxis = linedata.getAxisRight();
            yAxis.setEnabled(false);
        }


        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = linedata.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
            xAxis.setTypeface(mTf);
            xAxis.setTextSize(10f);
            xAxis.setTextColor(Color.rgb(231, 144, 75));
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(true);
            xAxis.setCenterAxisLabels(false);
            xAxis.setGranularity(10f);
            // Entry x values hold trend dates, so each label treats the float as epoch
            // milliseconds and prints the day and the abbreviated month in English.
            xAxis.setValueFormatter(new ValueFormatter() {

                private final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

                @Override
                public String getFormattedValue(float value) {

                    long millis = (long) value;
                    return mFormat.format(new Date(millis));
                }
            });
        }


        // Animates the line in from left to right over 1200 ms.
        linedata.animateX(1200);
    }


    private LineData getData() {

        ArrayList<Entry> values = new ArrayList<Entry>();

        for( NaturalResourceTrend naturalResourceTrend: NaturalResourcesManager.getTrendByName(resources.get(selectedPosition))){
            // Adds one entry per trend point, with x from its date and y from its value, in the
            // order getTrendByName returns them.
            values.add(new Entry(naturalResourceTrend.getDate(), naturalResourceTrend.getValue()));
        }

        LineDataSet dataSet = new LineDataSet(values, "GOLD WORTH");

        dataSet.setLineWidth(1.75f);
        dataSet.setCircleRadius(3f);
        dataSet.setCircleHoleRadius(2f);
        dataSet.setColor(Color.GRAY);
        dataSet.setCircleColor(Color.GRAY);
        dataSet.setHighLightColor(Color.WHITE);
        dataSet.setDrawValues(true);

        // The fill under the line uses alpha 65 of 255, roughly 25 percent opaque.
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(Color.parseColor("#27DC10"));
        dataSet.setDrawFilled(true);

        LineData lineData = new LineData(dataSet);

        return lineData;
    }


}
