/*
 * Shows numbered voice lines with Japanese and Chinese text, optional romaji and a voice icon
 * whose tap reports the line's vid and URL to the listener. RecyclerView calls onCreateViewHolder
 * and onBindViewHolder, which delegate to inflateViewHolder and bindItem. bindItem also records
 * each holder it sees in the list that getHolders returns.
 */
package com.meldaro.onmyoji_voice.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.onmyoji_voice.model.VoiceLineListResponse;
import com.meldaro.onmyoji_voice.model.VoiceLineListResponse.VoiceLine;
import com.meldaro.onmyoujivoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for voice lines
 */

public class LineAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemClickListener listener;
    private List<VoiceLine> items;
    /**
     * This list is exposed through getHolders, and holds each bound holder once.
     */
    private List<ViewHolder> holders = new ArrayList<>();

    public LineAdapter(Context context, List<VoiceLine> lines) {
        this.context = context;
        this.items = lines;

        // give default when item is missing
        if (this.items == null) {
            // The load-error placeholder gets vid 272 and no URL, so tapping its icon passes a
            // null lineUrl.
            this.items = new ArrayList<>();
            String errorText = context.getResources().getString(R.string.load_error);
            VoiceLine vl = new VoiceLineListResponse().new VoiceLine();
            vl.setChinese(errorText);
            vl.setJapanese(errorText);
            vl.setRomaji(errorText);
            vl.setVid(272);
            this.items.add(vl);
        }
    }

    /**
     * Calls the listener without a check, so setListener must run before any voice icon can be
     * tapped.
     */
    private void handleItemClick(ViewHolder holder, final int position, View v) {
        listener.onItemClick(holder.itemView, position, items.get(position).getVid(), items.get(position).getUrl());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(final ViewHolder holder, final int pos) {
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        // Numbering is one-based: position 0 shows "1." and position 9 shows "10.".
        String indexText = String.valueOf(pos + 1) + ".";
        holder.numberView.setText(indexText);
        holder.japaneseView.setText(items.get(pos).getJapanese());
        holder.chineseView.setText(items.get(pos).getChinese());

        // Read from the default shared preferences on every bind, defaulting to false, so a change
        // appears on rows as they are next bound.
        boolean isShowRomanji = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_romaji", false);
        if (isShowRomanji) {
            holder.romajiView.setText(items.get(pos).getRomaji());
            holder.romajiView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled holder may still show romaji from an earlier
            // bind.
            holder.romajiView.setVisibility(View.GONE);
        }

        // voice icon listener
        holder.voiceIcon.setOnClickListener((View v) -> {
            handleItemClick(holder, pos, v);
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Returns the live list itself, so callers see holders added by later binds, and any change
     * they make affects this adapter.
     */
    public List<ViewHolder> getHolders() {
        return this.holders;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView japaneseView;
        TextView chineseView;
        TextView romajiView;
        ImageView voiceIcon;

        public ViewHolder(View view) {
            super(view);

            numberView = (TextView) view.findViewById(R.id.textView_num);
            japaneseView = (TextView) view.findViewById(R.id.textView_ja);
            chineseView = (TextView) view.findViewById(R.id.textView_cn);
            romajiView = (TextView) view.findViewById(R.id.textView_ro);
            voiceIcon = (ImageView) view.findViewById(R.id.imageView_voice);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos, int vid, String lineUrl);
    }
}
