package app.model;

/**
 * One wallpaper of a category as api.php?cat_id= lists it. ActivityWallpaperByCategory fills it:
 * title = "images", code = "cat_name", genre = "id", year = "view_count", country =
 * "category_image", description = "cid", rating = "download_count", duration = "created_at" and
 * language = "tag_name".
 */
public class DetailInfo {

    private String title;
    private String code;
    private String genre;
    private String year;
    private String country;
    private String description;
    private String rating;
    private String duration;
    private String language;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
