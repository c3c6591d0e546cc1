/*
 * Fills the more-apps strip with one row per MoreAppData, showing its name and an icon loaded from
 * app_icon_url by the image loader. setItems swaps in a new list. Each row view is tagged with its
 * MoreAppData, so a click handler given the position and view can read the app back from the tag.
 */
package com.renvano.tattoo.photo.editor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

import java.util.ArrayList;

/**
 * The splash screen's more-apps strip: icon and name of each app; each item view's tag is its MoreAppData.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final ImageLoader imageLoader;
    /**
     * Owned list: setItems clears it and copies the given apps in, so later edits to the caller's
     * list are not shown until it is set again.
     */
    private final ArrayList<MoreAppData> items = new ArrayList<>();
    private OnItemClickListener listener;

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<MoreAppData> apps) {
        items.clear();
        items.addAll(apps);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        MoreAppData app = items.get(position);
        // Tagging with the whole object lets the click handler reach app_name and any other field
        // without going back to the list.
        holder.itemView.setTag(app);
        // The name is set before the icon load, so a failed icon still leaves the label correct.
        holder.name.setText(app.app_name);
        try {
            // A null or bad icon URL is handled by the loader or logged here; the row still binds.
            imageLoader.displayImage(app.app_icon_url, holder.icon);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.more_app_icon);
            name = view.findViewById(R.id.more_app_name);
            view.setOnClickListener(v -> {
                // Only one listener is held; setting another replaces it, and a null listener
                // makes taps do nothing.
                if (listener != null) listener.onItemClick(getAdapterPosition(), v);
            });
        }
    }
}
