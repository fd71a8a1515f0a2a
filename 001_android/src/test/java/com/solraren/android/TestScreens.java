/*
 * Screens and finger input for Robolectric tests, and readers for the events the SDK wrote to
 * disk. The touch helpers build MotionEvents with chosen times, dispatch each to a decor view,
 * then advance the paused main looper so timed gesture callbacks such as tap confirmation and long
 * press fire. storedEvents parses every line of every file in the session folders under SolraRen
 * as JSON, and eventsOf filters them by the ea field.
 */
package com.solraren.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * App screens and finger input for the tests, and the events that the SDK stored.
 */
public final class TestScreens {

    private TestScreens() {
    }

    /**
     * A scrolling screen with a button, "Buy", whose id is android.R.id.button1, over a text that
     * does not react to clicks.
     */
    public static class ButtonActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("Shop");
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            Button button = new Button(this);
            button.setId(android.R.id.button1);
            button.setText("Buy");
            button.setContentDescription("Buy now");
            // The empty listener makes the button clickable, while the TextView below stays
            // unclickable, so taps on the two differ.
            button.setOnClickListener(v -> { });
            // Fixed 300 by 200 sizes put the button at the top and the text right below it.
            layout.addView(button, new LinearLayout.LayoutParams(300, 200));
            TextView total = new TextView(this);
            total.setText("Total");
            layout.addView(total, new LinearLayout.LayoutParams(300, 200));
            ScrollView scroll = new ScrollView(this);
            scroll.addView(layout);
            setContentView(scroll);
        }
    }

    public static class CartFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setText("Cart");
            return text;
        }
    }

    public static class CartActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // An id other than android.R.id.content, so the fragment goes into this frame and not
            // the window's content frame.
            container.setId(android.R.id.content + 1);
            setContentView(container);
            getSupportFragmentManager().beginTransaction().add(container.getId(), new CartFragment()).commit();
        }
    }

    /**
     * Finger down at (x, y), moves by (dx, dy) over the given time, then up after holding still
     * for the same time, so that the move ends slow.
     */
    public static void swipe(View decorView, float x, float y, float dx, float dy, long moveMs, long holdMs) {
        long down = SystemClock.uptimeMillis();
        touch(decorView, down, down, MotionEvent.ACTION_DOWN, x, y);
        // Five equal steps: for dx 500 over 100 ms the moves land 100 px further every 20 ms.
        for (int step = 1; step <= 5; step++) {
            touch(decorView, down, down + moveMs * step / 5, MotionEvent.ACTION_MOVE, x + dx * step / 5, y + dy * step / 5);
        }
        // The hold repeats the end point later, so the velocity at the up is low; with 0 the up
        // follows the last move at once.
        if (holdMs > 0) {
            touch(decorView, down, down + moveMs + holdMs, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        // The up comes one more holdMs after the hold move, so a hold lengthens the gesture by
        // twice holdMs.
        touch(decorView, down, down + moveMs + 2 * holdMs, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Taps, 150 ms apart, then waits long enough for a single tap to be confirmed.
     */
    public static void tap(View decorView, float x, float y, int taps) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            // 150 ms spacing keeps taps inside the detector's double-tap window, so two taps make
            // one double tap.
            long down = start + 150 * i;
            touch(decorView, down, down, MotionEvent.ACTION_DOWN, x, y);
            touch(decorView, down, down + 50, MotionEvent.ACTION_UP, x, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void longPress(View decorView, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(decorView, down, down, MotionEvent.ACTION_DOWN, x, y);
        // A second of idle passes the long-press timeout before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(decorView, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(View decorView, long downTime, long time, int action, float x, float y) {
        // Meta state 0; the event is recycled right after dispatch, so no view may keep it.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        decorView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Every event stored in the SDK's buckets, in the order of the files and their lines.
     */
    public static List<JSONObject> storedEvents() throws IOException, JSONException {
        List<JSONObject> events = new ArrayList<>();
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SolraRen");
        // listFiles returns null when the folder is missing, as before anything is stored, and an
        // empty array takes its place.
        File[] sessions = storage.listFiles();
        for (File session : sessions == null ? new File[0] : sessions) {
            File[] buckets = session.listFiles();
            for (File bucket : buckets == null ? new File[0] : buckets) {
                for (String line : Files.readAllLines(bucket.toPath())) {
                    events.add(new JSONObject(line));
                }
            }
        }
        return events;
    }

    public static List<JSONObject> eventsOf(List<JSONObject> events, int action) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            // optInt gives 0 when ea is missing or not a number, so such events match only action
            // 0.
            if (event.optInt("ea") == action) {
                found.add(event);
            }
        }
        return found;
    }
}
