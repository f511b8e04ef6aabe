/*
 * Plain holder for one favorite wallpaper, with accessors. Its three constructors fill different
 * subsets: the empty one leaves every String null and id at 0 for the setters to fill, the
 * one-argument form sets only imageUrl, and the eight-argument form sets everything except id.
 */
package app.model;

/**
 * One favorite wallpaper: a row of FavoriteDb's tbl_favorite.
 */
public class SettingsRecord {

    /**
     * Row id; it has a setter but no getter, and no constructor sets it, so it is 0 until setId is
     * called.
     */
    private int id;
    private String imageCatName;
    private String imageUrl;
    private String viewCount;
    private String imageId;
    private String imageCat;
    private String catId;
    private String downloadCount;
    private String createdAt;

    public SettingsRecord() {
    }

    /**
     * Only the image file name, enough for FavoriteDb.deleteByUrl.
     */
    public SettingsRecord(String imageUrl) {
        // Every other field stays null, so this record only suits code that reads imageUrl alone.
        this.imageUrl = imageUrl;
    }

    /**
     * All eight arguments are Strings, so a caller that swaps two of them, for example imageCat
     * and catId, still compiles but stores each value in the wrong field.
     */
    public SettingsRecord(String imageCatName, String imageUrl, String viewCount, String imageId,
                          String imageCat, String catId, String downloadCount, String createdAt) {
        this.imageCatName = imageCatName;
        this.imageUrl = imageUrl;
        this.viewCount = viewCount;
        this.imageId = imageId;
        this.imageCat = imageCat;
        this.catId = catId;
        this.downloadCount = downloadCount;
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageCatName() {
        return imageCatName;
    }

    public void setImageCatName(String imageCatName) {
        this.imageCatName = imageCatName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageCat() {
        return imageCat;
    }

    public void setImageCat(String imageCat) {
        this.imageCat = imageCat;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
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
}
