/*
 * Loads a list of wallpapers and shows it in a two-column grid that can be searched, shuffled and
 * sorted, with banner and interstitial ads. On first start, onActivityCreated either starts
 * WallpaperFetchTask, which parses a JSON answer and saves each item to wallpaperDatabase, or,
 * when offline, reads the saved items from that database. Both paths fill wallpapers, the list the
 * adapter shows, and allWallpapers, the unfiltered copy that filterWallpapers reads. Every change
 * to wallpapers ends in setupAdapter, which builds a new adapter. While the page is visible it is
 * registered with MainActivity as the QueryListener, so queries from the activity reach setQuery.
 */
package app.ui.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.activities.NewActivitySlideImage;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.GridSpacingItemDecoration;
import com.torvovik.btsworld.utilities.NpaGridLayoutManager;
import com.torvovik.btsworld.utilities.PreferenceStore;

import app.glide.OnCategoryClickListener;
import app.adapter.WallpaperListAdapter;
import app.listener.QueryListener;
import app.db.WallpaperDatabase;
import app.model.ParcelableItem;
import app.net.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentWallpaperFragment extends Fragment implements QueryListener {

    RecyclerView recyclerView;
    WallpaperListAdapter adapter;
    AdView adView;

    private InterstitialAd interstitialAd;
    public WallpaperDatabase wallpaperDatabase;
    PreferenceStore preferenceHelper;

    /**
     * The list the adapter displays. Filtering, shuffling, sorting, clearing and loading all
     * change this same list in place and then rebuild or notify the adapter.
     */
    List<ParcelableItem> wallpapers;
    private ParcelableItem selectedItem;
    /**
     * The unfiltered result of the last load. filterWallpapers always searches this list, so a
     * query never narrows an earlier filtered result.
     */
    ArrayList<ParcelableItem> allWallpapers;

    /**
     * The URLs and category names are turned into the arrays below only when saved wallpapers are
     * read offline; the network load clears both lists and adds nothing to them.
     */
    ArrayList<String> imageUrls, catNames;
    String[] imageArray, catNameArray;

    private ProgressBar progressBar;
    private NestedScrollView noInternetView;
    private Button retryButton;
    private LinearLayout rootLayout;
    private SearchView.OnQueryTextListener searchListener;
    SwipeRefreshLayout swipeRefresh = null;
    private SearchView searchView = null;
    private NpaGridLayoutManager layoutManager;

    /**
     * Shows exactly one of the two layouts: the no-internet view when there is no connection, the
     * content layout otherwise.
     */
    private void updateConnectionState() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            noInternetView.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.GONE);
        }
    }

    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * isAdded() guards the getResources() and activity calls, which need the fragment attached.
     * The swipe spinner stops at once in both branches; during a fetch, progressBar shows the
     * loading state instead.
     */
    private void refreshWallpapers() {

        if (isAdded()) {

            updateConnectionState();
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // Update data from internet.
                swipeRefresh.setRefreshing(false);
                // Empties the grid before the request, so the old items are gone while the new
                // answer loads.
                clearWallpapers();
                new WallpaperFetchTask().execute("http://wallpapers.example/Bts//api.php?latest=popular");
            } else {
                // Show error.
                swipeRefresh.setRefreshing(false);
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.refresh_alert));
            }

        }
    }

    /**
     * If no interstitial has finished loading, the click goes ahead with no ad.
     */
    private void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page registers, so MainActivity delivers queries to one page at a time;
        // the cast requires the host to be MainActivity.
        if (getUserVisibleHint()) {
            if (getActivity() != null) {
                (((MainActivity) getActivity())).setSearchListener(this);
            }
        }
        updateConnectionState();
    }

    /**
     * Only finds views and creates the database and empty lists here; the layout manager and the
     * first load are set up in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_wallpaper, container, false);

        setHasOptionsMenu(true);

        // Init objects.
        allWallpapers = new ArrayList<>();

        // Find Views.
        noInternetView = (NestedScrollView) rootView.findViewById(R.id.no_internet);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootlayout);
        retryButton = (Button) rootView.findViewById(R.id.refresh1);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        adView = (AdView) rootView.findViewById(R.id.adView);

        // Setting up SwipeRefreshLayout.
        swipeRefresh.setColorSchemeResources(R.color.orange);

        // Init Database
        wallpaperDatabase = new WallpaperDatabase(getActivity());

        // Init list
        wallpapers = new ArrayList<>();

        // Init arrays
        imageUrls = new ArrayList<>();
        catNames = new ArrayList<>();

        // Zero-length arrays: each later toArray call sees a too-small array and returns a new one
        // of the list's size.
        imageArray = new String[imageUrls.size()];
        catNameArray = new String[catNames.size()];

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // A zero delay still posts the refresh to the message queue, so it runs after the
                // swipe callback returns, not inside it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // refreshWallpapers needs getActivity() for its checks and messages, so the
                        // refresh is skipped when it returns null.
                        if (getActivity() != null) {
                            refreshWallpapers();
                        }

                    }
                }, 0L);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWallpapers();
            }
        });

        return rootView;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items left by another page before this page's menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.popular_menu, menu);

        if (menu instanceof android.support.v7.view.menu.MenuBuilder) {
            android.support.v7.view.menu.MenuBuilder m = (android.support.v7.view.menu.MenuBuilder) menu;
            // Makes item icons show in the overflow menu; this support class is restricted API,
            // hence the SuppressLint annotation.
            m.setOptionalIconsVisible(true);
        }

        if (getActivity() != null) {
            // Assumes current activity is the searchable activity
            MenuItem item = menu.findItem(R.id.action_search);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            if (item != null) {
                searchView = (SearchView) item.getActionView();
            }

            if (searchView != null) {

                ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
                searchIcon.setVisibility(View.GONE);
                searchIcon.setImageDrawable(null);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                        .getComponentName()));

                // Typing and submitting both filter. The query is lower-cased here and the item
                // fields in the filter, so matching ignores case.
                searchListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String query) {
                        Log.i("onQueryTextChange", query);
                        filterWallpapers(query.toLowerCase());
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.i("onQueryTextSubmit", query);
                        // here is the place the logic for search is applied
                        filterWallpapers(query.toLowerCase());
                        return true;
                    }
                };

                searchView.setOnQueryTextListener(searchListener);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called through QueryListener; passing true submits the text, which runs onQueryTextSubmit
     * and so filterWallpapers.
     */
    @Override
    public void setQuery(String query) {
        // searchView is assigned only in onCreateOptionsMenu, when the search item has an action
        // view.
        searchView.setQuery(query, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup RecyclerView and Ads.
        layoutManager = new NpaGridLayoutManager(getActivity(), 2);
        // The span size is asked of the current adapter for each position. In a two-column grid,
        // type 1 fills a whole row and type 2 takes half; any other type gets -1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);

                // View type 1 spans both columns, view type 2 a single column.
                switch (viewType) {
                    case 1:
                        return 2;

                    case 2:
                        return 1;
                }

                return -1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);

        // Show Toast if Internet is available else pick from database.
        new NetworkUtils(getActivity());
        // Online, the first load comes from the network. Offline, the saved items are shown and
        // copied into allWallpapers so search still works; an empty database also brings a
        // message.
        if (getActivity() != null) {

            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // Pass data to Adapter.
                new WallpaperFetchTask().execute("http://wallpapers.example/Bts//api.php?latest=popular");
            } else {
                // Show Saved Recent Wallpapers.
                wallpapers = wallpaperDatabase.getAllWallpapers();
                allWallpapers.addAll(wallpapers);
                if (wallpapers.size() == 0) {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_first_load));
                }
                setupAdapter();

                // Each toArray call builds a new array, so after three items both arrays have
                // length three, in the same order as wallpapers.
                for (int i = 0; i < wallpapers.size(); i++) {
                    selectedItem = wallpapers.get(i);
                    imageUrls.add(selectedItem.getImage());
                    imageArray = imageUrls.toArray(imageArray);
                    catNames.add(selectedItem.getCategoryName());
                    catNameArray = catNames.toArray(catNameArray);
                }

            }

        }

        // Load Interstitial Ads.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        });

        preferenceHelper = new PreferenceStore(getActivity());

        // Load Banner Ads.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_banner_unit_id));
        loadBannerAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning false for search leaves the item to the default handling, which expands its
        // action view.
        if (id == R.id.action_search) {
            return false;
        } else if (id == R.id.shuffle) {

            // Shuffle and sort reorder only wallpapers, not allWallpapers, so a later filter
            // returns to the load order.
            Collections.shuffle(wallpapers);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setupAdapter();
                }
            });
            return true;

        } else if (id == R.id.popular) {

            Collections.sort(wallpapers, new Comparator<ParcelableItem>() {
                @Override
                public int compare(ParcelableItem lhs, ParcelableItem rhs) {
                    // Descending by view count: rhs 30 and lhs 10 give 20, which is positive, so
                    // lhs sorts after rhs. Every view count must parse as an int, or
                    // Integer.parseInt throws NumberFormatException.
                    return Integer.parseInt(rhs.getViewCount()) - Integer.parseInt(lhs.getViewCount());
                }
            });

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setupAdapter();
                }
            });

            return true;

        }

        // For any other item the search listener is attached again before the default handling.
        searchView.setOnQueryTextListener(searchListener);
        return super.onOptionsItemSelected(item);
    }

    public void filterWallpapers(final String query) {

        // Filtering runs off the main thread over a copy of allWallpapers, and the shown list is
        // replaced and the adapter rebuilt on the UI thread with runOnUiThread, unless a load has
        // replaced allWallpapers meanwhile.
        final List<ParcelableItem> source = new ArrayList<>(allWallpapers);
        Thread t = new Thread() {

            @Override
            public void run() {
                final List<ParcelableItem> found = new ArrayList<>();

                // An empty query matches every item, which restores the full list.
                if (query.length() == 0) {
                    found.addAll(source);
                } else {
                    for (ParcelableItem item : source) {
                        // A substring match on category or tag name: the query "ro" matches a
                        // category named "Rose".
                        if (item.getCategoryName().toLowerCase(Locale.getDefault()).contains(query)
                                || item.getTagName().toLowerCase(Locale.getDefault()).contains(query)) {
                            found.add(item);
                        }
                    }
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!source.equals(allWallpapers)) return;
                        wallpapers.clear();
                        wallpapers.addAll(found);
                        setupAdapter();
                    }
                });
            }
        };
        // The Thread object is handed to AppUtils.FILTER_THREAD, not started here.
        AppUtils.FILTER_THREAD.execute(t);
    }

    /**
     * Removes items from the front one at a time, then sends a single range removal covering all
     * of them. An empty list sends no notification.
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
     * A new adapter and click listener are built on each call rather than notifying the old
     * adapter; swapAdapter with true removes and recycles the current views.
     */
    public void setupAdapter() {

        OnCategoryClickListener itemClickListener = new OnCategoryClickListener() {

            @Override
            public void onCategoryClick(int position, List<ParcelableItem> items) {
                // The click count is kept in preferences, so it carries across sessions: a stored
                // 4 becomes 5, and 5 % 5 == 0 shows an ad; the next one comes at 10.
                int val_adcounter = preferenceHelper.getInt("popular_recent_count");
                val_adcounter = val_adcounter + 1;
                preferenceHelper.putInt("popular_recent_count", val_adcounter);
                if (val_adcounter % 5 == 0) {
                    showInterstitialAd();
                }

                // App promotion items open a store listing with ACTION_VIEW; all other items open
                // the slide screen.
                if (items.get(position).isAppPromo()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.football"));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewActivitySlideImage.class);
                    intent.putExtra("POSITION_ID", position);

                    intent.putExtra("IMAGE_ARRAY", imageArray);
                    intent.putExtra("IMAGE_CATNAME", catNameArray);
                    // items is cast to ArrayList for the extra, so the list given to the adapter
                    // must be an ArrayList.
                    intent.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) items);

                    startActivity(intent);
                }


            }
        };

        if (recyclerView != null) {
            // Clearing the pool keeps views built by the old adapter from being reused by the new
            // one.
            recyclerView.getRecycledViewPool().clear();
        }
        adapter = new WallpaperListAdapter(getActivity(), wallpapers, itemClickListener);
        try {
            recyclerView.swapAdapter(adapter, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class WallpaperFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread and returns the raw response body for onPostExecute to parse
         * on the main thread.
         */
        protected String doInBackground(String... urls) {
            return NetworkUtils.fetchUrl(urls[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An answer that arrives after the fragment left its activity is dropped.
            if (getContext() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);

            // A null or empty answer leaves the current lists as they are and only shows the
            // network error.
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The answer must be an object with a MaterialWallpaper array. getString
                    // throws for a missing required field, while optString gives an empty string
                    // for a missing optional one.
                    JSONArray albums = jsonObj.getJSONArray("MaterialWallpaper");
                    wallpapers.clear();
                    imageUrls.clear();
                    catNames.clear();
                    for (int i = 0; i < albums.length(); i++) {
                        JSONObject jo = albums.getJSONObject(i);
                        ParcelableItem item = new ParcelableItem();
                        item.setCategoryName(jo.getString("category_name"));
                        item.setImage(jo.getString("image"));
                        item.setId(jo.getString("id"));
                        item.setViewCount(jo.getString("view_count"));
                        item.setTagName(jo.optString("tag_name"));
                        item.setDownloadCount(jo.optString("download_count"));
                        item.setCreatedAt(jo.optString("created_at"));
                        item.setCategoryImage(jo.optString("category_image"));
                        item.setCid(jo.optString("cid"));
                        wallpapers.add(item);
                        // Each parsed item is also saved, which is where the offline path in
                        // onActivityCreated reads from.
                        wallpaperDatabase.insert(item);
                    }
                } catch (final JSONException e) {
                    // Items parsed before the failing entry stay in wallpapers, and they are still
                    // copied into allWallpapers below, with the network error shown.
                    e.printStackTrace();
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_error));
                }

                // Replacing allWallpapers also makes a filter that started before this load drop
                // its result.
                allWallpapers.clear();
                allWallpapers.addAll(wallpapers);
                setupAdapter();
            } else {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_error));
            }
        }

        /**
         * Shows the progress bar for the length of the request; onPostExecute hides it once the
         * fragment is still attached.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        super.setUserVisibleHint(menuVisible);
        // When the page becomes visible, an empty query is submitted, which filters with "" and so
        // shows the full list again; hidden pages unregister so they receive no queries.
        if (menuVisible) {

            if (searchView != null) {
                searchView.setQuery("", true);
            }

            if (getActivity() != null) {
                (((MainActivity) getActivity())).setSearchListener(this);
            }
        } else {
            if (getActivity() != null) {
                (((MainActivity) getActivity())).setSearchListener(null);
            }
        }
    }

}
