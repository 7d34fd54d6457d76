/*
 * Lists ShikigamiEntry rows grouped under letter headings, each with a face image, name, CV text
 * and a favorite button backed by a RecordDao. RecyclerView drives onCreateViewHolder and
 * onBindViewHolder into inflateViewHolder and bindItem. bindItem shows a heading when the row is
 * the position that findSectionPosition returns for its getSectionCode, then wires the favorite
 * and row taps. The favorite button tracks its own state through its text, and every bind resets
 * that look from the store.
 */
package com.meldaro.onmyoji_voice.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldaro.onmyoji_voice.c.RecordDao;
import com.meldaro.onmyoji_voice.model.ShikigamiListResponse;
import com.meldaro.onmyoji_voice.model.ShikigamiListResponse.ShikigamiEntry;
import com.meldaro.onmyoujivoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for shikigami entries with favorite buttons
 */

public class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemClickListener listener;
    /**
     * Built from the adapter's context; favorites are checked and deleted by pid and inserted with
     * this adapter's category.
     */
    private RecordDao favoriteStore;
    private List<ShikigamiEntry> items;
    private String category;
    /**
     * Every bound holder, each once.
     */
    private List<ViewHolder> holders = new ArrayList<>();

    public ItemAdapter(Context context, List<ShikigamiEntry> data, String category) {
        this.items = data;
        this.context = context;
        this.favoriteStore = new RecordDao(context);
        this.category = category;

        // set default when items is null
        if (this.items == null) {
            // A null list becomes a single placeholder entry showing the load error text; its pid
            // stays 0, and it is lettered "#".
            this.items = new ArrayList<>();
            String errorText = context.getResources().getString(R.string.load_error);
            ShikigamiEntry sg = new ShikigamiListResponse().new ShikigamiEntry();
            sg.setCv(errorText);
            sg.setName(errorText);
            sg.setUid(272);
            sg.setLetters("#");
            this.items.add(sg);
        }
    }

    /**
     * Does nothing until setListener has been called; it sends the uid, pid and name of the entry
     * at the position captured at bind time.
     */
    private void handleItemClick(int position, ViewHolder holder, View v) {
        if (listener != null) {
            String name = items.get(position).getName();
            int uid = items.get(position).getUid();
            int pid = items.get(position).getPid();

            listener.onItemClick(holder.itemView, position, uid, pid, name);
        }
    }

    /**
     * The button text is the only record of its state: text equal to the favorite string means the
     * entry is not yet stored, so it is inserted, and any other text deletes it by pid. Each
     * branch swaps background, text color and text together, so the next tap reads the opposite
     * state.
     */
    private void toggleFavorite(Resources resources, int position, View view) {
        Button button = (Button) view;
        String text = button.getText().toString();

        if (text.equals(resources.getString(R.string.favorite))) {
            // favorite
            // save to db
            favoriteStore.insertFavorite(items.get(position), category);
            // change button status
            button.setBackground(resources.getDrawable(R.drawable.bg_button_unfav));
            button.setTextColor(resources.getColor(R.color.colorPrimary));
            button.setText(resources.getString(R.string.favorite_ed));
        } else {
            // unfavorite
            // remove from db
            favoriteStore.deleteFavorite(items.get(position).getPid());
            // change button status
            button.setBackground(resources.getDrawable(R.drawable.bg_button_fav));
            button.setTextColor(resources.getColor(R.color.white));
            button.setText(resources.getString(R.string.favorite));
        }
    }


    /**
     * Uses the same 900 split as FavAdapter, keyed by pid: pid 250 gives the first base plus
     * "250.png", and pid 901 uses the second base.
     */
    private String getFaceUrl(int position) {
        int pid = items.get(position).getPid();
        int splitPos = 900;
        String baseUrl = "https://yys.res.netease.com/pc/zt/20161108171335/data/shishen/";
        String secondBaseUrl = "https://img.voice-assets.example/face/";
        String url;
        if (pid > splitPos) {
            url = secondBaseUrl + String.valueOf(pid) + ".png";
        } else {
            url = baseUrl + String.valueOf(pid) + ".png";
        }

        return url;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shikigami, parent, false);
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
        // show letters
        if (pos == findSectionPosition(getSectionCode(pos))) {
            // first item
            holder.sectionLabel.setVisibility(View.VISIBLE);
            // Only the first row whose letters start with the same uppercase character gets a
            // heading. For letters "a", "A", "b", rows 0 and 2 show "a" and "b" and row 1 hides
            // it. The label shows the letters as stored, not uppercased.
            holder.sectionLabel.setText(items.get(pos).getLetters());
        } else {
            // Set explicitly because a recycled holder may still carry a visible heading from an
            // earlier row.
            holder.sectionLabel.setVisibility(View.GONE);
        }

        final Resources resources = context.getResources();

        // set pic
        Picasso.with(context).load(getFaceUrl(pos))
                .placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic)
                .into(holder.image);
        // set name
        holder.nameView.setText(items.get(pos).getName());
        // set cv
        String cvString = "CV：" + items.get(pos).getCv();
        // The prefix uses a full-width colon; a null cv is rendered as the text "null" by string
        // concatenation.
        holder.cvView.setText(cvString);
        // set whether has favorited
        if (favoriteStore.isFavorited(items.get(pos).getPid())) {
            // This look must match the branches in toggleFavorite, since that method reads the
            // button text to decide what a tap does.
            holder.favButton.setBackground(resources.getDrawable(R.drawable.bg_button_unfav));
            holder.favButton.setTextColor(resources.getColor(R.color.colorPrimary));
            holder.favButton.setText(resources.getString(R.string.favorite_ed));
        } else {
            holder.favButton.setBackground(resources.getDrawable(R.drawable.bg_button_fav));
            holder.favButton.setTextColor(resources.getColor(R.color.white));
            holder.favButton.setText(resources.getString(R.string.favorite));
        }

        // Both lambdas capture pos from this bind; a later bind of the same holder replaces them.
        holder.favButton.setOnClickListener((View v) -> {
            toggleFavorite(resources, pos, v);
        });

        holder.itemView.setOnClickListener((View v) -> {
            handleItemClick(pos, holder, v);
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
     * Returns the first character of the uppercased letters as an int; empty letters make charAt
     * throw, and null letters throw NullPointerException.
     */
    public int getSectionCode(int position) {
        // return first letter
        return items.get(position).getLetters().toUpperCase().charAt(0);
    }

    /**
     * Scans from the start on every call, so binding one row costs time proportional to the list
     * size. Called from bindItem with a row's own code, the scan reaches that row at the latest,
     * so -1 only comes back for a code no row has.
     */
    public int findSectionPosition(int code) {
        // find first code position
        for (int i = 0; i < getItemCount(); i++) {
            String letter = items.get(i).getLetters();

            if (letter.toUpperCase().charAt(0) == code) {
                return i;
            }
        }

        return -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView sectionLabel;
        TextView nameView;
        TextView cvView;
        Button favButton;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.face_img);
            sectionLabel = (TextView) view.findViewById(R.id.tag);
            nameView = (TextView) view.findViewById(R.id.textView_name);
            cvView = (TextView) view.findViewById(R.id.textView_cv);
            favButton = (Button) view.findViewById(R.id.button);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int uid, int pid, String name);
    }
}
