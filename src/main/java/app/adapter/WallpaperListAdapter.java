/*
 * Shows ParcelableItem wallpapers as full-width cards mixed with banner-ad rows. The constructor
 * copies the caller's list, publishes that copy through the static sharedWallpapers field, and
 * builds one AdRequest and one set of Glide options for all rows. getItemViewType picks ad or
 * wallpaper rows, onCreateViewHolder inflates the matching layout, and onBindViewHolder either
 * fills a card or loads an ad. A thumbnail tap hands the position and the whole mixed list to the
 * OnCategoryClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.glide.OnCategoryClickListener;
import app.model.ParcelableItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper rows mixed with ad rows. An item with isPlaceholder true marks an ad, except at position
 * 0.
 */
public class WallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned copy. The field initializer creates it before the constructor body fills it,
     * so later changes to the caller's list do not reach the adapter.
     */
    private List<ParcelableItem> wallpapers = new ArrayList<>();
    private Context context;
    ParcelableItem selectedWallpaper;
    PreferenceStore utilities;
    LinearLayout.LayoutParams itemLayoutParams;
    OnCategoryClickListener categoryClickListener;
    private AdRequest adRequest;


    public class WallpaperListViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView categoryName, viewCount, adLabel, dateLabel, downloadCount;
        RelativeLayout container;

        public WallpaperListViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item);
            categoryName = view.findViewById(R.id.txt_cat);
            viewCount = view.findViewById(R.id.tvView);
            LinearLayout infoLayout = view.findViewById(R.id.llView);
            adLabel = view.findViewById(R.id.tv_ad);
            dateLabel = view.findViewById(R.id.date);
            downloadCount = view.findViewById(R.id.tvDownloadCount);
            container = view.findViewById(R.id.linear);
            // All cards share the single LayoutParams instance built in the constructor, which
            // gives them a fixed height.
            container.setLayoutParams(itemLayoutParams);
        }
    }

    public static class WallpaperListAdBannerHolder extends RecyclerView.ViewHolder {
        AdView adView;

        public WallpaperListAdBannerHolder(View adBannerLayoutView) {
            super(adBannerLayoutView);

            adView = adBannerLayoutView.findViewById(R.id.adView);
        }
    }

    public WallpaperListAdapter(Context context, List<ParcelableItem> wallpapers, OnCategoryClickListener clickListener) {
        this.context = context;
        utilities = new PreferenceStore(context);
        int device_width = utilities.getInt("device_width");
        // Height is device width minus device width / 3 with integer division; for example, 720
        // gives 720 - 240 = 480.
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, device_width - (device_width / 3));
        this.categoryClickListener = clickListener;
        adRequest = new AdRequest.Builder().build();
        for (int i = 0; i < wallpapers.size(); i++) {
            this.wallpapers.add(wallpapers.get(i));

        }
        // The static field points at this adapter's own list, so it reflects the most recently
        // constructed adapter and outlives this instance.
        sharedWallpapers = this.wallpapers;
        // A null context leaves progressDrawable null, and the options below are then built with
        // that null placeholder.
        if (context != null) {
            progressDrawable = new CircularProgressDrawable(context);
            progressDrawable.setStrokeWidth(5);
            progressDrawable.setCenterRadius(10);
            int col = Color.parseColor("#ffd248");
            progressDrawable.setColorSchemeColors((int) col);
            progressDrawable.start();
        }
        // Built once and reused for every bind; dontAnimate turns off Glide's transition, so
        // recycled rows show their image without an animation.
        requestOptions = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(progressDrawable).dontAnimate();
    }

    CircularProgressDrawable progressDrawable;
    private com.bumptech.glide.request.RequestOptions requestOptions;

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 1 for ad rows and 2 for wallpaper rows, the same two values onCreateViewHolder
        // maps to layouts.
        switch (wallpapers.get(position).isPlaceholder() && position != 0 ? 1 : 2) {
            case 1: //Ad Banner item
                return 1;
            default: //Wallpaper item
                return 2;
        }

    }

    /**
     * Public and static, so any code can read or replace it; the constructor sets it to the
     * adapter's internal list, not to a copy.
     */
    public static List<ParcelableItem> sharedWallpapers;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Any other view type falls back to the wallpaper layout.
        switch (viewType) {
            case 1:
                View adBannerLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad2, viewGroup, false);
                return new WallpaperListAdBannerHolder(adBannerLayoutView);
            case 2:
                View appLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lsv_item_grid_wallpaper_2, viewGroup, false);
                return new WallpaperListViewHolder(appLayoutView);
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lsv_item_grid_wallpaper_2, viewGroup, false);
                return new WallpaperListViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WallpaperListViewHolder) {
            WallpaperListViewHolder viewHolder = (WallpaperListViewHolder) holder;

            selectedWallpaper = this.wallpapers.get(position);
            // This path uses a single slash before upload, unlike the other adapters; spaces in
            // the image name are the only characters escaped.
            com.bumptech.glide.Glide.with(context)
                    .load("http://media-host.example/Bts/upload/" +
                            this.selectedWallpaper.getImage().replace(" ", "%20"))
                    .apply(requestOptions).into(viewHolder.thumbnail);


            // The ad label in the wallpaper layout is hidden for every wallpaper row.
            viewHolder.adLabel.setVisibility(View.GONE);
            viewHolder.categoryName.setText(selectedWallpaper.getCategoryName());
            viewHolder.dateLabel.setText(AppUtils.formatDate(selectedWallpaper.getCreatedAt()));
            // An empty view count is skipped entirely. A non-empty one must parse as a long.
            if (!TextUtils.isEmpty(selectedWallpaper.getViewCount())) {
                long countViewLong = Long.parseLong(selectedWallpaper.getViewCount());
                viewHolder.viewCount.setText(AppUtils.formatCount(countViewLong));
            }
            // getDownloadCount must hold a decimal long. Long.parseLong throws on empty or non-numeric
            // text.
            long downloadCountLong = Long.parseLong(selectedWallpaper.getDownloadCount());
            viewHolder.downloadCount.setText(AppUtils.formatCount(downloadCountLong));
            // The listener keeps the position from bind time, and the bounds check stops a stale
            // position past the end of the list from reaching the listener.
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (categoryClickListener != null && position < wallpapers.size()) {
                        // The full list is passed, ad placeholders included, so the position
                        // indexes the mixed list rather than the wallpapers alone.
                        categoryClickListener.onCategoryClick(position, wallpapers);
                    }
                }
            });
        } else {
            // Every holder that is not a wallpaper holder is treated as an ad holder, and the
            // banner reloads with the shared AdRequest on each bind.
            WallpaperListAdBannerHolder adViewHolder = (WallpaperListAdBannerHolder) holder;
            adViewHolder.adView.loadAd(adRequest);
        }

    }

}
