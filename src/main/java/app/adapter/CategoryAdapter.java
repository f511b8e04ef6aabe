/*
 * Turns a list of category items into RecyclerView rows, with ad rows inserted between them. The
 * constructor copies the input into its own list and splices placeholder items into it.
 * getItemViewType tells placeholder rows from category rows, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder either fills a category card or loads a banner ad. Tapping a
 * category card stores its id and name in static AppConfig fields and opens
 * ActivityWallpaperByCategory.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.ActivityWallpaperByCategory;

import app.model.Item;
import app.net.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Overwritten on every category bind and every card tap, so it holds only the most recent of
     * those, not any particular row.
     */
    Item selectedCategory;
    private AdRequest adRequest;
    /**
     * Adapter-owned copy of the input with ad placeholders inserted; every position the
     * RecyclerView reports indexes into this list, not into the caller's list.
     */
    private ArrayList<Item> categories = new ArrayList<>();
    CircularProgressDrawable progressDrawable;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryName, adLabel, categoryCount;
        public ImageView categoryImage;
        public CardView categoryCard;

        public CategoryViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.category_name);
            categoryImage = view.findViewById(R.id.category_image);
            categoryCard = view.findViewById(R.id.relativeLayout);
            adLabel = view.findViewById(R.id.tv_ad);
            categoryCount = view.findViewById(R.id.category_count);
        }
    }

    public CategoryAdapter(Activity activity, List<Item> categories) {
        this.activity = activity;
        adRequest = new AdRequest.Builder().build();

        // Example: nine input categories give eleven rows, c0 c1 c2 c3 ad c4 c5 c6 c7 ad c8,
        // because a placeholder is added when i is 4 and again when i is 8.
        for (int i = 0; i < categories.size(); i++) {

            // An ad placeholder goes before every fourth category
            if (i != 0 && i % 4 == 0) {

                Item item = new Item();
                // The selected flag doubles as the ad marker, so an input category that already
                // has selected set is also treated as an ad row by getItemViewType.
                item.setSelected(true);
                this.categories.add(item);
            }
            this.categories.add(categories.get(i));
        }
        // With a null activity no placeholder drawable is built, and progressDrawable stays null.
        if (activity != null) {
            progressDrawable = new CircularProgressDrawable(activity);
            progressDrawable.setStrokeWidth(5);
            progressDrawable.setCenterRadius(10);
            int col = Color.parseColor("#ffd248");
            progressDrawable.setColorSchemeColors((int) col);
            progressDrawable.start();
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryAdBannerHolder extends RecyclerView.ViewHolder {
        AdView adView;

        public CategoryAdBannerHolder(View adBannerLayoutView) {
            super(adBannerLayoutView);

            adView = adBannerLayoutView.findViewById(R.id.adView);
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Type 1 is an ad row and type 2 is a category row. Position 0 is always a category row
        // even when its item is flagged selected; the constructor never puts a placeholder there.
        switch (categories.get(position).isSelected() && position != 0 ? 1 : 2) {
            case 1: //Ad Banner item
                return 1;
            default: //Category item
                return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Any type other than 1 falls through to the category layout, which matches the two values
        // getItemViewType can return.
        switch (viewType) {
            case 1:
                View adBannerLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad, viewGroup, false);
                return new CategoryAdBannerHolder(adBannerLayoutView);
            case 2:
                View appLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lsv_item_category_2, viewGroup, false);
                return new CategoryViewHolder(appLayoutView);
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lsv_item_category_2, viewGroup, false);
                return new CategoryViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CategoryAdapter.CategoryViewHolder) {
            CategoryAdapter.CategoryViewHolder viewHolder = (CategoryAdapter.CategoryViewHolder) holder;
            selectedCategory = this.categories.get(position);
            viewHolder.categoryName.setText(selectedCategory.getCategoryName());
            // The count text reads getTotalGallery, followed by the localized photos label.
            viewHolder.categoryCount.setText(selectedCategory.getTotalGallery() + " " +  activity.getString(R.string.photos));
            // A row bound as a category whose item is flagged selected can only be at position 0;
            // it shows the promo drawable and the ad label instead of the remote image and count.
            if (!selectedCategory.isSelected()) {
                // The image name is appended to a fixed category upload path, and only spaces are
                // escaped, as %20.
                com.bumptech.glide.Glide.with(activity).load("http://media-host.example/Bts//upload/category/" +
                                this.selectedCategory.getCategoryImage().replace(" ", "%20"))
                        .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(progressDrawable)).into(viewHolder.categoryImage);
                viewHolder.adLabel.setVisibility(View.GONE);
                viewHolder.categoryCount.setVisibility(View.VISIBLE);

            } else {

                com.bumptech.glide.Glide.with(activity).load(Integer.valueOf(R.drawable.promoapp)).into(viewHolder.categoryImage);
                viewHolder.adLabel.setVisibility(View.VISIBLE);
                viewHolder.categoryCount.setVisibility(View.GONE);
            }
            // The listener captures the position at bind time and re-reads the item from the list
            // when tapped.
            viewHolder.categoryCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (categories.get(position) instanceof Item) {
                        selectedCategory = (Item) categories.get(position);
                        String cat_id = selectedCategory.getCategoryId();
                        // The id and name reach the next screen through static AppConfig fields;
                        // the Intent itself carries no extras.
                        AppConfig.categoryId = selectedCategory.getCategoryId();
                        Log.e("cat_id", "" + cat_id);
                        AppConfig.categoryName = selectedCategory.getCategoryName();
                        Intent detailView = new Intent(activity, ActivityWallpaperByCategory.class);
                        activity.startActivity(detailView);

                    }
                }
            });
        } else {
            // Any holder that is not a category holder is cast to an ad holder, and each bind
            // reloads the banner with the single AdRequest built in the constructor.
            CategoryAdBannerHolder adViewHolder = (CategoryAdBannerHolder) holder;
            adViewHolder.adView.loadAd(adRequest);
        }


    }


}
