/*
 * Lists wallpaper categories in a RecyclerView and filters them by category name as the user types
 * in the action bar's SearchView. On start, when a network is available, an AsyncTask downloads
 * the category JSON and writes each entry into FavoriteRepository; offline, the stored entries are
 * read instead. allWallpapers holds the full set and wallpapers holds what is shown, and every
 * filter rebuilds the adapter over wallpapers. Pull-to-refresh waits three seconds, then clears
 * the shown list and downloads again.
 */
package com.torvovik.btsworld.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.adapter.CategoryAdapter;
import app.db.FavoriteRepository;
import app.model.Item;
import app.net.NetworkUtils;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWallpaperActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    SwipeRefreshLayout refreshLayout = null;
    /**
     * The list the adapter shows; filterWallpapers refills it from allWallpapers with either every
     * item or a matching subset.
     */
    List<Item> wallpapers;
    RecyclerView recyclerView;
    /**
     * The full set from the last load and the source every filter reads; it is replaced after each
     * download and never filtered itself.
     */
    private ArrayList<Item> allWallpapers;
    public FavoriteRepository database;
    ProgressBar progressBar;
    CategoryAdapter adapter;

    /**
     * Converts density-independent pixels to whole pixels for this screen; for example 8 dp at
     * density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterWallpapers(newText.toLowerCase(Locale.getDefault()));
        // Returning false lets the SearchView run its default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {

        filterWallpapers(newText.toLowerCase(Locale.getDefault()));
        return false;

    }

    /**
     * Lowercases the query again, so direct callers also get case-insensitive matching. An empty
     * query restores every item. Otherwise an item stays when its lowercased category name
     * contains the query, so "sum" keeps a category named "Summer Mix".
     */
    public void filterWallpapers(String newText) {
        String charText = newText.toLowerCase(Locale.getDefault());
        wallpapers.clear();
        if (charText.length() == 0) {
            wallpapers.addAll(allWallpapers);

        } else {
            for (Item wp : allWallpapers) {
                String catTitle = wp.getCategoryName().toLowerCase(Locale.getDefault());
                if (catTitle.contains(charText)) {
                    wallpapers.add(wp);

                }
            }
        }
        refreshAdapter();
    }

    /**
     * Removes each shown item from the front one at a time, then reports the whole removed range
     * to the adapter in one call. allWallpapers is untouched, and an empty list does nothing.
     */
    public void clearWallpapers() {
        int size = wallpapers.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) { wallpapers.remove(0); }
            adapter.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Each call creates a new adapter over the same wallpapers list instead of notifying the
     * existing adapter.
     */
    public void refreshAdapter() {
        adapter = new CategoryAdapter(SearchWallpaperActivity.this, wallpapers);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wallpaper);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refreshcircle);

        RecyclerView.LayoutManager recyclerlayout = new LinearLayoutManager(this);
        // With one span and 0 dp spacing, every offset the decoration computes is zero, so it adds
        // no gaps.
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, dpToPx(0), true));
        recyclerView.setLayoutManager(recyclerlayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        wallpapers = new ArrayList<>();
        allWallpapers = new ArrayList<>();
        database = new FavoriteRepository(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Created on the main thread, so the delayed runnable also runs on the UI thread.
                final Handler mHandler = new Handler();

                final Runnable mRunnable = new Runnable() {
                    public void run() {
                        if (NetworkUtils.isNetworkConnected(SearchWallpaperActivity.this)) {
                            // The swipe spinner stops in both branches; during a reload, the
                            // task's progress bar shows the download instead.
                            refreshLayout.setRefreshing(false);
                            clearWallpapers();
                            new WallpaperLoadTask().execute("http://wallpaper-admin.example/Bts//api.php");

                        } else {
                            refreshLayout.setRefreshing(false);
                            AppUtils.showToast(SearchWallpaperActivity.this, getResources().getString(R.string.refresh_alert));
                        }
                    }
                };

                // Reload after 3 seconds
                mHandler.postDelayed(mRunnable, 3000);
            }
        });

        if (NetworkUtils.isNetworkConnected(this)) {
            new WallpaperLoadTask().execute("http://wallpaper-admin.example/Bts//api.php");
        } else {
            // Offline, the shown list becomes the repository's stored items and the full set gets
            // a copy of them; an empty store shows the first-load hint toast.
            wallpapers = database.getAllItems();
            allWallpapers.addAll(wallpapers);
            if (wallpapers.size() == 0) {
                AppUtils.showToast(this, getResources().getString(R.string.network_first_load));

            }
            refreshAdapter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_main, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        int magId = R.id.search_mag_icon;
        ImageView magImage = (ImageView) searchView.findViewById(magId);
        // Zero-size layout params hide the magnifier icon inside the SearchView without removing
        // the view.
        LinearLayout.LayoutParams parma = new LinearLayout.LayoutParams(0, 0);
        magImage.setLayoutParams(parma);

        // The action bar turns red while the search view is expanded and blue after it collapses;
        // returning true lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLUE));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.RED));
                return true;
            }
        });

        searchView.setOnSearchClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the SearchView's default close behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logActivityResume(this);
    }

    /**
     * Offsets each child so the columns of a grid are spaced evenly. With includeEdge, 2 spans and
     * spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10, so
     * outer and inner gaps are both 10. Without includeEdge, column 0 gets left 0 and right 5 and
     * column 1 gets left 5 and right 0, so only inner gaps appear.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The adapter position modulo the span count gives the column; for example, position 5
            // with 2 spans is column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top offset; each later row is separated by the bottom
                // offset of the row above it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Downloads the category JSON on a background thread, then parses it and updates the lists on
     * the main thread in onPostExecute.
     */
    private class WallpaperLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = NetworkUtils.fetchUrl(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            // A null or empty body counts as a network error and returns early, leaving both lists
            // as they were.
            if (result == null || result.length() == 0) {
                AppUtils.showToast(SearchWallpaperActivity.this, getResources().getString(R.string.network_error));
                return;
            }
            try {
                JSONObject root = new JSONObject(result);
                // Each MaterialWallpaper entry is written to the repository and added to the shown
                // list. A JSON error ends the loop but keeps the entries already added, and shows
                // the error toast.
                JSONArray rootArray = root.getJSONArray("MaterialWallpaper");
                for (int i = 0; i < rootArray.length(); i++) {
                    JSONObject rootObject = rootArray.getJSONObject(i);
                    Item wp = new Item();

                    database.insert(new Item(rootObject.getString("cid"),
                            rootObject.getString("category_name"),
                            rootObject.getString("category_image"), rootObject.getString("total_gallery")));

                    wp.setCategoryName(rootObject.getString("category_name"));
                    wp.setCategoryId(rootObject.getString("cid"));
                    wp.setCategoryImage(rootObject.getString("category_image"));
                    wp.setTotalGallery(rootObject.getString("total_gallery"));
                    wallpapers.add(wp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(SearchWallpaperActivity.this, getResources().getString(R.string.network_error));
            }

            // Runs even after a JSON error, so the full set matches whatever was actually loaded.
            allWallpapers.clear();
            allWallpapers.addAll(wallpapers);
            refreshAdapter();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the fetch starts; onPostExecute hides it first, whatever the result.
            progressBar.setVisibility(View.VISIBLE);

        }
    }

}
