/*
 * Loads global news from the remote news service and lists it newest first, falling back to the
 * empty-state page when nothing arrives or the request fails. Each time the view is created it
 * starts the request and increments a saved counter of visits to this screen. The request is
 * asynchronous, so its result may arrive after the view is gone, and the success path checks for
 * that before touching any layout views.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.NewsItemsAdapter;
import com.brivofen.gota.callbacks.NewsClickCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.vo.server.News;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WarlogGlobalNewsFragment extends Fragment {

    private NewsItemsAdapter newsItemsAdapter;
    private ViewFlipper viewFlipper;
    private ListView newsListView;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_warlog_global_news, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Any exception from the UI setup or the counter update is caught and dropped, so the
        // fragment still shows; if initUI throws, the counter is not incremented.
        try {
            initUI();

            // The counter starts from 0 when absent, so the first visit stores 1 and the second 2;
            // saveNumbersStorageOnLocal then writes it to local storage.
            int value = LocalStorageManager.getValueOrDefault(LocalStorageManager.GLOBAL_NEWS_SCREEN, 0);
            LocalStorageManager.setValue(LocalStorageManager.GLOBAL_NEWS_SCREEN, value + 1);
            LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
        } catch (Exception e) {

        }
    }

    private void initUI() {
        MKLoader pbLoading = (MKLoader) getView().findViewById(R.id.pbLoading);
        viewFlipper = (ViewFlipper) getView().findViewById(R.id.viewFlipper);
        viewFlipper.setDisplayedChild(0);

        // The loader stays visible until the success callback hides it.
        pbLoading.setVisibility(View.VISIBLE);

        // The callback runs later, after initUI has returned; pbLoading is captured from this
        // call, while viewFlipper is read from the field at the time the callback runs.
        RemoteService.getInstance().getNewsServiceApi().getNews("ADMIN",
                new Callback<List<News>>() {
                    @Override
                    public void success(final List<News> news, final Response response) {
                        pbLoading.setVisibility(View.GONE);

                        // getView() is null once the fragment's view has been destroyed, for
                        // example after leaving the screen before the reply arrives; without this
                        // check the findViewById below would throw.
                        if (news == null || news.size() == 0 || getView() == null) {
                            pbLoading.setVisibility(View.GONE);
                            viewFlipper.setDisplayedChild(1);
                            return;
                        }
                        newsListView = (ListView) getView().findViewById(R.id.warLogListView);


                        // newest first
                        Collections.sort(news,
                                new Comparator<News>() {
                                    public int compare(News o1, News o2) {
                                        if (o1.getTime() > o2.getTime()) {
                                            return -1;
                                        }
                                        if (o1.getTime() < o2.getTime()) {
                                            return 1;
                                        }
                                        return 0;
                                    }
                                }
                        );

                        // The adapter gets the sorted list, so click positions index into it in
                        // newest-first order.
                        newsItemsAdapter = new NewsItemsAdapter(getActivity(), news, new NewsClickCallBack() {
                            @Override
                            public void click(int pos, View v) {
                                News n = news.get(pos);
                            }
                        });
                        newsListView.setAdapter(newsItemsAdapter);

                        newsItemsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request shows the empty-state page in place of the list.
                        viewFlipper.setDisplayedChild(1);
                    }
                });
    }

}
