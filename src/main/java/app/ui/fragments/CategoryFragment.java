/*
 * Shows categories in a single-column RecyclerView, with search and name sorting from the action
 * bar. When a connection is available, onActivityCreated starts CategoryLoadTask, which parses the
 * downloaded JSON into categories, stores each item through FavoriteRepository and copies the
 * result into cachedCategories. Offline, the stored items are used instead. Search text is
 * filtered on a worker thread against cachedCategories, sorting reorders categories in place, and
 * refreshAdapter then rebuilds the adapter. Visibility changes register this fragment with
 * MainActivity as the QueryListener, and the activity passes text in through setQuery.
 */
package app.ui.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.utilities.AppUtils;

import app.adapter.CategoryAdapter;
import app.db.FavoriteRepository;
import app.listener.QueryListener;
import app.model.Item;
import app.net.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CategoryFragment class
 * Shows the categories in a RecyclerView, with search and sorting from the action bar
 */
public class CategoryFragment extends Fragment implements QueryListener {

    RecyclerView recyclerView;
    public FavoriteRepository favoriteStore;
    public CategoryAdapter adapter;
    /**
     * The list the adapter shows; sorting reorders it in place, and filtering and loading clear
     * and refill it.
     */
    List<Item> categories;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh = null;
    private AdView adView;
    private SearchView.OnQueryTextListener queryListener;
    private SearchView searchView = null;
    private boolean searchActive;
    /**
     * Static, so it is shared by all instances; it is the unfiltered source that filterCategories
     * searches.
     */
    private static ArrayList<Item> cachedCategories;

    /**
     * Scales dp by the display density and rounds, so 8 dp at density 2.0 gives 16 px, and 0 dp
     * gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private NestedScrollView noInternetView;
    private RelativeLayout rootLayout;
    private Button refreshButton;

    /**
     * Shows exactly one of the two views, depending on the current connection.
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
     * Registers this fragment as the search listener while its tab is visible, and leaves it
     * alone otherwise. The connection view is rechecked each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setSearchListener(this);
            }
        }
        updateConnectionView();
    }

    //Load Banner Ads
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    //Refresh Category
    private void refreshCategories() {
        //Check Connection and show no Intenet layout
        updateConnectionView();

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The spinner is stopped at once; while the task runs, progressBar shows progress
            // instead.
            swipeRefresh.setRefreshing(false);
            // categories only becomes non-empty in paths that then call refreshAdapter, so adapter
            // is set whenever this needs to notify it.
            clearCategories();
            // Same endpoint as the first load in onActivityCreated.
            new CategoryLoadTask().execute("http://wallpaper-admin.example/Bts//api.php");

        } else {
            swipeRefresh.setRefreshing(false);
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.refresh_alert));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_category, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange);

        noInternetView = v.findViewById(R.id.no_internet);
        rootLayout = v.findViewById(R.id.rootlayout);
        refreshButton = v.findViewById(R.id.refresh1);

        // A span count of 1 lays items out as one column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);

        // dpToPx(0) is 0, so the decoration adds no space around items.
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, dpToPx(0), true));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        categories = new ArrayList<>();
        adView = (AdView) v.findViewById(R.id.adView);
        // The shared cache is reset each time a view is created, dropping any list an earlier
        // instance left.
        cachedCategories = new ArrayList<>();

        // Read offline in onActivityCreated and filled by every successful load.
        favoriteStore = new FavoriteRepository(getActivity());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCategories();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCategories();
            }
        });
        /* Initialize loading ads */
        loadAd();

        return v;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items inflated by the activity or other fragments do not stay beside
        // these.
        menu.clear();
        inflater.inflate(R.menu.category_menu, menu);

