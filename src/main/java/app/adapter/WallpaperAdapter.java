/*
 * Shows SettingsRecord wallpapers as ripple-wrapped cards that carry only the thumbnail, category
 * name and raw view count. The constructor sizes every card from the stored device width and
 * prepares a shared spinner placeholder. onCreateViewHolder wraps each inflated card in a
 * MaterialRippleLayout, and a thumbnail tap forwards the adapter position to the
 * OnItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.PreferenceStore;

import app.glide.OnItemClickListener;
import app.model.SettingsRecord;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    /**
     * The list is held by reference, not copied, so the caller's list and this adapter share the
     * same items.
     */
    private List<SettingsRecord> wallpapers;
    private Context context;
    SettingsRecord selectedWallpaper;
    PreferenceStore utilities;
    LinearLayout.LayoutParams itemLayoutParams;
    OnItemClickListener itemClickListener;
    CircularProgressDrawable progressDrawable;

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView categoryName, viewCount, dateLabel, downloadCount;
        RelativeLayout container;
        LinearLayout infoLayout;
        public ImageView downloadIcon;

        /**
         * The view passed in is the ripple wrapper; findViewById searches its descendants, so the
         * ids of the inflated card still resolve.
         */
        public WallpaperViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item);
            categoryName = view.findViewById(R.id.txt_cat);
            viewCount = view.findViewById(R.id.tvView);
            infoLayout = view.findViewById(R.id.llView);
            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            container = view.findViewById(R.id.linear);
            // Every card container gets the same shared LayoutParams, so all cards have one fixed
            // height.
            container.setLayoutParams(itemLayoutParams);
            dateLabel = view.findViewById(R.id.date);
            downloadCount = view.findViewById(R.id.tvDownloadCount);
            downloadIcon = view.findViewById(R.id.download_icon);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int selectedImage = getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectedImage);
                    }
                }
            });
        }
    }

    public WallpaperAdapter(Context context, List<SettingsRecord> wallpapers, OnItemClickListener clickListener) {
        this.context = context;
        this.wallpapers = wallpapers;
        utilities = new PreferenceStore(context);
        int device_width = utilities.getInt("device_width");
        // Same sizing as the grid: height is width minus width / 3 in integer math, so a stored
        // width of 900 gives 900 - 300 = 600.
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, device_width - (device_width / 3));
        this.itemClickListener = clickListener;
        progressDrawable = new CircularProgressDrawable(context);
        progressDrawable.setStrokeWidth(5);
        progressDrawable.setCenterRadius(10);
        int col = Color.parseColor("#ffd248");
        progressDrawable.setColorSchemeColors((int) col);
        progressDrawable.start();
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder viewHolder, int position) {
        selectedWallpaper = wallpapers.get(position);
        // Only spaces in the image name are escaped before it is appended to the upload path.
        com.bumptech.glide.Glide.with(context)
                .load("http://media-host.example/Bts//upload/" + this.selectedWallpaper.getImageUrl().replace(" ", "%20"))
                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(progressDrawable)).into(viewHolder.thumbnail);

        viewHolder.categoryName.setText(selectedWallpaper.getImageCatName());
        // The view count is shown as the raw string, without the parsing and formatting the other
        // adapters apply.
        viewHolder.viewCount.setText(selectedWallpaper.getViewCount());
        // The info strip, date, download count and download icon are hidden on every bind, so
        // recycled cards never show them.
        viewHolder.infoLayout.setVisibility(View.GONE);
        viewHolder.dateLabel.setVisibility(View.GONE);
        viewHolder.downloadCount.setVisibility(View.GONE);
        viewHolder.downloadIcon.setVisibility(View.GONE);
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated with the parent for its layout params but not attached, then
        // wrapped; the wrapper, not the card, becomes the holder's itemView.
        MaterialRippleLayout.RippleBuilder builder = MaterialRippleLayout.on(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_grid_wallpaper, parent, false));
        // The ripple is drawn over the content at 20% alpha in an opaque gray and also shows on
        // hover, and clicks are not delayed until the ripple ends.
        builder.rippleOverlay(true);
        builder.rippleAlpha(0.2f);
        builder.rippleColor(0xFF585858);
        builder.rippleHover(true);
        builder.rippleDelayClick(false);
        MaterialRippleLayout rippleLayout = builder.create();

        return new WallpaperViewHolder(rippleLayout);
    }
}
