package app.listener;

/**
 * Receives a search query from the hosting activity.
 */
public interface QueryListener {

    /**
     * Called with the raw query text; the implementation decides how to apply it.
     */
    void setQuery(String query);

}
