/*
 * Lists articles with name, author and intro text and a divider under every row but the last. A
 * row tap hands the position and the article's URL to the listener. A null list becomes an empty
 * one and shows a short load-error toast at construction. Creation goes through inflateViewHolder
 * and binding through bindItem.
 */
package com.meldaro.onmyoji_voice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaro.onmyoji_voice.model.ArticleListResponse.ArticleItem;
import com.meldaro.onmyoujivoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for articles
 */

public class OpResAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemClickListener listener;
    private List<ArticleItem> items;

    public OpResAdapter(Context context, List<ArticleItem> vs) {
        this.context = context;
        this.items = vs;

        // give default when item is missing
        if (this.items == null) {
            this.items = new ArrayList<>();
            Toast.makeText(context, context.getString(R.string.load_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignored until setListener has been called; pos is the position captured when the row was
     * bound.
     */
    private void handleItemClick(int pos, View v) {
        if (this.listener != null) {
            listener.OnItemClick(pos, items.get(pos).getUrl());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_opres, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(final ViewHolder holder, final int pos) {
        // Each bind replaces the click listener, so it uses this row's current position.
        holder.itemView.setOnClickListener((View v) -> {
            handleItemClick(pos, v);
        });
        holder.nameView.setText(items.get(pos).getName());
        holder.authorView.setText(items.get(pos).getAuthor());
        holder.introView.setText(items.get(pos).getIntro());

        // hide bottom line
        if (pos == items.size() - 1) {
            // Only the last row hides its divider: with three articles, row 2 hides it and rows 0
            // and 1 show it. The visible branch is needed because recycled holders keep their
            // previous visibility.
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView authorView;
        TextView introView;
        View dividerView;

        public ViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.textView_name);
            authorView = (TextView) view.findViewById(R.id.textView_author);
            introView = (TextView) view.findViewById(R.id.textView_intro);
            dividerView = view.findViewById(R.id.divider_big);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int pos, String url);
    }
}
