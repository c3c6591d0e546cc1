/*
 * Feeds a GridView with thumbnails of local image files. setImagePaths replaces the list, getView
 * loads each file through the shared image loader, and getImagePath lets a click handler map a
 * grid position back to its path.
 */
package com.renvano.tattoo.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renvano.tattoo.photo.editor.R;
import com.renvano.tattoo.photo.editor.adconfig.Logger;

import java.util.ArrayList;

/**
 * My Work's grid: a thumbnail of each saved file.
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Owned copy of the paths; setImagePaths clears it and copies the given entries in.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setImagePaths(ArrayList<String> paths) {
        imagePaths.clear();
        imagePaths.addAll(paths);
        notifyDataSetChanged();
    }

    public String getImagePath(int position) {
        return imagePaths.get(position);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setImagePaths calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused; only a fresh one is inflated.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        String path = imagePaths.get(position);
        try {
            imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), (ImageView) view.findViewById(R.id.gallery_image));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return view;
    }
}
