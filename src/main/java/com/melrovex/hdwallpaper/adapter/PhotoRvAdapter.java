/*
 * Adapter for a RecyclerView grid that loads each wallpaper's thumbnail URL into an ImageView with
 * Picasso. A tap passes the wallpaper's full photo URL to the TabFragment given by setActivity.
 * The list is replaced as a whole by addAll, which then asks the grid to redraw everything.
 */
package com.melrovex.hdwallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrovex.hdwallpaper.R;
import com.melrovex.hdwallpaper.fragment.TabFragment;
import com.melrovex.hdwallpaper.model.PhotosFeild;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Thumbnails of the wallpapers; a tap opens the full image through the fragment.
 */
public class PhotoRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<PhotosFeild> photos = new ArrayList<>();
    /**
     * The fragment that handles taps; it must be set before any thumbnail is tapped, because
     * onClick calls it without a null check.
     */
    private TabFragment activity;

    public PhotoRvAdapter(Context context) {
        this.context = context;
    }

    public void setActivity(TabFragment activity) {
        this.activity = activity;
    }

    /**
     * Replaces rather than appends: the old items are cleared first, so passing a reloaded list
     * shows only the new items.
     */
    public void addAll(ArrayList<PhotosFeild> list) {
        photos.clear();
        photos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass is made; the root of item_photo
        // must be an ImageView, since onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotosFeild photosFeild = photos.get(position);
        Picasso.with(context).load(photosFeild.getThumbUrl()).into((ImageView) holder.itemView);
        // A new listener is set on every bind, so a recycled view opens the photo now bound to it,
        // captured in the final local, and not the photo it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.openImageUrl(photosFeild.getPhotoUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
