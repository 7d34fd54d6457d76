/*
 * Binds a list of ShikigamiItem entries to item_pop rows, each showing a name and a face image
 * that Picasso loads from a url built from the item's pid. When built with a null list, the
 * adapter puts in a single item whose name and sort are the load_error string, so the list shows
 * one error row and items.size() still works. A row tap goes through onItemClicked to the listener
 * given to setOnItemClickListener, if there is one.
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
import com.meldaro.onmyoji_voice.model.ShikigamiResponse;
import com.meldaro.onmyoujivoice.R;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends RecyclerView.Adapter<PopAdapter.ViewHolder> {
    private List<ShikigamiResponse.ShikigamiItem> items;
    private Context context;
    private OnItemClickListener clickListener;

    public PopAdapter(Context context, List<ShikigamiResponse.ShikigamiItem> items) {
        this.items = items;
        this.context = context;
        if (this.items == null) {
            String error = this.context.getResources().getString(R.string.load_error);
            this.items = new ArrayList<>();
            ShikigamiResponse r = new ShikigamiResponse();
            ShikigamiResponse.ShikigamiItem item = r.new ShikigamiItem();
            item.setName(error);
            item.setSort(error);
            item.setUid(272);
            this.items.add(item);
        }
    }

    /**
     * Does nothing when no listener is set. The position is the one captured at bind time and
     * indexes items as they were then.
     */
    private void onItemClicked(int position, View view) {
        if (clickListener != null) {
            // Passes the item's sort, uid, pid and name in that order.
            clickListener.onItemClick(view, items.get(position).getSort(), items.get(position).getUid(), items.get(position).getPid(), items.get(position).getName());
        }
    }

    /**
     * Builds the url as host + pid + ".png". For example, pid 901 takes the first host and gives
     * 901.png, while pid 900 and below, including zero and negatives, take the second host.
     */
    private String getFaceUrl(int position) {
        String baseUrl;
        int pid = items.get(position).getPid();
        // ids above 900 are served from a separate image host
        if (pid > 900) {
            baseUrl = "https://img.faces.example/face/";
        } else {
            baseUrl = "https://yys.res.netease.com/pc/zt/20161108171335/data/shishen/";
        }
        return baseUrl + pid + ".png";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PopAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pop, viewGroup,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The lambda captures this bind's position. The handler is replaced on every bind, so a
        // recycled view never keeps the click target of its previous row.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
        holder.textName.setText(items.get(position).getName());
        // The default_pic drawable shows while the image loads and stays in place if loading
        // fails.
        Picasso.with(context).load(getFaceUrl(position)).placeholder(R.drawable.default_pic).error(R.drawable.default_pic).into(holder.faceImage);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        ImageView faceImage;

        public ViewHolder(View v) {
            super(v);
            textName = (TextView) v.findViewById(R.id.textView_name);
            faceImage = (ImageView) v.findViewById(R.id.face_img);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String sort, int uid, int pid, String name);
    }
}
