/*
 * Lets the user crop one image and set it as the device wallpaper. onCreate picks the item list,
 * either the list shared through WallpaperListAdapter or one from the intent, takes the item at
 * POSITION_ID and loads its image from the server into the CropImageView. The button starts
 * WallpaperSetTask, which shows a progress dialog, crops the view's image, passes it to
 * WallpaperManager, reports the outcome and closes the screen. An interstitial ad is requested on
 * create and requested again each time one closes.
 */
package com.torvovik.btsworld.activities;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.adapter.WallpaperListAdapter;
import app.model.ParcelableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.List;

public class ActivitySetAsWallpaper extends AppCompatActivity {

    private CropImageView cropImageView;

    private InterstitialAd interstitialAd;

    /**
     * Index of the item to show, from the POSITION_ID extra with 0 as default; it must lie inside
     * imageList, because imageList.get(position) is called without a check.
     */
    int position;

    FloatingActionButton setAsWallpaperButton;

    Toolbar toolbar;
    /**
     * Starts as the same list object as WallpaperListAdapter.sharedWallpapers, so clearing it also
     * empties that shared list; onCreate may replace it with the list from the intent.
     */
    public List<ParcelableItem> imageList = WallpaperListAdapter.sharedWallpapers;

    /**
     * Requests an ad at once; the listener set afterwards asks for a new ad whenever one is
     * closed, so the next request is already under way.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Loads the next ad when the listener fires
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and the height then stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);
        loadInterstitialAd();

        // With "migratedFrom" present, the shared list is kept instead of reading "imagelist".
        // Only the value "premium" empties it, which leaves nothing to show, so the screen closes.
        if (getIntent().hasExtra("migratedFrom")) {
            String oldActivityName = getIntent().getStringExtra("migratedFrom");
            if (oldActivityName.equals("premium")) {
                if (imageList != null) {
                    imageList.clear();
                }
                finish();
                return;
            }
        } else {
            // Without migratedFrom, the list passed in the intent replaces the shared one for this
            // screen only.
            imageList = getIntent().getParcelableArrayListExtra("imagelist");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Top padding equal to the status bar height keeps the toolbar's content below the status
        // bar.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        Intent intent = getIntent();
        position = intent.getIntExtra("POSITION_ID", 0);


        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        setAsWallpaperButton = (FloatingActionButton) findViewById(R.id.setAsWallpaper);
        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WallpaperSetTask(ActivitySetAsWallpaper.this).execute("");
            }
        });


        // The global ImageLoader must be initialized before loadImage is called; the default
        // configuration is built from the application context.
        ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // The URL is a fixed upload path plus the item's image name. Only onLoadingComplete acts,
        // putting the bitmap into the crop view; on failure or cancel the view gets no image and
        // nothing is reported.
        ImageLoader.getInstance().loadImage("http://backend.example/Bts//upload/" + imageList.get(position).getImage(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                cropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Sets the cropped image as the device wallpaper behind a progress dialog
    public class WallpaperSetTask extends AsyncTask<String, String, String> {

        /**
         * Created and shown in onPreExecute, dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;
        private Context context;
        /**
         * Holds the crop result; set back to null when setBitmap throws, so the final message
         * reports failure.
         */
        Bitmap croppedBitmap = null;


        public WallpaperSetTask(Context context) {
            this.context = context;
        }


        /**
         * Runs on the UI thread before doInBackground; setCancelable(false) keeps the user from
         * closing the dialog with Back while the wallpaper is set.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();

            // Cropping and setting the wallpaper both run here on the UI thread. If the crop is
            // null or setBitmap fails, the screen says so and finishes.
            croppedBitmap = cropImageView.getCroppedImage();

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            if (myWallpaperManager != null) {
                try {
                    if (croppedBitmap != null) {
                        myWallpaperManager.setBitmap(croppedBitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    croppedBitmap = null;
                }
            }

            progressDialog.dismiss();

            // croppedBitmap is non-null only when the crop produced a bitmap and no IOException
            // was thrown; the screen finishes after the message in either case.
            AppUtils.showMessage(ActivitySetAsWallpaper.this, getResources().getString(croppedBitmap != null ? R.string.wallpaper_set : R.string.wallpaper_not_set));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(ActivitySetAsWallpaper.this);


    }
}
