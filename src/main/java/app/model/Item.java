/*
 * Plain holder for one category, with getters and setters. FavoriteRepository stores the four text
 * fields as tbl_category columns and rebuilds items with the four-argument constructor in that
 * same order, id first.
 */
package app.model;

/**
 * One wallpaper category as api.php lists it. CategoryAdapter also uses an Item with selected set
 * to true as the marker of an ad row.
 */
public class Item {

    /**
     * Primary key of the offline table: a second insert with the same id replaces the earlier row.
     */
    private String categoryId;
    private String categoryName;
    private String categoryImage;
    private String totalGallery;
    /**
     * Not stored in tbl_category, so items read back offline always have it false.
     */
    private boolean selected;

    public Item() {
    }

    public Item(String categoryId, String categoryName, String categoryImage, String totalGallery) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.totalGallery = totalGallery;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getTotalGallery() {
        return totalGallery;
    }

    public void setTotalGallery(String totalGallery) {
        this.totalGallery = totalGallery;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
