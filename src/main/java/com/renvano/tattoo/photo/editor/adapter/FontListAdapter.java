/*
 * Lists font file names in a RecyclerView, showing each name without its extension and drawn in
 * the font loaded from assets/Fonts. setItems replaces the list and redraws it. Taps go to the one
 * registered listener with the adapter position and the item view, whose tag carries the file
 * name.
 */
package com.renvano.tattoo.photo.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

import java.util.ArrayList;

/**
 * The font files of assets/Fonts, each name drawn in its own font; each item view's tag is the file name.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final Context context;
    /**
     * The adapter keeps its own list; setItems copies the entries in, so the caller's list can
     * change afterwards without touching the display.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public FontListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<String> fileNames) {
        items.clear();
        items.addAll(fileNames);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        String fileName = items.get(position);
        holder.itemView.setTag(fileName);
        // dot > 0 keeps names that start with a dot whole: "Rose.ttf" shows "Rose", ".ttf" shows
        // ".ttf".
        int dot = fileName.lastIndexOf('.');
        holder.sample.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        try {
            // A missing or unreadable font is only logged, and the reused view keeps whatever
            // typeface it showed before.
            holder.sample.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/" + fileName));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FontHolder extends RecyclerView.ViewHolder {
        final TextView sample;

        FontHolder(View view) {
            super(view);
            sample = view.findViewById(R.id.font_sample);
            view.setOnClickListener(v -> {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is being
                // changed, and the listener receives that value as is.
                if (listener != null) listener.onItemClick(getAdapterPosition(), v);
            });
        }
    }
}
