/*
 * Plain holder for one category wallpaper, with a getter and setter per field and no logic of its
 * own. WallpaperDatabase2.insert copies each getter into a column of tbl_category_wallpaper, and
 * getWallpapersByCategory rebuilds instances through the setters from the same columns. A new
 * field therefore needs a column, a put and a set before it survives the offline copy.
 */
package app.model;

/**
 * One wallpaper of a category as api.php?cat_id= lists it. Each field holds the JSON key of the
 * same name (image holds "images", categoryName "cat_name").
 */
public class DetailInfo {

    /**
     * Stored in the images column; categoryName goes to cat_name. Every field comes back from the
     * table as a String, and is null where the row had none.
     */
    private String image;
    private String categoryName;
    private String id;
    private String viewCount;
    private String categoryImage;
    private String cid;
    private String downloadCount;
    private String createdAt;
    private String tagName;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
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

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
