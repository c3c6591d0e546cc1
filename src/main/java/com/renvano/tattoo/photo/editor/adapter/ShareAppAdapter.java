/*
 * Lists apps to share to, each row showing an icon drawable and a label from AppDetails. setApps
 * and clearApps replace or empty the list, and setAppList and clearItems simply forward to them.
 * Binding tags each row with its AppDetails, and a tap reads that tag back and passes the object
 * to the listener.
 */
package com.renvano.tattoo.photo.editor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.renvano.tattoo.photo.editor.R;

import java.util.ArrayList;

/**
 * The share dialog's app list: icon and label of each app; a tap hands its AppDetails on.
 */
public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.AppHolder> {

    public interface OnAppClickListener {
        void onAppClick(AppDetails details);
    }

    /**
     * Owned list; setApps copies the given entries in and clearApps empties it, each followed by a
     * full redraw.
     */
    private final ArrayList<AppDetails> apps = new ArrayList<>();
    private OnAppClickListener listener;

    public void setApps(ArrayList<AppDetails> list) {
        apps.clear();
        apps.addAll(list);
        notifyDataSetChanged();
    }

    public void setAppList(ArrayList<AppDetails> list) {
        // Same as setApps, kept as a second name.
        setApps(list);
    }

    public void clearApps() {
        apps.clear();
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Same as clearApps, kept as a second name.
        clearApps();
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        AppDetails details = apps.get(position);
        // The click handler reads this tag, so binding must set it before any tap can reach the
        // row.
        holder.itemView.setTag(details);
        // The drawable is used as given, with nothing loaded here, so AppDetails must already hold
        // it.
        holder.icon.setImageDrawable(details.drawable);
        holder.label.setText(details.app_name);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.share_app_icon);
            label = view.findViewById(R.id.share_app_name);
            view.setOnClickListener(v -> {
                // Because the tag is reset on each bind, a recycled row always reports the app it
                // currently shows.
                if (listener != null) listener.onAppClick((AppDetails) v.getTag());
            });
        }
    }
}
