/*
 * Hosts the main screen: a navigation drawer whose items swap fragments into fragment_container,
 * open Play Store or share intents, or show an update dialog. onCreate wires up the drawer and
 * counts launches in PreferenceStore to decide whether to show the rating dialog. It then loads
 * TabsFragment, sets the OneSignal subscription from a stored preference and starts a single
 * Volley version check; that check sets isUpdateAvailable and marks the update item. A hosted
 * fragment passes in its Toolbar through setupDrawer and a QueryListener through
 * setSearchListener, and search intents arriving in onNewIntent go to that listener.
 */
package com.torvovik.btsworld.activities;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import app.listener.QueryListener;
import app.ui.fragments.SettingsFragment;
import app.ui.fragments.FavoriteFragment;
import app.ui.TabsFragment;

import com.codemybrainsout.ratingdialog.RatingDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Index of the drawer selection: 0 for the tabs and 2 for favorites. It is static, so every
     * instance of this activity shares it, and onSaveInstanceState writes it under
     * "selected_index".
     */
    private static int sel = 0;
    PreferenceStore preferences;
    /**
     * Receives search queries from onNewIntent; while no fragment has called setSearchListener it
     * is null and queries are dropped.
     */
    private QueryListener mListener;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    private CircleImageView profileImage;
    /**
     * Only a successful version check sets this; while the request is pending or after it fails it
     * stays false, and the update drawer item shows the no-update toast.
     */
    private boolean isUpdateAvailable = false;
    /**
     * Created in checkAppVersion, which onCreate always calls, so it exists by the time onDestroy
     * stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Fetches the server's version record once and flags an update when its version_code is above
     * the fixed value 2. For example "3" sets isUpdateAvailable and marks the drawer's update
     * item, while "2" changes nothing. Request errors go to an empty listener.
     */
    private void checkAppVersion() {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "http://wallpaper-admin.example/Bts/api_version.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("VersionCheck", response.toString());
                    JSONObject version = response.getJSONObject("version");
                    version.optString("id");
                    String versionName = version.optString("version_name");
                    String versionCode = version.optString("version_code");

                    // The version code arrives as a string, so it is parsed to an int before the
                    // comparison.
                    if (Integer.parseInt(versionCode) > 2) {
                        isUpdateAvailable = true;
                        // The update item's action view is a CircleImageView; giving it the
                        // circle_shape drawable marks the item as having an update.
                        profileImage = (CircleImageView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.drawer_update));
                        profileImage.setImageDrawable(getDrawable(R.drawable.circle_shape));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Builds the rating dialog with a 3.0 threshold. Any selected rating sets is_rating_given, and
     * a rating above 4 also opens the store listing. The threshold-failed callback dismisses the
     * dialog and shows a thank-you toast.
     */
    private void showRatingDialog() {
        RatingDialog.Builder ratingDialog = new RatingDialog.Builder(MainActivity.this);
        ratingDialog.icon(getDrawable(R.mipmap.ic_launcher));
        ratingDialog.threshold(3.0F);
        ratingDialog.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
            @Override
            public void onRatingSelected(float rating, boolean thanksToUser) {
                // Stored before the rating is checked, so any rating, low or high, stops onCreate
                // from offering the dialog again.
                preferences.putBoolean("is_rating_given", true);
                if (rating > 4) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.torvovik.btsworld");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                }

            }

        });

        ratingDialog.onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
            @Override
            public void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean thanksToUser) {
                ratingDialog.dismiss();
                AppUtils.showToast(MainActivity.this, getString(R.string.thank_for_feedback));
            }
        });
        RatingDialog dialog = ratingDialog.build();
        dialog.show();
    }

    /**
     * Inflates dialog_update_new into an AlertDialog with a transparent window background, so only
     * the layout's own shape shows. The update button dismisses the dialog and opens the store
     * listing; the close icon only dismisses it.
     */
    private void showUpdateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_update_new, null);

        final Button btnUpdate = (AppCompatButton) dialogLayout.findViewById(R.id.update_now);
        final ImageView closeButton = (AppCompatImageView) dialogLayout.findViewById(R.id.close_btn);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        btnUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.torvovik.btsworld");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);

            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Called by a hosted fragment to receive search queries; a later call replaces the earlier
     * listener.
     */
    public void setSearchListener(QueryListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.drawer_recent:
                // Skips the replace when the tabs are already checked, so tapping the item again
                // does not rebuild them. The tabs are not put on the back stack, so Back from here
                // leaves the activity.
                if (!item.isChecked()) {
                    sel = 0;
                    item.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            new TabsFragment(), "collapsing_toolbar").commit();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.drawer_favorite:
                // Favorites go on the back stack, so Back pops to the tabs; onBackPressed
                // re-checks the tabs item when that last entry is popped.
                if (!item.isChecked()) {
                    sel = 2;
                    item.setChecked(true);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container,
                            new FavoriteFragment(), "favorite");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.drawer_rate:
                drawerLayout.closeDrawer(GravityCompat.START);
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.drawer_update:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Reflects the version check only after its response has arrived; until then, this
                // branch shows the no-update toast.
                if (isUpdateAvailable) {
                    showUpdateDialog();
                } else {
                    AppUtils.showToast(MainActivity.this, getString(R.string.no_update));
                }
                break;
            case R.id.drawer_share:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Shares plain text made of share_text plus the store URL built from the package
                // name, through a chooser titled with the share string.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                return true;
            case R.id.drawer_settings:
                // Settings is replaced in without checking the current item, so each tap adds
                // another back-stack entry.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container,
                        new SettingsFragment(), "favorite");
                transaction.addToBackStack(null);
                transaction.commit();
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
        }
        return false;
    }

    /**
     * Needs drawerLayout, which onCreate assigns, because the toggle listens on it. The drawer
     * indicator is disabled so the toggle shows the custom menu icon instead, and the toolbar's
     * navigation tap is handled here to open the drawer at START.
     */
    public void setupDrawer(Toolbar toolbar) {
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_open) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle to the drawer's current open or closed state before the indicator is
        // swapped out.
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);
        Drawable navIcon = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_menu_black_24dp, getTheme());
        drawerToggle.setHomeAsUpIndicator(navIcon);
        // Setting toolbar title color
        toolbar.setTitleTextColor(Color.BLACK);
        // Set after the toggle is built, so this is the handler the toolbar keeps: each tap on the
        // icon opens the drawer.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Fragments pushed from the drawer are popped first; Back leaves the activity only when
        // the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The last pop goes back to the tabs, so favorites can be picked again.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                navigationView.setCheckedItem(R.id.drawer_recent);
            }
            getSupportFragmentManager().popBackStack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        preferences = new PreferenceStore(this);

        //Show rating dialog
        int appUseCount = preferences.getInt("app_use_count");
        // The count rises on every onCreate, including recreation after rotation. For example, a
        // count of 1 shows no dialog, while 2, 4, 6 and so on show it until a rating is recorded.
        appUseCount++;
        preferences.putInt("app_use_count", appUseCount);

        // if rating is not given and app is open for multiple(2) times, then show rating dialog
        if (!preferences.getBoolean("is_rating_given") && appUseCount % 2 == 0) {
            showRatingDialog();
        }


        // A fresh TabsFragment is installed on every onCreate, even when the activity is restored
        // from saved state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container,
                new TabsFragment(), "collapsing_toolbar");

        // commit the transaction
        transaction.commit();
        if (savedInstanceState != null) {
            navigationView.getMenu().getItem(savedInstanceState.getInt("selected_index")).setChecked(true);
            navigationView.getMenu().getItem(0).setChecked(true);
        }

        // Resets the shared selection to the tabs, matching the fragment just installed.
        sel = 0;

        // Any non-empty value other than "1" turns the OneSignal subscription off; an empty value
        // or "1" turns it on. For example, "0" unsubscribes.
        if (!TextUtils.isEmpty(preferences.getString("block_notification")) &&
                !preferences.getString("block_notification").equals("1")) {
            OneSignal.setSubscription(false);
        } else {
            OneSignal.setSubscription(true);
        }

        checkAppVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to this running instance go to the registered listener; all
        // other intents are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (mListener != null) {
                mListener.setQuery(query);
            }
        }
        // Respond to search query
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley dispatchers, so requests still waiting in the queue are not processed
        // after the activity is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static selection index; onCreate reads it back from the bundle when the
        // activity is restored.
        outState.putInt("selected_index", sel);
    }
}
