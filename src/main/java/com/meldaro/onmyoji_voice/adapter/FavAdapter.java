/*
 * Shows VoiceBase records in one of two row layouts chosen by mode: mode 0 inflates item_fav and
 * any other mode item_follow. Mode 1 loads each row's picture from the record's cv value and shows
 * its name, while other modes load a face image built from the record's order. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to inflateViewHolder and bindItem.
 * bindItem attaches click and long-click handlers that capture the bound position and pass the
 * record's fields to the listener given through setListener.
 */
package com.meldaro.onmyoji_voice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldaro.onmyoji_voice.model.VoiceBase;
import com.meldaro.onmyoujivoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for favorite (mode 0) and followed (mode 1) entries
 */

public class FavAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemActionListener listener;
    private List<VoiceBase> items;
    /**
     * Fixed at construction; it selects both the inflated layout and the image source.
     */
    private int mode;

    public FavAdapter(Context context, List<VoiceBase> fs, int mode) {
        this.items = fs;
        this.context = context;
        this.mode = mode;

        // set default when fs is null
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Always returns true, which tells Android the long press was consumed, so the row's click
     * handler does not also fire.
     */
    private boolean handleLongClick(ViewHolder holder, final int position, View view) {
        if (listener != null) {
            listener.onItemLongClick(holder.itemView, position, items.get(position).getName(), items.get(position).getOrder());
        }

        return true;
    }

    /**
     * Maps the record onto the listener's parameters: letters goes out as sort, index as uid and
     * order as pid.
     */
    private void handleClick(ViewHolder holder, final int position, View view) {
        if (listener != null) {
            listener.onItemClick(holder.itemView, position, items.get(position).getName(),
                    items.get(position).getLetters(), items.get(position).getIndex(), items.get(position).getOrder());
        }
    }

    /**
     * Picks the host by order: an order above 900 uses the second base URL and anything else uses
     * the first. For example, 901 gives the second base plus "901.png", and 900 gives the first
     * base plus "900.png".
     */
    private String getFaceUrl(int index) {
        int order = items.get(index).getOrder();
        int splitPos = 900;
        String baseUrl = "https://yys.res.netease.com/pc/zt/20161108171335/data/shishen/";
        String secondBaseUrl = "https://img.voice-assets.example/face/";
        String url;
        if (order > splitPos) {
            url = secondBaseUrl + String.valueOf(order) + ".png";
        } else {
            url = baseUrl + String.valueOf(order) + ".png";
        }

        return url;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (mode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Both image branches set a placeholder and an error drawable, so a recycled view shows the
     * default picture instead of the previous row's picture while loading or after a failure.
     */
    public void bindItem(final ViewHolder holder, final int position) {
        // set image
        if (mode == 1) {
            Picasso.with(context).load(items.get(position).getCv())
                    .placeholder(R.drawable.default_zhi)
                    .error(R.drawable.default_zhi)
                    .into(holder.image);
        } else {
            Picasso.with(context).load(getFaceUrl(position))
                    .placeholder(R.drawable.default_pic)
                    .error(R.drawable.default_pic)
                    .into(holder.image);
        }


        if (mode == 1) {
            holder.nameView.setText(items.get(position).getName());
        }

        // picture on click event listener
        holder.itemView.setOnClickListener((View v) -> {
            handleClick(holder, position, v);
        });

        // listen for long press
        holder.itemView.setOnLongClickListener((View v) -> {
            return handleLongClick(holder, position, v);
        });
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the positions captured by their listeners
     * match the shortened list.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Looks up its views once per inflated row; nameView is only written in mode 1.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameView;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.fav_img);
            try {
                nameView = (TextView) view.findViewById(R.id.textView_name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnItemActionListener {
        void onItemClick(View view, int position, String name, String sort, int uid, int pid);

        void onItemLongClick(View view, int position, String name, int pid);
    }
}
