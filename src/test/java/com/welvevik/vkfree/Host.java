/*
 * Does the device's and the system's part for tests under Robolectric: it starts requested
 * services, runs the main looper while the app's background threads work in real time, waits for
 * started activities, taps views with touch events and reads the texts on screen. settle and
 * started interleave runServices, a main looper idle and a 25 ms real sleep, so work posted from
 * other threads gets delivered between rounds. tap relies on frames to lay out and draw the window
 * around the touch. texts and collect read only what a user would see. PostedResults is a shadow
 * for ResultReceiver that delivers on the receiver's own handler.
 */
package com.welvevik.vkfree;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.ProfileActivity;
import com.welvevik.vkfree.ui.adapter.ListPages;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.IntentFactory;

/** Does the Android host's part under Robolectric: starts the services the app asks for and runs the main looper. */
public final class Host {
    /**
     * Never instantiated; every helper is static.
     */
    private Host() {
    }

    /** Answers reach a screen on its handler's thread, as on a device (Robolectric's own shadow calls back on the sender's thread). */
    @Implements(ResultReceiver.class)
    public static class PostedResults {
        @RealObject
        private ResultReceiver receiver;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // Read by reflection, as ResultReceiver exposes no accessor for its handler.
            Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
            Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                    ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                    ReflectionHelpers.ClassParameter.from(Bundle.class, resultData));
            // A receiver made without a handler gets the result at once on the calling thread.
            if (handler != null) {
                handler.post(deliver);
            } else {
                deliver.run();
            }
        }
    }

    /** Starts each service the app has asked for since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The shadow queues each startService call; the loop drains that queue, so each request is
        // started once.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each intent builds a new service instance, which is created and given one start
                // command with flags 0 and start id 1; it is not destroyed here.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A class named by an intent that cannot be found stops the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs services and the main looper for a while, as the app's commands work on their threads. */
    public static void settle(int millis) throws InterruptedException {
        // Each round runs services, idles the main looper and sleeps 25 ms of real time: 3000 ms
        // gives 120 rounds, and 0 only the final step below.
        for (int waited = 0; waited < millis; waited += 25) {
            runServices();
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // A last round picks up work posted during the final sleep.
        runServices();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the app until the activity starts one of the given class; null when it does not within ten seconds. */
    public static Intent started(Activity activity, Class<?> type) throws InterruptedException {
        // Up to 400 rounds of 25 ms; each round drains the activities started so far.
        for (int waited = 0; waited < 10000; waited += 25) {
            runServices();
            ShadowLooper.idleMainLooper();
            for (Intent intent; (intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                // Started activities of other classes are consumed and dropped, so a later call
                // cannot find them; intents without a component are skipped.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Builds the activity the intent names and runs the app while it loads; prints what it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through creation until it is resumed and visible, then its
        // loads get three seconds.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(3000);
        System.out.println(type.getSimpleName() + ": " + texts(activity));
        return activity;
    }

    /** The text view under the given view that shows the text, or null. */
    public static View find(View view, String text) {
        // contentEquals compares characters, so a styled or non-String text still matches; the
        // search is depth first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view where it shows, as a finger would: it must have a size and lie on its window, and nothing above it may take the touch. */
    public static void tap(View view) {
        View window = view.getRootView();
        // Frames run first so the view's position and size are current.
        frames(window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch lands on the centre: a 50 by 40 view at 100,200 in the window is tapped at
        // 125,220.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // A hidden, empty or off-window view fails the test, where performClick would have clicked
        // it anyway.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError(view + " is not on the screen: " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
        }
        long now = SystemClock.uptimeMillis();
        // Both events go through the window's dispatch, so a view lying above the target takes the
        // touch as on a device; the up comes 50 ms later in event time.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Frames after the tap let the click and its animations run.
        frames(window);
    }

    /** Runs the window's frames for two thirds of a second, laying it out and drawing it at each as a device does, so that what moves as it draws (the drawer) gets where it goes. */
    private static void frames(View window) {
        // One bitmap of the window's size serves every frame, so the window must already have a
        // non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            // Each frame advances the main looper by 16 ms before drawing.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    /** The button with that id in the row, under the view, that shows the text. */
    public static View buttonBeside(View view, String text, int button) {
        View row = find(view, text);
        if (row == null) {
            throw new AssertionError(text + " not shown");
        }
        // Climbs from the text's view to the nearest ancestor holding a view with the button's id.
        while (row.findViewById(button) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(button);
    }

    /** The drawer's row with that title. */
    public static View drawerItem(Activity activity, int title) {
        ViewGroup items = activity.findViewById(R.id.navdrawer_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.text);
            // Rows without a text view are skipped, and titles compare ignoring case.
            if (text != null && text.getText().toString().equalsIgnoreCase(activity.getString(title))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer item " + activity.getString(title));
    }

    /** Taps the drawer's row with that title; most rows open their screen once the drawer has closed. */
    public static void tapDrawerItem(Activity activity, int title) {
        drawerItem(activity, title).performClick();
        // 300 ms of main looper time lets the drawer close and the row act.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** One's own profile, opened from the drawer's "My profile" on the main screen. */
    public static <T extends Activity> T ownProfile() throws Exception {
        // The main screen is built without settling; the drawer tap and started then run the app.
        Activity main = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        tapDrawerItem(main, R.string.navdrawer_item_my_profile);
        // Waits up to ten seconds for the profile to start, then opens it with a three-second
        // settle.
        return open(started(main, ProfileActivity.class));
    }

    /** Reposts to the user's wall with a comment, from the repost button of a post. */
    public static void repostToWall(View reposts, String comment) throws InterruptedException {
        reposts.performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called with the repost-to-wall item, as a tap on it would.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.repost_wall));
        // Half a second lets the comment dialog appear before it is read.
        settle(500);
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText(comment);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        // Two seconds for the repost to reach the server.
        settle(2000);
    }

    /** The texts of the views of the activity, as a user reads them. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Starts at the decor view, so every text in the activity's window counts; dialogs have
        // windows of their own and are not read.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so none of its texts are read.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            // Empty texts are left out.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // of lists in pages, the titles and the page shown
            View shown = view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof ListPages
                    ? ((ListPages) ((ViewPager) view).getAdapter()).current().getView() : null;
            // Under a ViewPager with a ListPages adapter, only the current page's view and any
            // PagerTitleStrip are walked, so pages off screen add no texts; when the current page
            // has no view, shown is null and every child is walked.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shown == null || group.getChildAt(i) == shown || group.getChildAt(i) instanceof PagerTitleStrip) {
                    collect(group.getChildAt(i), out);
                }
            }
        }
    }
}
