/*
 * Shows DetailInfo wallpapers as grid cards with a view count, a download count, a date and a
 * remote thumbnail. The constructor reads the stored device width to size every card and prepares
 * one spinner drawable that serves as Glide's placeholder. onBindViewHolder fills each card, and a
 * thumbnail tap reports the row position to the supplied OnItemClickListener.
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

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import app.glide.OnItemClickListener;
import app.model.DetailInfo;

import java.util.List;

public class GridWallpaperAdapter extends RecyclerView.Adapter<GridWallpaperAdapter.GridWallpaperViewHolder> {

    private List<DetailInfo> wallpapers;
    private Context context;
    DetailInfo selectedWallpaper;
    PreferenceStore utilities;
    CircularProgressDrawable progressDrawable;
    /**
     * One LayoutParams instance is shared by every card container. The constructor sets it before
     * any holder is created, because holders read it when they are built.
     */
    LinearLayout.LayoutParams itemLayoutParams;
    OnItemClickListener itemClickListener;

    public class GridWallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView categoryName, viewCount, dateLabel, downloadCount;
        ProgressBar progressBar;
        RelativeLayout container;

        public GridWallpaperViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item);
            categoryName = view.findViewById(R.id.txt_cat);
            viewCount = view.findViewById(R.id.tvView);
            progressBar = view.findViewById(R.id.progress_bar);
            container = view.findViewById(R.id.linear);
            // Forces each card to the fixed height computed in the adapter constructor, overriding
            // the layout's own height.
            container.setLayoutParams(itemLayoutParams);
            dateLabel = view.findViewById(R.id.date);
            downloadCount = view.findViewById(R.id.tvDownloadCount);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or the data is changing; the value is passed on unchanged.
                    int selectedImage = getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectedImage);
                    }
                }
            });
        }
    }


    public GridWallpaperAdapter(Context context, List<DetailInfo> wallpapers, OnItemClickListener clickListener) {
        this.context = context;
        this.wallpapers = wallpapers;
        utilities = new PreferenceStore(context);
        int device_width = utilities.getInt("device_width");
        // Card height is the device width minus a third of it, using integer division: a width of
        // 1080 gives 1080 - 360 = 720, and a width of 1000 gives 1000 - 333 = 667.
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, device_width - (device_width / 3));
        this.itemClickListener = clickListener;
        progressDrawable = new CircularProgressDrawable(context);
        progressDrawable.setStrokeWidth(5);
        progressDrawable.setCenterRadius(10);
        // The parsed ARGB colour is the spinner's only stroke colour. start() begins the animation
        // once, and the same drawable is reused as the placeholder for all rows.
        int col = Color.parseColor("#ffd248");
        progressDrawable.setColorSchemeColors((int) col);
        progressDrawable.start();
    }


    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(GridWallpaperViewHolder viewHolder, int position) {
        selectedWallpaper = wallpapers.get(position);
        // The category label exists in the layout but is always hidden in this grid.
        viewHolder.categoryName.setVisibility(View.GONE);
        // getViewCount and getDownloadCount supply the view and download counts and must parse as longs, or
        // Long.parseLong throws.
        long countViewLong = Long.parseLong(selectedWallpaper.getViewCount());
        viewHolder.viewCount.setText(AppUtils.formatCount(countViewLong));
        viewHolder.dateLabel.setText(AppUtils.formatDate(selectedWallpaper.getCreatedAt()));
        long downloadCountLong = Long.parseLong(selectedWallpaper.getDownloadCount());
        viewHolder.downloadCount.setText(AppUtils.formatCount(downloadCountLong));
        // Wallpaper images sit directly under the upload path, unlike category images, which sit
        // in a category subfolder; spaces are the only characters escaped.
        com.bumptech.glide.Glide.with(context)
                .load("http://media-host.example/Bts//upload/" +
                        this.selectedWallpaper.getImage().replace(" ", "%20"))
                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(progressDrawable)).into(viewHolder.thumbnail);
    }

    @Override
    public GridWallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_grid_wallpaper, parent, false);
        return new GridWallpaperViewHolder(view);
    }


}
