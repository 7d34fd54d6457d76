/*
 * Shows SearchItem entries in item_cv cards, each with a section tag, a face image, two name texts
 * and a favorite toggle backed by RecordDao's follow table. Each bind asks the database whether
 * the item's name is followed and styles the button to match. A button press inserts or deletes
 * the follow row and restyles the button in place. A section tag appears only on the first item
 * whose letters start with a given upper-case character, found through getSortChar and
 * getPositionForSection. setItems swaps the list and redraws every row.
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
import com.meldaro.onmyoji_voice.model.SearchResponse.SearchItem;
import com.meldaro.onmyoujivoice.R;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<SearchItem> items;
    private OnSortItemClickListener itemClickListener;
    private RecordDao database;
    private Context context;

    public SortAdapter(Context context, List<SearchItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        // Each adapter has one RecordDao. Every bind and every button press queries or writes
        // through it on the UI thread, where adapter callbacks run.
        database = new RecordDao(this.context);
    }

    /**
     * The button's current text decides the action. If it reads the favorite string, the item is
     * inserted as followed and the button takes the unfav look. Any other text deletes the follow
     * row by name. The new text is set last, so the next press sees the flipped state.
     */
    private void onFavoriteClicked(Resources resources, int position, View view) {
        String text;
        Button button = ((Button) view);
        if (button.getText().toString().equals(resources.getString(R.string.favorite))) {
            text = resources.getString(R.string.favorite_ed);
            database.insertFollow(items.get(position).getName(), items.get(position).getFace());
            button.setBackground(resources.getDrawable(R.drawable.bg_button_unfav));
            button.setTextColor(resources.getColor(R.color.colorPrimary));
        } else {
            database.deleteFollow(items.get(position).getName());
            text = resources.getString(R.string.favorite);
            button.setBackground(resources.getDrawable(R.drawable.bg_button_fav));
            button.setTextColor(resources.getColor(R.color.white));
        }
        button.setText(text);
    }

    /**
     * Reports the row view and the name text as it is displayed, rather than reading the item
     * again.
     */
    private void onItemClicked(ViewHolder holder, int position, View view) {
        itemClickListener.onItemClick(holder.itemView, position, holder.nameText.getText().toString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_cv, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tagView = (TextView) view.findViewById(R.id.tag);
        holder.faceImage = (ImageView) view.findViewById(R.id.face_img);
        holder.nameText = (TextView) view.findViewById(R.id.textView_name);
        holder.japaneseText = (TextView) view.findViewById(R.id.textView_ja);
        holder.favoriteButton = (Button) view.findViewById(R.id.button);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // For example, letters A, a, B give upper-cased initials A, A, B.
        // getPositionForSection('A') is 0 and getPositionForSection('B') is 2, so rows 0 and 2
        // show a tag and row 1 hides it. Sections read as groups only when equal initials sit next
        // to each other.
        if (position == getPositionForSection(getSortChar(position))) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(items.get(position).getLetters());
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // If no listener is set at bind time, no click handler is attached, so a listener set
        // later only affects rows bound after it.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(view -> onItemClicked(holder, position, view));
        }
        final Resources resources = context.getResources();
        Picasso.with(context).load(items.get(position).getFace()).placeholder(R.drawable.default_zhi).error(R.drawable.default_zhi).into(holder.faceImage);
        holder.nameText.setText(items.get(position).getName());
        holder.japaneseText.setText(items.get(position).getNameJP());
        // Both branches set background, color and text, because holders are recycled and may still
        // carry the previous row's button state.
        if (database.isFollowed(items.get(position).getName())) {
            holder.favoriteButton.setBackground(resources.getDrawable(R.drawable.bg_button_unfav));
            holder.favoriteButton.setTextColor(resources.getColor(R.color.colorPrimary));
            holder.favoriteButton.setText(R.string.favorite_ed);
        } else {
            holder.favoriteButton.setBackground(resources.getDrawable(R.drawable.bg_button_fav));
            holder.favoriteButton.setTextColor(resources.getColor(R.color.white));
            holder.favoriteButton.setText(R.string.favorite);
        }
        holder.favoriteButton.setOnClickListener(view -> onFavoriteClicked(resources, position, view));
    }

    public void setOnItemClickListener(OnSortItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the upper-cased first character of letters as an int; this throws on an empty letters
     * string.
     */
    public int getSortChar(int position) {
        return items.get(position).getLetters().toUpperCase().charAt(0);
    }

    /**
     * A linear scan over all items, so each bind costs time in proportion to the list size. It
     * returns -1 when no item starts with that character, and -1 never matches a valid position.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getItemCount(); i++) {
            char firstChar = items.get(i).getLetters().toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    public interface OnSortItemClickListener {
        void onItemClick(View view, int position, String name);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;
        ImageView faceImage;
        TextView nameText;
        TextView japaneseText;
        Button favoriteButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