        // MenuBuilder is a restricted support API, hence the SuppressLint; this shows icons for
        // items in the overflow menu.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        MenuItem Searchitem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        if (Searchitem != null) {
            searchView = (SearchView) Searchitem.getActionView();
        }
        if (searchView != null) {

            ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
            searchIcon.setVisibility(View.GONE);
            searchIcon.setImageDrawable(null);

            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getActivity().getComponentName()));

            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Lowercases with the default locale, like the names in filterCategories, so
                    // matching ignores case.
                    filterCategories(query.toLowerCase());

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);

                    filterCategories(query.toLowerCase());

                    return true;
                }

            };

            searchView
                    .setOnSearchClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            searchActive = true;
                            refreshAdapter();
                        }
                    });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchActive = false;
                    refreshAdapter();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(queryListener);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setQuery(String query) {
        // Submitting runs onQueryTextSubmit and so the filter; searchView exists only after
        // onCreateOptionsMenu has run.
        searchView.setQuery(query, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // First load; refreshCategories uses the same endpoint.
            new CategoryLoadTask().execute("http://wallpaper-admin.example/Bts//api.php");
        } else {
            categories = favoriteStore.getAllItems();
            // Filling the cache from stored items lets search work offline too.
            cachedCategories.addAll(categories);

            // Nothing stored and no connection means the user has never loaded categories, so a
            // hint is shown.
            if (categories.size() == 0) {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_first_load));
            }

            refreshAdapter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_asc:
                // The sort is case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
                // Only categories is sorted, so the next filter restores the cache order.
                Collections.sort(categories, new Comparator<Item>() {
                    @Override
                    public int compare(Item myObj1, Item myObj2) {
                        return myObj1.getCategoryName().compareTo(myObj2.getCategoryName());
                    }
                });
                refreshAdapter();
                return true;

            case R.id.action_desc:
                Collections.sort(categories, new Comparator<Item>() {
                    @Override
                    public int compare(Item obj1, Item obj2) {
                        // Swapping the arguments reverses the order, giving Z to A.
                        return obj2.getCategoryName().compareTo(obj1.getCategoryName());
                    }
                });
                refreshAdapter();
                return true;
            case R.id.action_search:
                // Returning false lets the search action view expand as usual.
                return false;

            default:
                break;
        }

        // Reached only for items the switch does not handle.
        searchView.setOnQueryTextListener(queryListener);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /*Filter Category while searching*/
    public void filterCategories(final String query) {

        // A copy of the cached list is filtered on a worker thread, and the list is replaced and the
        // adapter rebuilt on the UI thread, unless a load has replaced the cached list meanwhile.
        final List<Item> cached = new ArrayList<>(cachedCategories);
        Thread filterThread = new Thread() {
            @Override
            public void run() {
                final List<Item> found = new ArrayList<>();

                if (query.length() == 0) {
                    // An empty query, as sent when the tab becomes visible, restores the whole
                    // cache.
                    found.addAll(cached);
                } else {
                    for (Item item : cached) {
                        // Substring match: the query "in" keeps a category named "Jin".
                        if (item.getCategoryName().toLowerCase(Locale.getDefault()).contains(query)) {
                            found.add(item);
                        }
                    }
                }

                // The results are applied on the UI thread because the list feeds the adapter and
                // the RecyclerView.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cached.equals(cachedCategories)) return;
                        categories.clear();
                        categories.addAll(found);
                        refreshAdapter();
                    }
                });
            }
        };

        // The Thread object only serves as a Runnable handed to the executor; start is never
        // called on it.
        AppUtils.FILTER_THREAD.execute(filterThread);
    }

    //Clear All Category
    public void clearCategories() {
        // The size is taken before removal; removing index 0 that many times empties the list, so
        // with 5 items it sends one notification for positions 0 to 4.
        int size = this.categories.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                this.categories.remove(0);
            }

            adapter.notifyItemRangeRemoved(0, size);
        }
    }


    //Refresh Recyclerview
    public void refreshAdapter() {
        // A new adapter over the same list is built on each refresh, so sorting and filtering need
        // no finer notifications.
        adapter = new CategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Clears any query when the fragment becomes visible. Registration follows the same rule
        // as in onResume().
        if (isVisibleToUser) {

            if (searchView != null) {
                // Submitting an empty query runs the filter with "", which shows the full cache.
                searchView.setQuery("", true);
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).setSearchListener(this);
            }
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setSearchListener(null);
            }
        }
    }

    //Download Category and Store in List of Category Item
    private class CategoryLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // A null or empty result is treated in onPostExecute as a network failure.
            String result = NetworkUtils.fetchUrl(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && result.length() != 0) {

                try {
                    JSONObject root = new JSONObject(result);
                    JSONArray feedArray = root.getJSONArray("MaterialWallpaper");

                    // Cleared before parsing, so if a JSONException strikes midway, the items
                    // parsed before it are still cached and shown.
                    categories.clear();

                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject obj = feedArray.getJSONObject(i);

                        Item item = new Item();
                        item.setCategoryName(obj.getString("category_name"));
                        item.setCategoryId(obj.getString("cid"));
                        item.setCategoryImage(obj.getString("category_image"));
                        // optString gives "" when total_gallery is missing, while getString throws
                        // JSONException for the other keys.
                        item.setTotalGallery(obj.optString("total_gallery"));

                        categories.add(item);
                        // Each downloaded item is stored so that the offline path has data.
                        favoriteStore.insert(item);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_error));
                    }
                }
                // Replaced by each load, so the search source holds every category once.
                cachedCategories.clear();
                cachedCategories.addAll(categories);
                // The progress bar is hidden on both the success and failure branches.
                progressBar.setVisibility(View.GONE);
                refreshAdapter();
            } else {
                progressBar.setVisibility(View.GONE);
                // When getActivity() is null the message is skipped.
                if (getActivity() != null) {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.network_error));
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
     * Splits spacing over the columns so that every gap is equal. With includeEdge, spanCount 3
     * and spacing 12, columns 0, 1 and 2 get left and right of 12/4, 8/8 and 4/12. Without it they
     * get 0/8, 4/4 and 8/0. Integer division truncates.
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
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space; every row gets bottom space, so the gap
                // between rows equals spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, every row except the first gets top space, so the outer edges
                // stay flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
