/*
 * Opens ActivitySetAsWallpaper with an "imagelist" extra and ActivitySetAsWallpaperForCategory
 * with a "WALLPAPER_IMAGE_URL" array, each with a POSITION_ID. It checks that the crop view loads
 * the chosen served image and that the set button hands that bitmap to WallpaperManager and closes
 * the screen. setsTheShownImage holds the shared check, and Robolectric's WallpaperManager shadow
 * records what was set. Native graphics mode gives bitmaps real pixels, so sameAs compares image
 * content.
 */
package com.torvovik.btsworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.torvovik.btsworld.activities.ActivitySetAsWallpaper;
import com.torvovik.btsworld.activities.ActivitySetAsWallpaperForCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import app.adapter.WallpaperListAdapter;
import app.model.ParcelableItem;

/** Crop view and WallpaperManager, from the "imagelist" list and from the category array. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetAsWallpaperTest {

    private static Bitmap wallpaper() {
        // Reads the bitmap last set for the system screen from the shadow; it is null when none
        // was set.
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        return shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Waits for the image in the crop view, presses the button and checks what was set. */
    private static void setsTheShownImage(Activity screen, String served) throws Exception {
        CropImageView crop = screen.findViewById(R.id.CropImageView);
        // The crop view fills in later, so the test polls until a cropped image exists.
        TestSupport.waitUntil("the image", () -> crop.getCroppedImage() != null);
        Bitmap expected = crop.getCroppedImage();
        // The loaded image must equal the decoded bytes served for that name.
        assertTrue(expected.sameAs(SlideImageTest.decode(SlideImageTest.served(served))));
        assertEquals("Wallpaper set", SlideImageTest.toastAfter(() -> screen.findViewById(R.id.setAsWallpaper).performClick()));
        // With no crop changes, the set bitmap equals the full shown image.
        assertTrue(wallpaper().sameAs(expected));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listScreenSetsTheChosenImage() throws Exception {
        TestSupport.backend();
        ArrayList<ParcelableItem> list = new ArrayList<>();
        // Entries carry only image names; POSITION_ID 1 picks jin_red.png.
        for (String name : new String[]{"suga_studio.png", "jin_red.png"}) {
            list.add(new ParcelableItem());
            list.get(list.size() - 1).setImage(name);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetAsWallpaper.class)
                .putExtra("POSITION_ID", 1).putParcelableArrayListExtra("imagelist", list);
        setsTheShownImage(Robolectric.buildActivity(ActivitySetAsWallpaper.class, intent).setup().get(), "jin_red.png");

        // With no "imagelist", migratedFrom set to premium and the shared list filled, the screen
        // finishes during setup.
        WallpaperListAdapter.sharedWallpapers = new ArrayList<>(list);
        intent.removeExtra("imagelist");
        intent.putExtra("migratedFrom", "premium");
        assertTrue(Robolectric.buildActivity(ActivitySetAsWallpaper.class, intent).setup().get().isFinishing());
    }

    @Test
    public void categoryScreenSetsTheChosenImageAndNothingWhenTheImageIsMissing() throws Exception {
        TestSupport.backend();
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), ActivitySetAsWallpaperForCategory.class)
                .putExtra("WALLPAPER_IMAGE_URL", new String[]{"gone.jpg"});
        Activity screen = Robolectric.buildActivity(ActivitySetAsWallpaperForCategory.class, missing).setup().get();
        // For a missing image the click sets no wallpaper, and the screen still finishes.
        SlideImageTest.toastAfter(() -> screen.findViewById(R.id.setAsWallpaper).performClick());
        assertNull(wallpaper());
        assertTrue(screen.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetAsWallpaperForCategory.class)
                .putExtra("POSITION_ID", 1).putExtra("WALLPAPER_IMAGE_URL", new String[]{"wings_cover.jpg", "encore.jpg"});
        // POSITION_ID 1 of the two names picks encore.jpg.
        setsTheShownImage(Robolectric.buildActivity(ActivitySetAsWallpaperForCategory.class, intent).setup().get(),
                "encore.jpg");
    }
}
