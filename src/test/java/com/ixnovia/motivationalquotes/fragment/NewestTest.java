/*
 * Drives MainActivity under Robolectric, with the Backend server listening on its fixed port, and
 * checks what the Newest fragment shows. Each test stores a category, builds and shows the
 * activity, then polls the main looper until the fragment's asynchronous load settles. The
 * assertions read the grid's children, the loading spinner, the fragment's private images list and
 * the form body the backend last received.
 */
package com.ixnovia.motivationalquotes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import backend.Backend;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixnovia.motivationalquotes.Image;
import com.ixnovia.motivationalquotes.MainActivity;
import com.ixnovia.motivationalquotes.R;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Newest screen's jobs, run through MainActivity against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewestTest {
    /**
     * Holds the server the current test started; it is stopped after each test so the next test
     * can bind the same port.
     */
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.stop(0);
    }

    /**
     * Clears lastForm so a test can tell whether a request was sent. It then stores the category
     * under c_id, with a synchronous commit, before the activity is created.
     */
    private ActivityController<MainActivity> create(int cId) {
        Backend.lastForm = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("motivational_category", Context.MODE_PRIVATE)
                .edit().putInt("c_id", cId).commit();
        return Robolectric.buildActivity(MainActivity.class).create();
    }

    private Fragment_Newest show(ActivityController<MainActivity> controller) {
        controller.start().resume().visible();
        return (Fragment_Newest) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Polls for up to ten seconds, advancing the paused main looper by 10 ms and sleeping 10 ms
     * each round so that background threads get time to run. The final assert fails the test if
     * the condition was never reached.
     */
    private static void await(BooleanSupplier reached) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !reached.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(reached.getAsBoolean());
    }

    private static View spinner(Fragment_Newest fragment) {
        return fragment.v.findViewById(R.id.progressbar_loading);
    }

    /**
     * Reads the private images field by reflection and returns each image's q_id in list order.
     */
    @SuppressWarnings("unchecked")
    private static List<Integer> ids(Fragment_Newest fragment) throws Exception {
        Field field = Fragment_Newest.class.getDeclaredField("images");
        field.setAccessible(true);
        List<Integer> ids = new ArrayList<>();
        for (Image image : (List<Image>) field.get(fragment)) ids.add(image.getQ_id());
        return ids;
    }

    @Test
    public void start() throws Exception {
        backend = Backend.start();
        Fragment_Newest fragment = show(create(0));
        await(() -> fragment.grid.getChildCount() > 0);
        assertTrue(fragment.isVisible() && fragment.grid.isShown());
    }

    /**
     * Category 2 must give ids 4 then 2 and thumbnail heights 500 and 700. The first thumbnail
     * must end up showing a Glide bitmap inside a TransitionDrawable.
     */
    @Test
    public void newestGridHoldsTheStoredCategoryNewestFirst() throws Exception {
        backend = Backend.start();
        Fragment_Newest fragment = show(create(2));
        await(() -> fragment.grid.getChildCount() == 2 && spinner(fragment).getVisibility() == View.GONE);
        assertEquals(List.of(4, 2), ids(fragment));
        assertTrue(Backend.lastForm.contains("action=newest") && Backend.lastForm.contains("c_id=2"));
        ImageView first = fragment.grid.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(500, first.getLayoutParams().height);
        assertEquals(700, fragment.grid.getChildAt(1).findViewById(R.id.thumbnail).getLayoutParams().height);
        await(() -> first.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) first.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    /**
     * Removing the active network makes the fragment offline. The half-second sleep and the idle
     * give any stray request time to arrive, so a null lastForm shows that nothing was sent.
     */
    @Test
    public void offlineShowsToastAndSendsNothing() throws Exception {
        backend = Backend.start();
        ActivityController<MainActivity> controller = create(2);
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment_Newest fragment = show(controller);
        assertEquals("Sorry! Not connected to internet", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Backend.lastForm);
        assertEquals(0, fragment.grid.getChildCount());
    }

    @Test
    public void backendErrorOrABodyThatIsNoArrayLeavesTheGridEmpty() throws Exception {
        // No server is listening yet, so this load cannot connect, and the spinner must still
        // hide.
        Fragment_Newest unanswered = show(create(2));
        await(() -> spinner(unanswered).getVisibility() == View.GONE);
        assertEquals(0, unanswered.grid.getChildCount());

        // Next, a server on the same port answers every path with a JSON object instead of an
        // array.
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", Backend.PORT), 0);
        backend.createContext("/", exchange -> Backend.send(exchange, "{\"error\":1}".getBytes()));
        backend.start();
        Fragment_Newest garbled = show(create(2));
        await(() -> spinner(garbled).getVisibility() == View.GONE);
        assertEquals(0, garbled.grid.getChildCount());
    }

    /**
     * A non-null adapter marks the end of the load, and it must leave no children.
     */
    @Test
    public void emptyCategoryGivesAnEmptyGrid() throws Exception {
        backend = Backend.start();
        Fragment_Newest fragment = show(create(9));
        await(() -> fragment.grid.getAdapter() != null);
        assertEquals(View.GONE, spinner(fragment).getVisibility());
        assertEquals(0, fragment.grid.getChildCount());
    }

    /**
     * Tapping the second thumbnail must open the slideshow at position 1, holding both images,
     * with q_id 2 on the current page.
     */
    @Test
    public void tapOpensSlideshowAtTheTappedImage() throws Exception {
        backend = Backend.start();
        ActivityController<MainActivity> controller = create(2);
        Fragment_Newest fragment = show(controller);
        await(() -> fragment.grid.getChildCount() == 2);
        fragment.grid.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SlideshowDialogFragment slideshow = (SlideshowDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("slideshow");
        ViewPager pager = (ViewPager) slideshow.getView();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, slideshow.images.get(pager.getCurrentItem()).getQ_id());
    }
}
