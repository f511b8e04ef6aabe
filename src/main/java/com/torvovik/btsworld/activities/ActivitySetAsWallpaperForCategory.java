/*
 * Crops one image and sets it as the device wallpaper, for images passed as a string array. The
 * WALLPAPER_IMAGE_URL extra supplies image names, POSITION_ID picks one, and it is loaded from the
 * server into the CropImageView. The button starts WallpaperCategorySetTask, which shows a dialog,
 * crops, sets the wallpaper through WallpaperManager, shows the outcome and finishes the activity.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import com.github.clans.fab.FloatingActionButton;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

public class ActivitySetAsWallpaperForCategory extends AppCompatActivity {

    private CropImageView cropImageView;

    /**
     * Image names from WALLPAPER_IMAGE_URL; imageUrls[position] is read without a check, so the
     * extra must be present and long enough for the position.
     */
    String[] imageUrls;
    int position;

    FloatingActionButton setAsWallpaperButton;

    Toolbar toolbar;


    /**
     * Returns the platform status_bar_height in pixels, or 0 when that resource id is not found.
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
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayExtra("WALLPAPER_IMAGE_URL");
        String[] catNames = intent.getStringArrayExtra("WALLPAPER_IMAGE_CATEGORY");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Pushes the toolbar's content down by the status bar height.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        // Defaults to 0 when the extra is missing.
        position = intent.getIntExtra("POSITION_ID", 0);

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);

        setAsWallpaperButton = (FloatingActionButton) findViewById(R.id.setAsWallpaper);

        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WallpaperCategorySetTask(ActivitySetAsWallpaperForCategory.this).execute("");
            }
        });


        // ImageLoader needs this configuration before loadImage below.
        ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Only a successful load puts a bitmap into the crop view; failure and cancellation leave
        // it empty without a message.
        ImageLoader.getInstance().loadImage("http://backend.example/Bts//upload/" + imageUrls[position], new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
        // The Up arrow arrives as android.R.id.home and behaves like Back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Sets the cropped image as the device wallpaper behind a progress dialog
    public class WallpaperCategorySetTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private Context context;
        /**
         * Result of the crop, reset to null on IOException so the message reports failure.
         */
        Bitmap croppedBitmap = null;


        public WallpaperCategorySetTask(Context context) {
            this.context = context;
        }


        /**
         * Shows a non-cancelable dialog on the UI thread before the task's other steps run.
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


            // Runs on the UI thread. A null crop skips setBitmap and shows the failure message.
            croppedBitmap = cropImageView.getCroppedImage();

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            if (myWallpaperManager != null) {
                try {
                    if (croppedBitmap != null) {
                        myWallpaperManager.setBitmap(croppedBitmap);
                    }
                } catch (IOException e) {
                    // Reported below as a failure. The dialog is still dismissed and the screen
                    // closes.
                    e.printStackTrace();
                    croppedBitmap = null;
                }
            }

            // The dialog is dismissed only after setBitmap has returned or thrown.
            progressDialog.dismiss();

            // The success message appears only when the crop gave a bitmap and no IOException
            // occurred; the activity finishes in both cases.
            AppUtils.showMessage(ActivitySetAsWallpaperForCategory.this, getResources().getString(croppedBitmap != null ? R.string.wallpaper_set : R.string.wallpaper_not_set));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(ActivitySetAsWallpaperForCategory.this);


    }
}
