package com.torvovik.btsworld.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.net.AppConfig;
import app.db.FavoriteDb;
import app.model.ParcelableItem;
import app.model.SettingsRecord;
import app.adapter.WallpaperListAdapter;
import com.torvovik.btsworld.R;
import com.torvovik.btsworld.utilities.AppUtils;
import com.torvovik.btsworld.utilities.PreferenceStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.like.LikeButton;
import com.like.OnLikeListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen pager of wallpapers. The list comes from a server lookup by id, from the shared
 * adapter list, or from the "images" intent extra. Favorites, downloads, sharing and
 * set-as-wallpaper all act on the page the pager currently shows.
 */
public class NewActivitySlideImage extends AppCompatActivity implements SensorEventListener {

    public FavoriteDb favorites;
    int currentPosition;
    Handler handler;
    String imageFile;
    private String categoryId;
    private String categoryName;
    ViewPager imagePager;
    Runnable handlerTask;
    String imageName;
    String viewCount;
    /**
     * Minute precision only. Seconds are lost when "download_time" is written and parsed back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
    /**
     * Only the save handler reads this. While it is true, the counter-limit and time-window check
     * applies before a download starts.
     */
    private boolean downloadLimitEnabled = true;
    private Date currentTime;
    /**
     * Tracks "download_count_new" for this instance, so the limit check can trip even if the
     * stored value is behind.
     */
    private int newDownloadCount = 0;
    private FavoriteDb.FavoriteDbManager favStore;
    private LikeButton likeButton;
    private ImageButton setWallpaperButton;
    private ImageButton saveButton;
    private SensorManager sensorManager;
    private TextView nameText;
    /**
     * This holds the same list object as WallpaperListAdapter.sharedWallpapers, not a copy.
     * Clearing it in onCreate empties the shared list for everyone who uses it.
     */
    List<ParcelableItem> images = WallpaperListAdapter.sharedWallpapers;
    private InterstitialAd interstitialAd;
    private PreferenceStore preferences;
    /**
     * The action to replay once storage permission is granted: 0 for none, 1 for set wallpaper, 2
     * for save.
     */
    private int pendingPermissionAction = 0;
    /**
     * The previous page index, used to tell a left swipe from a right swipe. onCreate sets it to
     * the first page shown.
     */
    private int lastPage = 0;
    private CircleImageView profileImage;
    private ImageButton backButton;
    private AlertDialog maximumDialog;
    private TextView viewCountText;
    /**
     * The one request queue of this screen (view counts, downloads, image details), made by the first
     * one opened and kept for the app's life, so a report sent after the screen closed still goes out.
     */
    private static RequestQueue requestQueue;

    /**
     * Fire-and-forget view count ping. Both the response and any error are ignored.
     */
    private void updateViewCount(String id) {

        Request<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.GET,
                "http://wallpaper-admin.example/Bts/updateviewcount.php?img_id=" + id, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // A 20000 ms timeout with 0 retries, so the request is sent exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue
                .add(stringRequest);
    }

