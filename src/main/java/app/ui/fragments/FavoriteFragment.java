package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.ActivitySlideImage;
import com.torvovik.btsworld.utilities.GridSpacingItemDecoration;

import app.glide.OnItemClickListener;
import app.adapter.WallpaperAdapter;
import app.db.FavoriteDb;
import app.model.SettingsRecord;
import app.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stored favorites in a two-column grid. It also keeps eight parallel String arrays, with
 * one entry per favorite in the same order, which are passed along when an item is clicked.
 */
public class FavoriteFragment extends Fragment {

    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    ArrayList<String> imageList, catNameList, countList, itemIdList, catList, catIdList, downloadCountList, createdDateList;
    String[] imageArray, catNameArray, countArray, itemIdArray, catArray, catIdArray, downloadCountArray, createdDateArray;

    private FavoriteDb.FavoriteDbManager favoriteDatabaseSingleton;

    FavoriteDb favoriteDatabase;
    List<SettingsRecord> favorites;
    LinearLayout emptyLayout;

    @Override
    public void onDestroy() {
        // The isClosed check means a later onDestroy after onPause does not try to close the shared
        // connection a second time.
        if (!favoriteDatabaseSingleton.isClosed()) {
            favoriteDatabaseSingleton.close(); // closing connection
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same guard as in onDestroy(): an already closed connection is left alone.
        if (!favoriteDatabaseSingleton.isClosed()) {
            favoriteDatabaseSingleton.close(); // closing connection
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), ActivitySlideImage.class);
                // This position indexes all eight arrays below, so they must stay in the same order
                // as the favorites list given to the adapter.
                intent.putExtra("POSITION_ID", position);

                intent.putExtra("IMAGE_ARRAY", imageArray);
                intent.putExtra("IMAGE_CATNAME", catNameArray);
                intent.putExtra("IMAGE_COUNT", countArray);
                intent.putExtra("ITEMID", itemIdArray);
                intent.putExtra("IMAGE_CAT", catArray);
                intent.putExtra("CAT_ID", catIdArray);
                intent.putExtra("DOWNLOAD_COUNT", downloadCountArray);
                intent.putExtra("CREATED_DATE", createdDateArray);

                startActivity(intent);
            }
        };

        // Reloaded on each onResume; the arrays below are rebuilt from this list, so both reflect
        // what the database holds now.
        favorites = favoriteDatabase.getAll();
        adapter = new WallpaperAdapter(getActivity(), favorites, onItemClickListener);
        recyclerView.setAdapter(adapter);

        // An empty result shows the placeholder; any favorite hides it but keeps its space in the
        // layout.
        if (favorites.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
        }

        imageList = new ArrayList<>();
        catNameList = new ArrayList<>();

        countList = new ArrayList<>();
        itemIdList = new ArrayList<>();
        catList = new ArrayList<>();
        catIdList = new ArrayList<>();
        downloadCountList = new ArrayList<>();
        createdDateList = new ArrayList<>();

        // The arrays start at length zero. toArray allocates a new array whenever the one passed
        // in is too small, so after the loop each has exactly one entry per favorite; three
        // favorites give length 3.
        imageArray = new String[imageList.size()];
        catNameArray = new String[catNameList.size()];
        countArray = new String[countList.size()];
        itemIdArray = new String[itemIdList.size()];
        catArray = new String[catList.size()];
        catIdArray = new String[catIdList.size()];
        downloadCountArray = new String[downloadCountList.size()];
        createdDateArray = new String[createdDateList.size()];

        SettingsRecord record;
        for (int i = 0; i < favorites.size(); i++) {

            record = favorites.get(i);

            imageList.add(record.getImageUrl());
            imageArray = imageList.toArray(imageArray);

            catNameList.add(record.getImageCatName());
            catNameArray = catNameList.toArray(catNameArray);

            countList.add(record.getViewCount());
            countArray = countList.toArray(countArray);

            itemIdList.add(record.getImageId());
            itemIdArray = itemIdList.toArray(itemIdArray);

            catList.add(record.getImageCat());
            catArray = catList.toArray(catArray);

            catIdList.add(record.getCatId());
            catIdArray = catIdList.toArray(catIdArray);

            downloadCountList.add(record.getDownloadCount());
            downloadCountArray = downloadCountList.toArray(downloadCountArray);

            createdDateList.add(record.getCreatedAt());
            createdDateArray = createdDateList.toArray(createdDateArray);

        }

        // A connection that was never assigned, or is closed, gets opened. One that is already
        // open returns early, which skips nothing because opening is the last step.
        if (this.favoriteDatabaseSingleton == null) {
            this.favoriteDatabaseSingleton = FavoriteDb.FavoriteDbManager.INSTANCE;
        } else if (this.favoriteDatabaseSingleton.isClosed()) {
            // all is ok, still just to be sure
        } else {
            return;
        }

        this.favoriteDatabaseSingleton.open(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        setHasOptionsMenu(true);
        // The favorites' own bar carries their menu while the tabs and their toolbar are away.
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));

        // Find Views.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.lyt_no_favorite);

        // Init Database
        favoriteDatabase = new FavoriteDb(getActivity());
        // The shared INSTANCE is opened here and closed in onDestroy and onPause, so each open must
        // be matched by the isClosed checks there.
        favoriteDatabaseSingleton = FavoriteDb.FavoriteDbManager.INSTANCE;
        favoriteDatabaseSingleton.open(getActivity());

        new NetworkUtils(getActivity());

        // Setup RecyclerView.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already in the menu from remaining next to those of
        // menu_main.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.clear) {
            // Database, in-memory list and adapter are cleared together so the grid and the stored
            // favorites agree.
            favoriteDatabase.clearAll();
            favorites.clear();
            adapter.notifyDataSetChanged();
            emptyLayout.setVisibility(View.VISIBLE);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
