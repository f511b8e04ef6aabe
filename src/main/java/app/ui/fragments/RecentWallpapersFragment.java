/*
 * Shows wallpapers in a two-column grid, fetched as JSON by RecentWallpapersTask when a network is
 * available and otherwise read from WallpaperDatabase. Each load fills wallpapers, the list the
 * adapter shows, and copies it into allWallpapers. Search text, queries forwarded by MainActivity,
 * the Latest and Shuffle menu items and refreshes all rework wallpapers and then call
 * showWallpapers, which builds a new WallpaperListAdapter and swaps it in. Views are bound in
 * onCreateView, which the fragment lifecycle runs before onActivityCreated starts the first load
 * and sets up the ads. Item clicks open NewActivitySlideImage and may show an interstitial, based
 * on a click counter kept in PreferenceStore.
 */
package app.ui.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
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
import app.db.WallpaperDatabase;
import app.listener.QueryListener;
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

public class RecentWallpapersFragment extends Fragment implements QueryListener {

    private RecyclerView recyclerView;
    private WallpaperListAdapter adapter;
    /**
     * Unfiltered copy of the last parsed response, or offline of the stored rows. filterWallpapers
     * rebuilds the shown list from it, so an empty query brings every item back.
     */
    private ArrayList<ParcelableItem> allWallpapers = new ArrayList<>();
    private NpaGridLayoutManager layoutManager;
    /**
     * The list the adapter displays. Sorting, shuffling and filtering change it in place; only the
     * offline load replaces the instance.
     */
    private List<ParcelableItem> wallpapers;
    private NestedScrollView noInternetView;
    private Button refreshButton;
    private LinearLayout rootLayout;
    private ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout = null;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryListener;
    /**
     * Every item parsed from the network is inserted here, and the offline branch of
     * onActivityCreated reads all rows back from it.
     */
    public WallpaperDatabase dbHelper;
    private ParcelableItem selectedWallpaper;
    private ArrayList<String> imageNames;
    private ArrayList<String> categoryNames;
    /**
     * Only the offline branch of onActivityCreated fills these. Index i holds the name of the i-th
     * database row, in row order.
     */
    private String[] imageNameArray;
    private String[] categoryNameArray;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Holds the persisted click counter that the item click listener built in showWallpapers reads
     * and writes.
     */
    PreferenceStore prefs ;




    @Override
    public void onResume() {
        super.onResume();
        //Let MainActivity forward search queries to this fragment
        if (getUserVisibleHint()) {
            ((MainActivity) getActivity()).setSearchListener(this);
        }
        updateConnectionView();
    }

