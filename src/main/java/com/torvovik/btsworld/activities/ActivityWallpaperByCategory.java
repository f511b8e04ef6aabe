/*
 * Shows the wallpapers of the category in AppConfig.categoryId as a two-column grid under a banner
 * ad. Online, WallpaperFetchTask downloads the category's JSON, turns each entry into a
 * DetailInfo, appends it to wallpapers and writes it to WallpaperDatabase2; offline, the grid
 * comes from that cache. Search filters allWallpapers by tag name into wallpapers, and the menu
 * can shuffle or sort the shown list. After each change rebuildAdapter copies the shown list into
 * parallel string arrays, which a tap sends with its position to ActivitySlideImage, and attaches
 * a new GridWallpaperAdapter.
 */
package com.torvovik.btsworld.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.glide.OnItemClickListener;
import app.adapter.GridWallpaperAdapter;
import app.db.WallpaperDatabase2;
import app.model.DetailInfo;
import app.net.AppConfig;
import app.net.NetworkUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWallpaperByCategory extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Written for each fetched item and read by category when there is no network.
     */
    public WallpaperDatabase2 wallpaperCache;
    /**
     * wallpapers is the list the adapter shows. allWallpapers keeps every fetched or stored item so
     * that an empty search can restore the list.
     */
    List<DetailInfo> wallpapers;
    ArrayList<DetailInfo> allWallpapers;
    /**
     * Parallel arrays rebuilt by rebuildAdapter: element i of each describes wallpapers.get(i) as
     * of the last rebuild, and all of them are sent as extras to ActivitySlideImage.
     */
    String[] imageUrlArray;
    String[] categoryNameArray;
    String[] itemIdArray;
    String[] viewCountArray;
    String[] categoryImageArray;
    String[] categoryIdArray;
    String[] downloadCountArray;
    String[] createdDateArray;
    GridWallpaperAdapter adapter;
    /**
     * Per-field buffers that rebuildAdapter recreates on every call and converts into the arrays
     * above.
     */
    ArrayList<String> imageUrlList;
    ArrayList<String> categoryNameList;
    ArrayList<String> itemIdList;
    ArrayList<String> viewCountList;
    ArrayList<String> categoryImageList;
    ArrayList<String> categoryIdList;
    ArrayList<String> downloadCounts;
    ArrayList<String> createdDates;

    SwipeRefreshLayout swipeRefreshLayout = null;
    private SearchView searchView = null;

    private SearchView.OnQueryTextListener queryListener;

    /**
     * Lowercases the query with the default locale and always filters from allWallpapers, so each
     * query starts from the full set and an empty one restores it. For example, "SKY" becomes
     * "sky" and keeps an item tagged "Blue Sky", because its lowercased tag contains that text.
     * The adapter is then rebuilt.
     */
    public void filterWallpapers(String query) {
        query = query.toLowerCase(Locale.getDefault());
        wallpapers.clear();
        if (query.length() == 0) {
            wallpapers.addAll(allWallpapers);
        } else {
            wallpapers.clear();
            for (DetailInfo detailInfo : allWallpapers) {
                if (detailInfo.getTagName().toLowerCase(Locale.getDefault()).contains(query)) {
                    wallpapers.add(detailInfo);
                }
            }
        }
        rebuildAdapter();
    }

    /**
     * Removes every shown item from the front, one at a time, then tells the current adapter about
     * the removed range starting at 0 so the grid updates; allWallpapers is left as it is. With an
     * empty list nothing is notified.
     */
    public void clearWallpapers() {
        int size = wallpapers.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                wallpapers.remove(0);
            }
            adapter.notifyItemRangeRemoved(0, size);
        }
    }


    /**
     * Creates new buffer lists and zero-length arrays, then walks wallpapers in order. Each
     * toArray call receives an array one element too short, so it returns a new one sized to the
     * list; after three items, for example, every array has three elements, and with no items all
     * stay empty. A new adapter over the wallpapers list then replaces the previous one.
     */
    public void rebuildAdapter() {
        imageUrlList = new ArrayList<String>();
        categoryNameList = new ArrayList<String>();
        itemIdList = new ArrayList<String>();
        viewCountList = new ArrayList<String>();
        categoryImageList = new ArrayList<String>();
        categoryIdList = new ArrayList<String>();
        downloadCounts = new ArrayList<String>();
        createdDates = new ArrayList<String>();

        imageUrlArray = new String[imageUrlList.size()];
        categoryNameArray = new String[categoryNameList.size()];
        itemIdArray = new String[itemIdList.size()];
        viewCountArray = new String[viewCountList.size()];
        categoryImageArray = new String[categoryImageList.size()];
        categoryIdArray = new String[categoryIdList.size()];

        downloadCountArray = new String[categoryImageList.size()];
        createdDateArray = new String[categoryIdList.size()];


        for (int i = 0; i < wallpapers.size(); i++) {
            DetailInfo w = wallpapers.get(i);

            imageUrlList.add(w.getImage());
            imageUrlArray = imageUrlList.toArray(imageUrlArray);
            categoryNameList.add(w.getCategoryName());
            categoryNameArray = categoryNameList.toArray(categoryNameArray);
            itemIdList.add(w.getId());
            itemIdArray = itemIdList.toArray(itemIdArray);
            viewCountList.add(w.getViewCount());
            viewCountArray = viewCountList.toArray(viewCountArray);
            categoryImageList.add(w.getCategoryImage());
            categoryImageArray = categoryImageList.toArray(categoryImageArray);
            categoryIdList.add(w.getCid());
            categoryIdArray = categoryIdList.toArray(categoryIdArray);
            downloadCounts.add(w.getDownloadCount());
            downloadCountArray = downloadCounts.toArray(downloadCountArray);
            createdDates.add(w.getCreatedAt());
            createdDateArray = createdDates.toArray(createdDateArray);

        }

        // The listener reads the array fields at tap time, so it sends the arrays from the latest
        // rebuild; the tapped position indexes them in the same order as the grid.
        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(getApplicationContext(), ActivitySlideImage.class);
                i.putExtra("POSITION_ID", position);
                i.putExtra("IMAGE_ARRAY", imageUrlArray);
                i.putExtra("IMAGE_CATNAME", categoryNameArray);
                i.putExtra("ITEMID", itemIdArray);
                i.putExtra("IMAGE_COUNT", viewCountArray);
                i.putExtra("IMAGE_CAT", categoryImageArray);
                i.putExtra("CAT_ID", categoryIdArray);
                i.putExtra("DOWNLOAD_COUNT", downloadCountArray);
                i.putExtra("CREATED_DATE", createdDateArray);
                startActivity(i);
            }
        };

        adapter = new GridWallpaperAdapter(ActivityWallpaperByCategory.this, wallpapers, listener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_by_category);
        // The title is AppConfig.categoryName, and AppConfig.categoryId is the category id in
        // both the request and the cache lookup.
        setTitle(AppConfig.categoryName);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        // Mobile Ads is initialized before the banner below requests its ad.
        MobileAds.initialize(ActivityWallpaperByCategory.this, getResources().getString(R.string.admob_banner_unit_id));

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        wallpaperCache = new WallpaperDatabase2(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        swipeRefreshLayout.setColorSchemeResources(R.color.black, R.color.refreshcircle);

        // Two columns; the spacing between tiles comes from the item_offset dimension.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(getApplicationContext(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        // Both lists must exist before either the fetch or the cache path below uses them.
        wallpapers = new ArrayList<DetailInfo>();
        allWallpapers = new ArrayList<DetailInfo>();


        new NetworkUtils(getApplicationContext());

        // Pull-to-refresh waits 3000 ms, then checks the network. The spinner is stopped in both
        // branches; online, the shown list is cleared first because the fetch appends to it, and
        // offline a message is shown and the current grid stays.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Created inside onRefresh, which runs on the UI thread, so the delayed runnable
                // runs there as well.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {

                                if (NetworkUtils.isNetworkConnected(ActivityWallpaperByCategory.this)) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    clearWallpapers();
                                    new WallpaperFetchTask().execute("http://backend.example/Bts//api.php?cat_id=" + AppConfig.categoryId);
                                } else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    AppUtils.showMessage(ActivityWallpaperByCategory.this, getResources().getString(R.string.refresh_alert));

                                }
                            }
                        }, 3000);

            }
        });

        // Initial load: fetch the category when online, otherwise fall back to the cache.
        if (NetworkUtils.isNetworkConnected(this)) {
            new WallpaperFetchTask().execute("http://backend.example/Bts//api.php?cat_id=" + AppConfig.categoryId);
        } else {
            // Offline: fall back to the cached wallpapers of this category
            wallpapers = wallpaperCache.getWallpapersByCategory(AppConfig.categoryId);
            // Copied into allWallpapers so search can later restore the full cached set.
            allWallpapers.addAll(wallpapers);
            // An empty cache still gets an empty grid after the message.
            if (wallpapers.size() == 0) {
                AppUtils.showMessage(ActivityWallpaperByCategory.this, getResources().getString(R.string.network_first_load));
            }
            rebuildAdapter();
        }

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);

        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // Hides the magnifier icon inside the SearchView and clears its drawable.
            ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            searchIcon.setVisibility(View.GONE);
            searchIcon.setImageDrawable(null);
            // Connects the view to this activity's searchable configuration from SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    filterWallpapers(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    filterWallpapers(query);
                    return true;
                }
            };

            searchView.setOnQueryTextListener(queryListener);
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, true);
            filterWallpapers(query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.shuffle:
                Collections.shuffle(wallpapers);
                break;
            case R.id.view_count:
                Collections.sort(wallpapers, new ViewCountComparator());
                break;
            case R.id.action_search:
                return false;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Rebuilding keeps the arrays sent on tap in the new order.
        rebuildAdapter();
        return true;
    }


    // Orders wallpapers by view count, highest first
    public class ViewCountComparator implements Comparator<DetailInfo> {
        @Override
        public int compare(DetailInfo a, DetailInfo b) {
            if ((Long.parseLong(a.getViewCount()) < Long.parseLong(b.getViewCount()))) {
                return 1;
            } else if (Long.parseLong(a.getViewCount()) > Long.parseLong(b.getViewCount())) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Downloads the category JSON off the UI thread and merges it into the lists on the UI thread.
     */
    private class WallpaperFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the request URL built from AppConfig.categoryId.
            return NetworkUtils.fetchUrl(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            if (response != null && response.length() != 0) {
                try {

                    JSONObject jObj = new JSONObject(response);
                    JSONArray jsonArray = jObj.getJSONArray("MaterialWallpaper");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        DetailInfo w = new DetailInfo();
                        w.setCategoryName(object.getString("cat_name"));
                        w.setImage(object.getString("images"));
                        w.setCid(object.getString("cid"));
                        w.setViewCount(object.getString("view_count"));
                        w.setId(object.getString("id"));
                        w.setTagName(object.getString("tag_name"));
                        w.setCategoryImage(object.getString("category_image"));
                        w.setDownloadCount(object.getString("download_count"));
                        w.setCreatedAt(object.getString("created_at"));

                        wallpapers.add(w);
                        // Each parsed item is also written to the cache that the offline path
                        // reads.
                        wallpaperCache.insert(w);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(ActivityWallpaperByCategory.this, getResources().getString(R.string.network_error));
                }
                // allWallpapers is reset to exactly what is now shown, so search works over the
                // fresh result.
                allWallpapers.clear();
                allWallpapers.addAll(wallpapers);
                rebuildAdapter();
            } else {
                AppUtils.showMessage(ActivityWallpaperByCategory.this, getResources().getString(R.string.network_error));
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(ActivityWallpaperByCategory.this);

    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

}