    /**
     * Fetches one image by id and replaces the list with a single-item list. currentPosition is
     * still 0 on this path, so it points at that item. The progress dialog cannot be cancelled,
     * which is why both the success and the error listener dismiss it.
     */
    private void loadImageDetails(final String id) {
        final ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(NewActivitySlideImage.this, R.style.CustomFontDialog));
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        requestQueue.add(new StringRequest(Request.Method.POST,
                "http://wallpaper-admin.example/Bts/api_image_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject object = jsonObject.optJSONObject("image");
                            ParcelableItem item = new ParcelableItem();
                            item.setPlaceholder(false);
                            item.setCategoryName(object.optString("category_name"));
                            item.setImage(object.optString("image"));
                            // getString throws JSONException when "view_count" is missing. The
                            // catch below then skips the rest of the setup.
                            item.setViewCount(object.getString("view_count"));
                            item.setId(id);
                            images = new ArrayList<>();
                            images.add(item);
                            Log.d("SlideImage", object.getString("view_count"));
                            ImagePagerAdapter adapter = new ImagePagerAdapter(images);
                            imagePager.setAdapter(adapter);
                            imagePager.setCurrentItem(0);
                            // An empty view count shows as "0" and is not parsed.
                            if (object.getString("view_count") != null && !TextUtils.isEmpty(object.getString("view_count"))) {
                                viewCountText.setText(AppUtils.formatCount(Long.parseLong(object.getString("view_count"))));
                            } else {
                                viewCountText.setText("0");
                            }
                            updateViewCount(images.get(currentPosition).getId());
                            updateLikeState();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {
            // The image id goes in the POST body, not the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", id);
                return map;
            }
        });
    }


    /**
     * Refreshes the header for page i and counts the view. The persisted "slide_count" shows an
     * interstitial every 9th page change, for example at counts 9, 18 and 27.
     */
    private void showSlide(int i) {
        int count = preferences.getInt("slide_count") + 1;
        preferences.putInt("slide_count", count);
        if (count % 9 == 0) {
            showInterstitialAd();
        }
        currentPosition = i;
        imageFile = images.get(currentPosition).getImage();
        if (images.get(currentPosition).getViewCount() != null) {
            viewCountText.setText(AppUtils.formatCount(Long.parseLong(images.get(currentPosition).getViewCount())));
        }
        nameText.setText(images.get(currentPosition).getCategoryName());
        categoryId = images.get(currentPosition).getCid();
        categoryName = images.get(currentPosition).getCategoryName();
        // These shared static fields are overwritten on every page change, so they always describe
        // the page shown last.
        AppConfig.categoryId = categoryId;
        AppConfig.categoryName = categoryName;
        if (images.get(currentPosition).getImage() != null) {
            // Only spaces are escaped to %20. Every other character of the file name is sent as
            // is.
            Glide.with(this).load("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage().replace(" ", "%20"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                    .into(profileImage);
        }
        // imageFile is assigned again here because the header code above does not change it.
        imageFile = images.get(currentPosition).getImage();
        updateViewCount(images.get(currentPosition).getId());
        updateLikeState();
    }

    /**
     * Single-attempt download ping with the same policy as updateViewCount. Its result is ignored.
     */
    private void recordGalleryDownload(String id) {

        Request<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.GET,
                "http://wallpaper-admin.example/Bts/api_gallery_download.php?img_id=" + id, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue
                .add(stringRequest);
    }

    /**
     * Opens this app's system settings page, the only place a permanently denied permission can be
     * granted again.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * After permission is granted, the pending action is replayed by clicking its button again.
     * That click re-runs the permission check, so it goes straight to the action.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (pendingPermissionAction == 1) {
                                setWallpaperButton.performClick();
                            } else if (pendingPermissionAction == 2) {
                                saveButton.performClick();
                            }
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues to the system prompt without showing any explanation first.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                AppUtils.showToast(NewActivitySlideImage.this, getString(R.string.error_occured) + error.toString());
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * Callers bump their counters even when this guard stops the ad, so a skipped ad is not
     * retried.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Shown while downloads are blocked. The dialog spans the full width and is centred. OK
     * dismisses it, and it can also be cancelled.
     */
    private void showMaximumDialog() {
        AlertDialog.Builder alertDialog = new
                AlertDialog.Builder(this, R.style.CustomDialogNew);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_maximum, null);
        TextView ok = dialogView.findViewById(R.id.tvOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maximumDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        maximumDialog = alertDialog.create();
        maximumDialog.setCancelable(true);
        Window window = maximumDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        maximumDialog.show();
    }

    /**
     * Offers a path to app settings after permanent denial. Both buttons cancel the dialog first.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permisson_title);
        builder.setMessage(R.string.permisson_message);
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Deletes the favourite that matches the file name at pos and unchecks the like button. It
     * also overwrites imageFile.
     */
    public void removeFromFavorites(int pos) {
        imageFile = images.get(pos).getImage();
        favorites.deleteByUrl(new SettingsRecord(imageFile));
        AppUtils.showToast(this, getString(R.string.removed_from_fav));
        likeButton.setLiked(false);
    }

    /**
     * Inserts without checking for an existing record. Callers look up findByUrl first so the same
     * image is not stored twice.
     */
    public void addToFavorites(int pos) {
        imageName = images.get(pos).getCategoryName();
        imageFile = images.get(pos).getImage();
        viewCount = images.get(pos).getViewCount();
        favorites.insert(new SettingsRecord(imageName,
                imageFile,
                viewCount,
                images.get(pos).getId(),
                images.get(pos).getCategoryImage(),
                images.get(pos).getCid(),
                images.get(pos).getDownloadCount(),
                images.get(pos).getCreatedAt()));
        AppUtils.showToast(this, getString(R.string.added_to_fav));
        likeButton.setLiked(true);
    }

    /**
     * Uses the pager's current item, so the adapter must already hold an item at that index. The
     * button is only set to liked when the first match has exactly the same file name. Otherwise
     * its state is left as it was.
     */
    public void updateLikeState() {
        int pos = imagePager.getCurrentItem();
        if (images != null) {
            String imageUrl = images.get(pos).getImage();
            List<SettingsRecord> list = favorites.findByUrl(imageUrl);
            if (list.size() == 0) {
                likeButton.setLiked(false);
            } else {
                if (list.get(0).getImageUrl().equals(imageUrl)) {
                    likeButton.setLiked(true);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Three entry modes. With an "id" extra the image is loaded from the server and the local
     * setup below is skipped. With "migratedFrom" the shared list is used, and emptied when the
     * value is "premium", which leaves nothing to show, so the screen closes. Otherwise the list
     * comes from the "images" extra at POSITION_ID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_image);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        final int pos = getIntent().getIntExtra("POSITION_ID", 0);
        imagePager = (ViewPager) findViewById(R.id.image_slider);
        backButton = findViewById(R.id.back);
        viewCountText = findViewById(R.id.tvView);
        profileImage = findViewById(R.id.cvProfile);
        nameText = findViewById(R.id.tvName);
        if (getIntent().hasExtra("id")) {
            loadImageDetails(getIntent().getStringExtra("id"));
        } else {
            if (getIntent().hasExtra("migratedFrom")) {
                if (getIntent().getStringExtra("migratedFrom").equals("premium")) {
                    if (images != null) {
                        images.clear();
                    }
                    finish();
                    return;
                }
            } else {
                images = getIntent().getParcelableArrayListExtra("images");
                currentPosition = pos;
                if (images != null && images.size() > 0) {
                    // A leading placeholder is removed and the position shifts down by one. For
                    // example, POSITION_ID 3 becomes index 2.
                    if (images.get(0).isPlaceholder()) {
                        images.remove(0);
                        currentPosition = pos - 1;
                    }
                }
            }
            ImagePagerAdapter adapter = new ImagePagerAdapter(images);
            imagePager.setAdapter(adapter);
            imagePager.setCurrentItem(currentPosition);
            lastPage = currentPosition;
            // Needs an item at currentPosition. The view count must be a numeric string because
            // parseLong rejects anything else.
            categoryId = images.get(currentPosition).getCid();
            categoryName = images.get(currentPosition).getCategoryName();
            AppConfig.categoryId = categoryId;
            AppConfig.categoryName = categoryName;
            viewCountText.setText(AppUtils.formatCount(Long.parseLong(images.get(currentPosition).getViewCount())));

            Glide.with(this).load("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage().replace(" ", "%20"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                    .into(profileImage);
            nameText.setText(images.get(currentPosition).getCategoryName());
            updateViewCount(images.get(currentPosition).getId());
        }

        // Created after the image setup above. Nothing in that setup reads preferences.
        preferences = new PreferenceStore(this);
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        favorites = new FavoriteDb(this);
        // The same singleton manager is closed in onPause and onDestroy and reopened in onResume.
        favStore = FavoriteDb.FavoriteDbManager.INSTANCE;
        favStore.open(getApplicationContext());
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageForEmptyUri(R.drawable.ic_thumbnail);
        options.showImageOnFail(R.drawable.ic_thumbnail);
        options.resetViewBeforeLoading(true);
        options.cacheOnDisk(false);
        options.imageScaleType(ImageScaleType.NONE);
        options.bitmapConfig(Bitmap.Config.RGB_565);
        options.considerExifParams(false);
        options.build();

        final AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewActivitySlideImage.this, ActivityWallpaperByCategory.class);
                startActivity(intent);
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void j() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void e() {
            }

            @Override
            public void c() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        setWallpaperButton = (ImageButton) findViewById(R.id.fab_set_as_wallpaper);
        likeButton = (LikeButton) findViewById(R.id.fab_share);
        saveButton = (ImageButton) findViewById(R.id.fab_save);

        // Sets the initial like state from a favourites lookup on the starting image.
        if (!getIntent().hasExtra("id")) // the id path has no image yet: loadImageDetails sets it
        if (favorites.findByUrl(images.get(currentPosition).getImage()).size() == 0) {
            Log.d("SlideImage", "Not liked");
            likeButton.setLiked(false);
        } else {
            Log.d("SlideImage", "liked");
            likeButton.setLiked(true);
        }
        // Shares the current page's URL with spaces escaped. It does nothing when the item has no
        // file name.
        findViewById(R.id.fab_share2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = imagePager.getCurrentItem();
                imageFile = images.get(currentPosition).getImage();
                if (imageFile != null) {
                    new com.garmevex.libs.omegaintentbuilder.OmegaIntentBuilder(NewActivitySlideImage.this).share()
                            .filesUrls("http://wallpaper-admin.example/Bts//upload/" + imageFile.replace(" ", "%20"))
                            .download(new com.garmevex.libs.omegaintentbuilder.downloader.DownloadCallback() {
                                @Override
                                public void onDownloaded(boolean isError, com.garmevex.libs.omegaintentbuilder.handlers.ContextIntentHandler intentHandler) {
                                    intentHandler.startActivity();
                                }
                            });
                }
            }
        });
        // Without storage permission, the click is recorded as pending action 1 and permission is
        // requested.
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(NewActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    currentPosition = imagePager.getCurrentItem();
                    new WallpaperTask().execute("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage());
                } else {
                    pendingPermissionAction = 1;
                    requestStoragePermission();
                }
            }
        });
        // Both callbacks bump "fav_count" and show an interstitial on every second toggle (2, 4, 6
        // and so on). Each one checks the database before removing or adding, so a repeated
        // callback cannot delete twice or insert a duplicate.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void unLiked(LikeButton likeButton) {
                int count = preferences.getInt("fav_count") + 1;
                preferences.putInt("fav_count", count);
                if (count % 2 == 0) {
                    showInterstitialAd();
                }
                currentPosition = imagePager.getCurrentItem();
                imageFile = images.get(currentPosition).getImage();
                List<SettingsRecord> list = favorites.findByUrl(imageFile);
                if (list.size() != 0) {
                    removeFromFavorites(currentPosition);
                }
            }

            @Override
            public void liked(LikeButton likeButton) {
                int count = preferences.getInt("fav_count") + 1;
                preferences.putInt("fav_count", count);
                if (count % 2 == 0) {
                    showInterstitialAd();
                }
                currentPosition = imagePager.getCurrentItem();
                imageFile = images.get(currentPosition).getImage();
                List<SettingsRecord> list = favorites.findByUrl(imageFile);
                if (list.size() == 0) {
                    addToFavorites(currentPosition);
                }
            }
        });
        // The download counters and "download_time" are written before the task runs, so a failed
        // download still counts. Without permission, the click is recorded as pending action 2.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(NewActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (downloadLimitEnabled) {
                        // The limit branch is entered only when the stored or in-memory count
                        // exceeds 999999999.
                        if (preferences.getInt("download_count_new") > 999999999 || newDownloadCount > 999999999) {
                            // Limit reached: downloads stay blocked for 240 minutes after the last stored download time
                            currentTime = Calendar.getInstance().getTime();
                            Date date1 = null;
                            try {
                                date1 = dateFormat.parse(preferences.getString("download_time"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Formatting and parsing with the same pattern gives back date1 at
                            // minute precision.
                            String dateNew = dateFormat.format(date1);
                            Date date2 = null;
                            try {
                                date2 = dateFormat.parse(dateNew);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date2);
                            cal.add(Calendar.MINUTE, 240);
                            // Downloads are blocked only while now is after the stored time and
                            // before it plus 240 minutes. For example, a time stored at 10:00
                            // blocks until 14:00. Outside that window both counters restart at 1.
                            if (currentTime.after(date1) && currentTime.before(cal.getTime())) {
                                showMaximumDialog();
                                return;
                            } else {
                                int count = 1;
                                preferences.putInt("download_count", count);
                                preferences.putInt("download_count_new", count);
                                newDownloadCount = count;
                                String date = dateFormat.format(new Date());
                                preferences.putString("download_time", date);
                                currentPosition = imagePager.getCurrentItem();
                                new ImageDownloadTask(NewActivitySlideImage.this).execute("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage());

                            }
                        } else {
                            int count = preferences.getInt("download_count") + 1;
                            preferences.putInt("download_count", count);
                            int newCount = preferences.getInt("download_count_new") + 1;
                            preferences.putInt("download_count_new", newCount);
                            newDownloadCount = newCount;
                            String date = dateFormat.format(new Date());
                            preferences.putString("download_time", date);
                            // Every second download, counted by "download_count", shows an
                            // interstitial.
                            if (count % 2 == 0) {
                                showInterstitialAd();
                            }
                            currentPosition = imagePager.getCurrentItem();
                            new ImageDownloadTask(NewActivitySlideImage.this).execute("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage());

                        }
                    } else {
                        int count = preferences.getInt("download_count") + 1;
                        preferences.putInt("download_count", count);
                        int newCount = preferences.getInt("download_count_new") + 1;
                        preferences.putInt("download_count_new", newCount);
                        String date = dateFormat.format(new Date());
                        preferences.putString("download_time", date);
                        if (count % 2 == 0) {
                            showInterstitialAd();
                        }
                        currentPosition = imagePager.getCurrentItem();
                        new ImageDownloadTask(NewActivitySlideImage.this).execute("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage());

                    }
                    images.get(currentPosition).getImage().endsWith(".png");
                } else {
                    pendingPermissionAction = 2;
                    requestStoragePermission();
                }
            }
        });

        if (images != null) {
            int count = images.size();
        }

        handler = new Handler();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);


        long lastSensorUpdate = System.currentTimeMillis();

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int pos, float v, int i1) {
            }

            // Direction comes from comparing pos with lastPage. When they are equal, nothing is
            // refreshed. Skipping a placeholder needs a non-placeholder neighbour in the swipe
            // direction.
            @Override
            public void onPageSelected(int pos) {
                // Placeholder items are skipped in the direction of the swipe
                if (lastPage > pos) {
                    if (!images.get(pos).isPlaceholder()) {
                        showSlide(pos);
                    } else {
                        imagePager.setCurrentItem(pos - 1, true);
                        showSlide(pos - 1);
                    }
                    System.out.println("Left");
                } else if (lastPage < pos) {
                    if (!images.get(pos).isPlaceholder()) {
                        showSlide(pos);
                    } else {
                        imagePager.setCurrentItem(pos + 1, true);
                        showSlide(pos + 1);
                    }
                    System.out.println("Right");
                }
                lastPage = pos;
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images, menu);
        updateLikeState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handlerTask is only assigned in this method's caller if some other code sets it. The
        // shown code never does.
        if (handler != null) {
            handler.removeCallbacks(handlerTask);
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (favStore != null) {
            favStore.close();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_fav) {
            currentPosition = imagePager.getCurrentItem();
            imageFile = images.get(currentPosition).getImage();
            List<SettingsRecord> list = favorites.findByUrl(imageFile);
            if (list.size() == 0) {
                addToFavorites(currentPosition);
            } else {
                if (list.get(0).getImageUrl().equals(imageFile)) {
                    removeFromFavorites(currentPosition);
                }
            }
            return true;
        } else if (i == R.id.menu_save) {
            currentPosition = imagePager.getCurrentItem();
            // Only files ending in ".png" are saved from the menu. Other files are ignored without
            // a message.
            if (images.get(currentPosition).getImage().endsWith(".png")) {
                new ImageDownloadTask(this).execute("http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage());
            }
            return true;
        } else if (i == R.id.menu_set_as_wallpaper) {
            currentPosition = imagePager.getCurrentItem();
            String url = "http://wallpaper-admin.example/Bts//upload/" + images.get(currentPosition).getImage().replace(" ", "%20");
            new WallpaperTask().execute(url);
            return true;
        } else if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the favourites manager only when it is open, matching the reopen in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!favStore.isClosed()) {
            favStore.close();
        }
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.refreshState(this);
        if (favStore == null) {
            favStore = FavoriteDb.FavoriteDbManager.INSTANCE;
            favStore.open(getApplicationContext());
        } else if (favStore.isClosed()) {
            favStore.open(getApplicationContext());
        }
        // 3 is SensorManager.SENSOR_DELAY_NORMAL. The listener is unregistered in onPause and
        // onDestroy.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 3);

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
    }


    /**
     * Holds the list reference it is given. A null list shows no pages.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        List<ParcelableItem> imageList = new ArrayList<>();
        private LayoutInflater inflater;

        public ImagePagerAdapter(List<ParcelableItem> images) {
            inflater = getLayoutInflater();
            imageList = images;
        }

        @Override
        public int getCount() {
            if (imageList != null)
                return imageList.size();
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View newImage = inflater.inflate(R.layout.view_pager_item_crop, container, false);
            TextView imageName = (TextView) newImage.findViewById(R.id.catnammmme);
            imageName.setText(imageList.get(position).getCategoryName());
            final ImageView imageView = (ImageView) newImage.findViewById(R.id.image);
            // zoom_out2 plays first, and zoom_out starts when it ends.
            final Animation animZoomOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out2);
            final Animation animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
            imageView.startAnimation(animZoomOut2);
            animZoomOut2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.startAnimation(animZoomOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            final ProgressBar loading = (ProgressBar) newImage.findViewById(R.id.loading);
            if (imageList.get(position).getImage() != null) {

                Glide.with(NewActivitySlideImage.this).load("http://wallpaper-admin.example/Bts//upload/" + imageList.get(position).getImage().replace(" ", "%20"))
                        .listener(new RequestListener<Drawable>() {
                            // The spinner hides on both success and failure. Returning false lets
                            // Glide still apply the result or the ic_slider fallback.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_slider))
                        .into(imageView);

            }
            // Adding the view at index 0 puts it below pages already in the container.
            container.addView(newImage, 0);
            return newImage;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key is the inflated view itself, which instantiateItem returns.
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Saves into the external folder named by saved_folder_name. The context argument is ignored.
     */
    public class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        URL imageUrl;
        File savedFile;
        private ProgressDialog progressDialog;

        public ImageDownloadTask(Context context) {

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                imageUrl = new URL(params[0]);
                String path = imageUrl.getPath();

                // The file name is "Image__" plus the last URL path segment. An image saved under
                // the same segment is reported as "exists" and not downloaded again.
                String idStr = path.substring(path.lastIndexOf('/') + 1);

                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + "/" +
                        getResources().getString(R.string.saved_folder_name) + "/");
                dir.mkdirs();
                String fName = "Image__" + idStr;
                savedFile = new File(dir, fName);

                if (!savedFile.exists()) {
                    result = "saved";
                    Log.e("SAVEDORNOT", "EXISTS");

                    URLConnection urlConnection = imageUrl.openConnection();
                    urlConnection.connect();
                    // getContentLength returns -1 when the size is unknown, and then the
                    // percentages below come out negative.
                    int lenghtOfFile = urlConnection.getContentLength();
                    inputStream = new BufferedInputStream(imageUrl.openStream(), 8192);
                    outputStream = new FileOutputStream(savedFile);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // Percent of bytes read. For example, 512 KB of 2048 KB gives 25.
                        publishProgress((int) (total * 100 / lenghtOfFile));
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    // Scans the new file so gallery apps can list it.
                    MediaScannerConnection.scanFile(NewActivitySlideImage.this,
                            new String[]{savedFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } else {
                    result = "exists";
                    Log.e("SAVEDORNOT", "NOEXISTS");

                }
            } catch (Exception e) {
                // Any failure leaves result null, closes the streams and removes the partial file.
                Log.e("Error: ", e.getMessage());
                result = null;
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {
                }
                if (outputStream != null) savedFile.delete();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The id comes from currentPosition when the task finishes, which is the page shown
            // then, not when the task started. A failed download (null result) is not reported.
            if (result != null) {
                recordGalleryDownload(images.get(currentPosition).getId());
            }
            // Dialog and toast calls are skipped once the activity is finishing.
            if (!isFinishing()) {
                if ("saved".equals(result)) {
                    AppUtils.showToast(NewActivitySlideImage.this, getResources().getString(R.string.saved_successfully));
                } else if ("exists".equals(result)) {
                    AppUtils.showToast(NewActivitySlideImage.this, getString(R.string.image_already_saved));
                }
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (!isFinishing()) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(new ContextThemeWrapper(NewActivitySlideImage.this, R.style.CustomFontDialog));
            progressDialog.setMessage(getResources().getString(R.string.downloading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // A 0 to 100 range, matching the percentages from doInBackground.
            progressDialog.setMax(100);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    /**
     * Loads the bitmap off the main thread, then offers the system "Set as" chooser.
     */
    private class WallpaperTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return AppUtils.loadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            if (s != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(AppUtils.getImageUri(NewActivitySlideImage.this, s), "image/jpeg");
                intent.putExtra("mimeType", "image/jpeg");
                startActivity(Intent.createChooser(intent, "Set as:"));
            }
            // "wallpaper_count" goes up even when the bitmap failed to load. Every second count
            // shows an interstitial.
            int count = preferences.getInt("wallpaper_count") + 1;
            preferences.putInt("wallpaper_count", count);
            if (count % 2 == 0) {
                showInterstitialAd();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
