/*
 * Holder for one latest or popular wallpaper with accessors, made Parcelable so a list of them can
 * be passed in an Intent. WallpaperDatabase keeps the nine text fields offline; the two flags are
 * not stored there, so items loaded offline have both false. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel carries no field names.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One latest or popular wallpaper as api.php?latest= lists it. It travels to NewActivitySlideImage
 * in the "images" extra, hence Parcelable. placeholder marks a leading entry that is not an image
 * (and an ad row in WallpaperListAdapter); appPromo marks a promo entry that opens the store.
 */
public class ParcelableItem implements Parcelable {

    private String id;
    private String image;
    private String categoryName;
    private String viewCount;
    private String tagName;
    private String categoryImage;
    private String cid;
    private String downloadCount;
    private String createdAt;
    private boolean placeholder;
    private boolean appPromo;

    public ParcelableItem() {
    }

    /**
     * Reads in writeToParcel's order: nine strings, then the two flags as bytes, where any
     * non-zero byte means true. A new field must be added at the same position in both methods.
     */
    protected ParcelableItem(Parcel in) {
        id = in.readString();
        image = in.readString();
        categoryName = in.readString();
        viewCount = in.readString();
        tagName = in.readString();
        categoryImage = in.readString();
        cid = in.readString();
        downloadCount = in.readString();
        createdAt = in.readString();
        placeholder = in.readByte() != 0;
        appPromo = in.readByte() != 0;
    }

    /**
     * Used when a Parcel or Intent is read back to rebuild items; newArray returns an array of
     * nulls of the requested size for typed arrays.
     */
    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel in) {
            return new ParcelableItem(in);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so there are no content flags to report.
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(categoryName);
        dest.writeString(viewCount);
        dest.writeString(tagName);
        dest.writeString(categoryImage);
        dest.writeString(cid);
        dest.writeString(downloadCount);
        dest.writeString(createdAt);
        // Each boolean goes as one byte, 1 or 0, matching the != 0 reads in the constructor.
        dest.writeByte((byte) (placeholder ? 1 : 0));
        dest.writeByte((byte) (appPromo ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * There is no setter for appPromo, so it stays false unless the Parcel constructor reads a
     * non-zero byte for it.
     */
    public boolean isAppPromo() {
        return appPromo;
    }
}
