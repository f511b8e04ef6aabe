/*
 * Callback that receives a tapped position together with the list it indexes.
 */
package app.glide;

import app.model.ParcelableItem;

import java.util.List;

public interface OnCategoryClickListener {
    void onCategoryClick(int imageId, List<ParcelableItem> sharedWallpapers);
}
