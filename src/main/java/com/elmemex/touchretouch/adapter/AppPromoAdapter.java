/*
 * Fills a grid with five promoted apps, each cell showing an icon loaded over the network by
 * Picasso and a name, and opens that app's store page when tapped. Three parallel arrays hold the
 * name, package id and icon address for each position, and getView reuses cells through a
 * ViewHolder kept in the view tag.
 */
package com.elmemex.touchretouch.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmemex.touchretouch.R;

public class AppPromoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Animation animation;
    /**
     * Index i of this array, packageNames and imageUrls describes one app, and getCount uses this
     * array's length, so all three must keep the same length and order.
     */
    private String[] appNames = {"Art Effect", "Pencil Sketch", "Background Changer", "Pixel Effect", "Insta Square"};
    private String[] packageNames = {"com.elmemex.arteffect", "com.elmemex.pencilsketch", "com.elmemex.backgroundchanger", "com.elmemex.pixeleffect", "com.elmemex.picsquarephotoeditor"};
    String[] imageUrls = {"https://lh3.googleusercontent.com/RWEAlmmK20E7zulmQGkHWrtOePiDwvOiIjTyNuhqHFjzaPUNpCxaub30B4YH2bX6-g=s180-rw", "https://lh3.googleusercontent.com/SWF6YgPCONf_trAt9BMhm6dku5qOy7hJYSG13lhEw08_9U06Fg9pGIhx78CMJC-P6Jo=s180-rw", "https://lh3.googleusercontent.com/IJGV8u_04nuNdjjm1CsFgxQlQkc1J1UealteTKDsW_pm8mx9JWzsOgg5Le2C8uiQWw=s180-rw", "https://lh3.googleusercontent.com/OBGZVI-lCHSO0raJ2HP1bsZQf0pZqPbV2tat27Sl2X-rc_mbLwaL92fO_jfk8WC0lao=s180-rw", "https://lh3.googleusercontent.com/4jgucJitPmdjfGzg0zd_q8XpLUF0e0SL4YcXPMFrrfm2ZUruZkSDcPoEnSWRb2wcdg=s180-rw"};

    public AppPromoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale_anim);
    }

    @Override
    public int getCount() {
        return appNames.length;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh inflation builds the holder, selects the title and starts the shared scale
        // animation; a recycled view skips these steps and reads its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_griditem, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.textView);
            holder.title.setSelected(true);
            holder.thumbnail.startAnimation(animation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Picasso replaces any pending load on a reused ImageView, so a recycled cell does not
        // keep the previous position's icon.
        Picasso.with(context).load(imageUrls[position]).into(holder.thumbnail);
        holder.title.setText(appNames[position]);

        // Set on every call, since a recycled view must open the page for its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + packageNames[position]);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack; NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // If nothing handles the store scheme, the same package id is opened as a web
                    // page.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames[position])));
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView thumbnail;
        TextView title;
    }
}