    /**
     * Shows either the no-internet view or the content root, chosen by the connection state at
     * call time; it runs on every resume and at the start of each refresh.
     */
    private void updateConnectionView() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            noInternetView.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a banner into adView; onActivityCreated calls it once before and once after
     * MobileAds.initialize.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_wallpaper, container, false);
        // Needed for onCreateOptionsMenu to be called for this fragment, which is where searchView
        // and its listener get set.
        setHasOptionsMenu(true);
        allWallpapers = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        noInternetView = (NestedScrollView) rootView.findViewById(R.id.no_internet);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootlayout);
        refreshButton = (Button) rootView.findViewById(R.id.refresh1);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        adView = (AdView) rootView.findViewById(R.id.adView);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange);
        dbHelper = new WallpaperDatabase(getActivity());
        wallpapers = new ArrayList<>();
        imageNames = new ArrayList<>();
        categoryNames = new ArrayList<>();
        // Both arrays start with length zero. toArray fills the given array only when it is big
        // enough and otherwise returns a new one, so the loop in onActivityCreated has to reassign
        // these fields.
        imageNameArray = new String[imageNames.size()];
        categoryNameArray = new String[categoryNames.size()];
        //Refresh the content on button click
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWallpapers();
            }
        });
        //Refresh the content on swipe
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A zero delay still posts refreshWallpapers as a later message on this thread's
                // looper, so it runs after onRefresh has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshWallpapers();
                    }
                }, 0);
            }
        });
        return rootView;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first leaves only the items of recent_menu in the menu.
        menu.clear();
        menuInflater.inflate(R.menu.recent_menu, menu);
        // setOptionalIconsVisible belongs to the support library's restricted MenuBuilder API,
        // which is why RestrictedApi is suppressed on this method.
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
            searchIcon.setVisibility(View.GONE);
            searchIcon.setImageDrawable(null);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    Log.i("onQueryTextChange", query);
                    // Lowercasing here matters because filterWallpapers compares the query as
                    // given against lowercased category and tag names.
                    filterWallpapers(query.toLowerCase());
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    filterWallpapers(query.toLowerCase());
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }
    }

    /**
     * submit is true, so the query ends up in the listener's onQueryTextSubmit and then in
     * filterWallpapers. searchView must already have been set by onCreateOptionsMenu.
     */
    @Override
    public void setQuery(String query) {
        //Called from MainActivity to run a search query
        searchView.setQuery(query, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // use a two-column grid layout manager
        layoutManager = new NpaGridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adapter view type 1 takes both columns of the grid, a full-width row, and type 2
                // takes one column, so two such items sit side by side.
                int viewType = adapter.getItemViewType(position);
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
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        new NetworkUtils(getActivity());
        if (getActivity() != null) {
            boolean isConnected = NetworkUtils.isNetworkConnected(getActivity());
            // When online, the task fills the list later on the UI thread. When offline, the
            // stored rows are shown at once and also become the unfiltered copy that search works
            // from.
            if (isConnected) {
                new RecentWallpapersTask().execute("http://adminpanel.example/Bts//api.php?latest=");
            }
            else {
                wallpapers = dbHelper.getAllWallpapers();
                allWallpapers.addAll(wallpapers);
                if (wallpapers.size() == 0) {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_first_load));
                }
                //Load data stored in database and display
                showWallpapers();
                // Builds the name arrays in the same order as wallpapers. With 3 rows, both arrays
                // end up with length 3, and index 2 holds the third row's image and category
                // names.
                for (int i = 0; i < wallpapers.size(); i++){
                    selectedWallpaper = wallpapers.get(i);
                    imageNames.add(selectedWallpaper.getImage());
                    imageNameArray = imageNames.toArray(imageNameArray);
                    categoryNames.add(selectedWallpaper.getCategoryName());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                }
            }
        }
        // The interstitial is requested once here and requested again each time one is closed, so
        // showInterstitialAd finds a loaded ad on later clicks if a load has completed.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        prefs = new PreferenceStore(getActivity());
        loadAd();
        MobileAds.initialize(getActivity(),getResources().getString(R.string.admob_banner_unit_id));
        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.latest:
                // Sorts by numeric id, highest first, because the comparator returns o2's id minus
                // o1's. For ids "7" and "12", compare returns 12 - 7 = 5, so "12" comes first.
                // Only wallpapers is reordered; the next filter rebuilds the list from
                // allWallpapers in load order.
                Collections.sort(wallpapers, new Comparator<ParcelableItem>() {
                    @Override
                    public int compare(ParcelableItem o1, ParcelableItem o2) {
                        int firstId = Integer.parseInt(o2.getId());
                        int secondId = Integer.parseInt(o1.getId());
                        return firstId - secondId;
                    }
                });
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWallpapers();
                    }
                });
                return true;

            case R.id.shuffle:
                // Shuffles only the shown list; allWallpapers keeps its order.
                Collections.shuffle(wallpapers);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWallpapers();
                    }
                });
                return true;

            case R.id.action_search:
                // Returning false leaves the search item to its default handling, which lets its
                // action view open.
                return false;
        }
        //Reassign the listener to the search icon
        searchView.setOnQueryTextListener(queryListener);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filtering runs on a plain thread over a copy of allWallpapers. The shown list is replaced and
     * the adapter swapped on the UI thread, unless a load has replaced allWallpapers meanwhile.
     */
    public void filterWallpapers(final String query) {
        // The copy is taken on the calling thread, so the background loop never iterates
        // allWallpapers while a load is changing it. It also serves as the snapshot that the
        // UI-thread check compares against.
        final List<ParcelableItem> source = new ArrayList<>(allWallpapers);
        //Filter the arraylist based on the query
        AppUtils.FILTER_THREAD.execute(new Thread() {
            @Override
            public void run() {
                // The matches are collected from the full set on every call, so each query filters
                // the full set rather than the previous result.
                final List<ParcelableItem> found = new ArrayList<>();
                // An empty query, such as after the search box is cleared, returns the full copy
                // unchanged.
                if (query.length() == 0) {
                    found.addAll(source);
                } else {
                    for (ParcelableItem item : source) {
                        // An item matches when the query is a substring of its lowercased category
                        // name or tag name. For example, "ji" matches the category "Jin". Items
                        // parsed without a tag_name carry the empty string from optString, so they
                        // can match only through the category.
                        if (item.getCategoryName().toLowerCase(Locale.getDefault())
                                .contains(query) || item.getTagName().toLowerCase(Locale.getDefault()).contains(query))
                            found.add(item);
                    }
                }
                //Display the filtered results
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!source.equals(allWallpapers)) return;
                        wallpapers.clear();
                        wallpapers.addAll(found);
                        showWallpapers();
                    }
                });
            }
        });
    }

    /**
     * doInBackground fetches the response on a worker thread. onPreExecute and onPostExecute run
     * on the UI thread, so all view and list updates happen in those two.
     */
    private class RecentWallpapersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = NetworkUtils.fetchUrl(urls[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null context means the fragment has been detached, so the result is dropped
            // without touching views or resources.
            if (getContext() != null) {
                progressBar.setVisibility(View.GONE);
                if (result == null || result.length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        Log.d("RecentJSON",rootObject.toString());
                        // The items are read from the "MaterialWallpaper" array. The getString
                        // fields are required and throw JSONException when absent, while the
                        // optString fields default to the empty string.
                        JSONArray wallpaperArray = rootObject.getJSONArray("MaterialWallpaper");
                        //Clear the existing instances
                        wallpapers.clear();
                        imageNames.clear();
                        categoryNames.clear();
                        for (int i = 0; i < wallpaperArray.length(); i++) {
                            JSONObject objectItem = wallpaperArray.getJSONObject(i);
                            ParcelableItem wallpaperItem = new ParcelableItem();
                            wallpaperItem.setCategoryName(objectItem.getString("category_name"));
                            wallpaperItem.setImage(objectItem.getString("image"));
                            wallpaperItem.setId(objectItem.getString("id"));
                            wallpaperItem.setViewCount(objectItem.getString("view_count"));
                            wallpaperItem.setTagName(objectItem.optString("tag_name"));
                            wallpaperItem.setCategoryImage(objectItem.getString("category_image"));
                            wallpaperItem.setCid(objectItem.getString("cid"));
                            wallpaperItem.setDownloadCount(objectItem.optString("download_count"));
                            wallpaperItem.setCreatedAt(objectItem.optString("created_at"));
                            wallpapers.add(wallpaperItem);
                            dbHelper.insert(wallpaperItem);
                        }
                    } catch (JSONException e) {
                        // On a parse error, items added before the failing entry stay in the list
                        // and are still copied and shown below, with the network error.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                    // Keep a copy of that list
                    allWallpapers.clear();
                    allWallpapers.addAll(wallpapers);
                    showWallpapers();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes from the front one item at a time and then sends a single range notification
     * covering all removed positions. For 6 items, that is notifyItemRangeRemoved(0, 6).
     */
    public void clearWallpapers() {
        int size = this.wallpapers.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                wallpapers.remove(0);
            }
            adapter.notifyItemRangeRemoved(0, size);
        }
    }

    private void refreshWallpapers() {
        if (getActivity() != null) {
            updateConnectionView();
            if (isAdded()) {
                boolean isConnected = NetworkUtils.isNetworkConnected(getActivity());
                if (isConnected) {
                    // The spinner is stopped right away in both branches; the progress bar shown
                    // by the task marks the reload instead.
                    swipeRefreshLayout.setRefreshing(false);
                    // Emptying the grid before starting the task means the old items are gone
                    // while the fetch runs.
                    clearWallpapers();
                    new RecentWallpapersTask().execute("http://adminpanel.example/Bts//api.php?latest=");
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.refresh_alert));
                }
            }
        }
    }

    /**
     * Builds a new click listener and adapter on every call. Clearing the recycled pool keeps view
     * holders made by the previous adapter from being reused by the new one.
     */
    public void showWallpapers() {
        OnCategoryClickListener onItemClickListener = new OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position, List<ParcelableItem> data) {
                //Show an interstitial on every fifth click

                int popular_clickCount = prefs.getInt("popular_recent_count");
                // The counter is persisted, so it carries across sessions. A stored 4 becomes 5,
                // and 5 % 5 == 0 triggers the ad; the navigation below still happens either way.
                popular_clickCount++;
                prefs.putInt("popular_recent_count",popular_clickCount);
                if ((popular_clickCount) % 5 == 0) {
                    showInterstitialAd();
                }

                Intent intent = new Intent(getActivity(), NewActivitySlideImage.class);
                // position indexes data, which is the list the adapter was given and may be
                // filtered or reordered. The name arrays are in the order the offline load built
                // them.
                intent.putExtra("POSITION_ID", position);
                intent.putExtra("IMAGE_ARRAY", imageNameArray);
                intent.putExtra("IMAGE_CATNAME",categoryNameArray);
                intent.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) data);
                startActivity(intent);

            }
        };
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        adapter = new WallpaperListAdapter(getActivity(), wallpapers, onItemClickListener);
        try {
            // removeAndRecycleExistingViews is true, so views from the old adapter are recycled
            // rather than kept. Any exception is printed and ignored, leaving the previous adapter
            // in place.
            recyclerView.swapAdapter(adapter, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInterstitialAd() {
        // If no interstitial has finished loading, the click goes ahead without an ad.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (searchView != null) {
                // Each time the fragment becomes visible, any query left in the search box is
                // replaced with an empty one.
                searchView.setQuery("", true);
            }
            if (getActivity() != null)
                //Let MainActivity forward search queries to this fragment
                ((MainActivity) getActivity()).setSearchListener(this);
        } else {
            //Unregister this fragment from MainActivity
            if (getActivity() != null)
                ((MainActivity) getActivity()).setSearchListener(null);
        }
    }

}
