/*
 * Runs the app in Robolectric against a local HTTP server and a JSON file that the Firebase
 * database stub reads. Before each test, serve starts a server that answers every path with the 48
 * px launcher icon. database writes the wallpaper list and points the firebase.database property
 * at it. Tests launch MainActivity, advance the paused main looper with idle, and read the grid's
 * adapter through shown. They check the tabs, the filtering and order of each category, the swipe
 * reload, and that a tap opens the image only with a network. The last tests create the messaging
 * services that the manifest registers and check the notification they post.
 */
package com.melrovex.hdwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.melrovex.hdwallpaper.activity.MainActivity;
import com.melrovex.hdwallpaper.activity.OpenImageActivity;
import com.melrovex.hdwallpaper.model.PhotosFeild;
import com.melrovex.hdwallpaper.notification.FirebaseIDService;
import com.melrovex.hdwallpaper.notification.MyFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    /**
     * The Robolectric application, used for system services, the package manager and the package
     * name.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** Serves the 48 px launcher icon at every path, on a new port each test. */
    @Before
    public void serve() throws Exception {
        // The icon is 48 pixels wide, which is why the tests assert a width of 48 to prove an
        // image really came from this server.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free port; url reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG, so thumbnail and full-image URLs all load successfully
        // whatever their last segment.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Writes the database: a wallpaper for each key and tag. */
    private void database(String... keysAndTags) throws Exception {
        // Each pair gives an entry whose key is the first item, such as "a". Its tag is the second
        // item, its imageUrl is url of the key, its thumbUrl is url("thumb") and its TimeStamp is
        // 1. It needs at least one pair: with none, json stays empty and substring(1) throws
        // StringIndexOutOfBoundsException.
        String json = "";
        for (int i = 0; i < keysAndTags.length; i += 2) {
            json += String.format(",\"%s\": {\"tag\": \"%s\", \"imageUrl\": \"%s\", \"thumbUrl\": \"%s\", \"TimeStamp\": 1}",
                    keysAndTags[i], keysAndTags[i + 1], url(keysAndTags[i]), url("thumb"));
        }
        File file = File.createTempFile("database", ".json");
        // substring(1) drops the comma in front of the first entry. The result for database("a",
        // "Nature") is {"Nature_Image_Wallpaper": {"a": {...}}}.
        Files.write(file.toPath(), ("{\"Nature_Image_Wallpaper\": {" + json.substring(1) + "}}").getBytes());
        // The stub reads this property at every addValueEventListener call, so calling database
        // again later changes what the next load sees.
        System.setProperty("firebase.database", file.getPath());
    }

    private static void idle(long millis) {
        // The main looper is paused, so posted deliveries and delayed runnables run only when its
        // clock is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View tab(MainActivity activity, int position) {
        // Only pages the pager has already built are in the list; at start that is the shown tab
        // and the one beside it, which is why the tests use positions 0 and 1.
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    private static MainActivity launch() {
        // setupActivity takes the activity through create, start and resume; the 100 ms idle then
        // runs the database delivery posted on the main thread.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(100);
        return activity;
    }

    /** The keys of the wallpapers that a tab's grid shows, in order. */
    private static List<String> shown(View tab) {
        RecyclerView grid = tab.findViewById(R.id.recycler_view);
        List<String> keys = new ArrayList<>();
        // The adapter has no getter for its list, so the private photos field is read by
        // reflection; a rename of that field breaks this helper.
        for (PhotosFeild photo : ReflectionHelpers.<List<PhotosFeild>>getField(grid.getAdapter(), "photos")) {
            keys.add(photo.getPhotoUrl().replaceAll(".*/", ""));
        }
        return keys;
    }

    @Test
    public void startShowsOneTabPerCategory() throws Exception {
        // Both wallpapers are tagged Nature, so the first tab shows two. The resource array
        // defines three categories, with "Flowers" at position 1.
        database("a", "Nature", "b", "Nature");
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Flowers", pager.getAdapter().getPageTitle(1));
        assertEquals(2, shown(tab(activity, 0)).size());
    }

    @Test
    public void categoryShowsItsOwnWallpapersLastFirstOrEmpty() throws Exception {
        // a and c are Nature and b is Mountains, so the Nature tab shows c before a (later key
        // first). Flowers has no match and shows its empty layout in place of the main one.
        database("a", "Nature", "b", "Mountains", "c", "Nature");
        MainActivity activity = launch();
        View nature = tab(activity, 0), flowers = tab(activity, 1);
        assertEquals(Arrays.asList("c", "a"), shown(nature));
        assertEquals(View.VISIBLE, nature.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, flowers.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, flowers.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void swipeReloadsAfterOneSecond() throws Exception {
        database("a", "Nature");
        View nature = tab(launch(), 0);
        database("a", "Nature", "d", "Nature");
        SwipeRefreshLayout swipe = nature.findViewById(R.id.swipe_container);
        // The loop sends ACTION_DOWN at y 100, ACTION_MOVE at 150 to 400, and ACTION_UP at 450: a
        // 350 px downward drag, far enough to start a refresh.
        for (int y = 100, action = MotionEvent.ACTION_DOWN; y <= 450; y += 50, action = MotionEvent.ACTION_MOVE) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 450 ? MotionEvent.ACTION_UP : action, 100, y, 0));
        }
        assertTrue(swipe.isRefreshing());
        // Robolectric never ends the spinner's animation, which is what calls the refresh listener.
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(1), "onAnimationEnd");
        // Right after the listener fires, the grid still shows only a, so the reload has not
        // happened yet.
        assertEquals(Arrays.asList("a"), shown(nature));
        // After one second the reload has read the rewritten file, so d appears before a and the
        // spinner has stopped.
        idle(1000);
        assertEquals(Arrays.asList("d", "a"), shown(nature));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tapOpensTheFullImageOnlyWithInternet() throws Exception {
        database("a", "Nature");
        MainActivity activity = launch();
        View thumbnail = ((RecyclerView) tab(activity, 0).findViewById(R.id.recycler_view)).getChildAt(0);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tap must start nothing and show the "Please Connect
        // Internet" toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        thumbnail.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Connect Internet", ShadowToast.getTextOfLatestToast());

        // With the network put back, the same thumbnail starts OpenImageActivity, carrying the
        // full URL of a.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        thumbnail.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenImageActivity.class.getName(), started.getComponent().getClassName());
        ImageView image = Robolectric.buildActivity(OpenImageActivity.class, started).setup().get().findViewById(R.id.image);
        // Picasso downloads on its own thread, so the loop sleeps in real time and then idles the
        // looper to run its posted result. It gives up after 100 rounds, about 5 seconds of sleep.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(url("a"), started.getStringExtra("image"));
    }

    /** Creates the service that the manifest registers for the action. */
    private Service service(String action) throws Exception {
        // Looking the class up through the manifest's intent filter also checks that the service
        // is registered for the action; get(0) throws if nothing matches.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        String name = context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        return Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
    }

    @Test
    public void dataMessagePostsAPictureNotificationThatOpensTheImage() throws Exception {
        MyFirebaseMessagingService service = (MyFirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        // A message with no data must post no notification.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        data.put("title", "New wallpaper");
        data.put("image_thumb", url("thumb"));
        data.put("image_url", url("n"));
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New wallpaper", notification.extras.getString(Notification.EXTRA_TITLE));
        // The big picture is the downloaded thumbnail, so its 48 px width shows that image_thumb
        // was fetched.
        assertEquals(48, ((Bitmap) notification.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(context.getPackageName(), notification.getChannelId());
        // A second message with another image_url must leave the first notification's tap intent
        // pointing at url("n"). This checks that one notification does not take over another's
        // image.
        data.put("image_url", url("m"));
        service.onMessageReceived(new RemoteMessage(data));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OpenImageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url("n"), tap.getStringExtra("image"));
    }

    /**
     * Passes if onTokenRefresh returns without throwing on the service found through the manifest.
     */
    @Test
    public void tokenRefreshRunsOnTheRegisteredService() throws Exception {
        ((FirebaseIDService) service("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
    }
}
