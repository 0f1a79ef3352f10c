/*
 * Launches MainActivity in Robolectric and advances the main looper by a second so the database
 * delivery runs. It prints every tab title, then either "no wallpapers" or the item count of the
 * first tab's grid. Finally it draws the whole window into a bitmap and writes it to
 * target/screen.png.
 */
package com.melrovex.hdwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrovex.hdwallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test: starts the launcher activity in Robolectric, prints what
 * the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The database stub reads the file named by the firebase.database property, which this
        // class does not set. Without it, the stub's read fails and the fragments get onCancelled
        // in place of data.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            System.out.println("Tab: " + tabs.getPageTitle(i));
        }
        View tab = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // isShown is true only when the view and all its ancestors are visible, so it tells the
        // empty state apart from the grid.
        System.out.println(tab.findViewById(R.id.empty_layout).isShown() ? "First tab: no wallpapers"
                : "First tab: " + ((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter().getItemCount() + " wallpapers");
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, so the PNG matches the simulated
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }
}
