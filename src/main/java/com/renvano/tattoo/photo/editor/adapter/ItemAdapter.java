/*
 * Shows a horizontal RecyclerView of images whose URIs are handed straight to the image loader.
 * setItems replaces the list, each bound view is tagged with its URI, and a tap reports the
 * adapter position and view to the single registered listener.
 */
package com.renvano.tattoo.photo.editor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

import java.util.ArrayList;

/**
 * Horizontal list of image URIs shown through the image loader; each item view's tag is its URI.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final ImageLoader imageLoader;
    /**
     * Owned copy of the URIs; each setItems call replaces it wholesale and redraws every row.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ItemAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<String> uris) {
        items.clear();
        items.addAll(uris);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        String uri = items.get(position);
        // The tag lets a click handler read the URI back from the view instead of indexing the
        // list.
        holder.itemView.setTag(uri);
        try {
            // The URI is passed unchanged, so it must already carry a scheme the loader accepts.
            // Failures are logged.
            imageLoader.displayImage(uri, holder.image);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            view.setOnClickListener(v -> {
                // The position may be RecyclerView.NO_POSITION (-1) during a change, and it is
                // passed on without a check.
                if (listener != null) listener.onItemClick(getAdapterPosition(), v);
            });
        }
    }
}
