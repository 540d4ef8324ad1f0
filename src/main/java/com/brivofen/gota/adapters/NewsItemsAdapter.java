/*
 * Each News entry becomes one news_item_content row. A recycled row is reused as it is; otherwise
 * a new row is inflated. The row shows a keyword-picked icon, the title, and the time formatted by
 * DateUtils. getCount, isEmpty and getItem read the list passed to the constructor when they are
 * called, so they reflect its current contents.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.callbacks.NewsClickCallBack;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.server.News;

import java.util.List;

/**
 * Global news rows: an icon picked from the title, the title and the time. A tap on a row is
 * passed to the callback with its position.
 */
public class NewsItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<News> news;
    /**
     * May be null, in which case row taps do nothing (see the check in the row listener).
     */
    private final NewsClickCallBack newsClickCallBack;
    /**
     * Each getView call sets this to the row it is about to return.
     */
    private View root = null;

    public NewsItemsAdapter(Context context, List<News> news, NewsClickCallBack newsClickCallBack) {
        this.context = context;
        this.news = news;
        this.newsClickCallBack = newsClickCallBack;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.news_item_content, parent, false);
            } else {
                root = convertView;
            }

            // Every field is set on every bind, so a recycled row never keeps the previous item's
            // icon, title or time.
            News item = news.get(position);
            ((ImageView) root.findViewById(R.id.imageView)).setImageResource(getImageByNews(item));
            ((TextView) root.findViewById(R.id.tvTitle)).setText(item.getTitle());
            ((TextView) root.findViewById(R.id.tvTime)).setText(DateUtils.getMessageDate(item.getTime()));

            // A fresh listener is attached on each bind so a recycled row reports the position it
            // now shows, not the one it was first built for.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsClickCallBack != null) {
                        newsClickCallBack.click(position, v);
                    }
                }
            });
        } catch (Exception e) {
        }
        return root;
    }

    /**
     * Picks an icon by keywords in the title, checked in order. No match falls back to done_deal.
     */
    private int getImageByNews(News news) {
        // Matching is case-sensitive. For example, "Peace treaty signed" does not match here and
        // falls through to the default. A title containing both "peace treaty" and "won the war"
        // gets done_deal, because this test comes first.
        if (news.getTitle().contains("peace treaty")) {
            return R.drawable.done_deal;
        } else if (news.getTitle().contains("won the war")) {
            return R.drawable.attack_icon;
        } else if (news.getTitle().contains("with a tie")) {
            return R.drawable.balance_icon;
        } else if (news.getTitle().contains("relationship")) {
            return R.drawable.icon_war2;
        } else {
            return R.drawable.done_deal;
        }
    }

    /**
     * Row taps go through the per-row listener set in getView, not through this method.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public int getCount() {
        return news.size();
    }

    /**
     * A single view type lets any recycled row be reused for any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return news.size() == 0;
    }

    @Override
    public News getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, matching hasStableIds returning false.
        return 0;
    }
}
