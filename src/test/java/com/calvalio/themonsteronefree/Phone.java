package com.calvalio.themonsteronefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvalio.themonsteronefree.map.GameLevel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the part of a phone that Robolectric leaves out: it starts the launcher and each activity
 * that the app starts, lets time pass (the main looper, the app's background tasks, a GL frame a
 * game tick), decodes media, and turns words into taps, keys and drags. It decides nothing for the
 * game: all that happens is done by the app's own classes.
 */
public class Phone {
    static final int WIDTH = 800;
    static final int HEIGHT = 480;
    /** 30 game ticks a second, as GameLoop posts itself. */
    static final int TICK_MS = 33;

    private final ArrayList<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final AtomicInteger mTasks = new AtomicInteger();
    /** What a background task threw: on a phone, the app would have crashed. */
    private volatile RuntimeException mCrash;
    private final ExecutorService mBackground = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    public Phone() {
        // AsyncTasks still run on a background thread, one after another as on a device; the
        // count tells when the app's background work is done.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            mTasks.incrementAndGet();
            mBackground.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    mCrash = e;
                } finally {
                    mTasks.decrementAndGet();
                }
            });
        });
        // The media decoder: every track opens, one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the app from its launcher. */
    public Phone start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LaunchGameActivity.class));
    }

    public Phone start(Intent intent) {
        push(intent);
        settle();
        return this;
    }

    /** Starts DungeonActivity with the extra EditedLevels, as the level editor does: the level strings numbered from 0. */
    public Phone startLevels(List<String> levelStrings) {
        ArrayList<GameLevel> levels = new ArrayList<>();
        for (String line : levelStrings) {
            if (!line.trim().isEmpty()) {
                GameLevel level = new GameLevel(levels.size());
                level.setLevelString(line.trim());
                levels.add(level);
            }
        }
        return start(new Intent(RuntimeEnvironment.getApplication(), DungeonActivity.class)
                .putExtra("EditedLevels", levels));
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Starts the activity and lets no time pass. */
    void push(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        mStack.add(Robolectric.buildActivity(type, intent).setup());
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                mStack.remove(previous);
            }
        }
    }

    /** Lets the app's own work run until it waits for input. */
    public void settle() {
        while (true) {
            if (mCrash != null) {
                throw new IllegalStateException("the app crashed in a background task", mCrash);
            }
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                push(started);
            } else if (top() != null && top().isFinishing()) {
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
            } else if (mTasks.get() == 0 && looper.isIdle()) {
                return;
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** One game tick: the clock moves on, due work runs and the GL thread draws a frame. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            settle();
            ShadowLooper.idleMainLooper(TICK_MS, TimeUnit.MILLISECONDS);
            View gl = find(root(), v -> v instanceof GameSurfaceView);
            if (gl != null) {
                ((GLThreadShadow) Shadow.extract(gl)).drawFrame(WIDTH, HEIGHT);
            }
        }
        settle();
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /**
     * A key held for 12 ticks, long enough for a loop that polls every 300 ms while paused to see
     * it, and shorter than a step; then time for the step to end.
     */
    public void key(int keyCode) {
        Dialog dialog = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            tick(12);
            dialog.dispatchKeyEvent(up);
        } else {
            top().dispatchKeyEvent(down);
            tick(12);
            top().dispatchKeyEvent(up);
        }
        tick(20);
    }

    /** A finger put on the middle of the game surface, moved by (dx, dy), held, then lifted. */
    public void drag(float dx, float dy) {
        View view = find(root(), v -> v instanceof GameSurfaceView);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        tick(12);
        view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        tick(20);
    }

    /** A tap on the button, or setting, whose label or id is given ('_' stands for a space). */
    public void tap(String label) {
        String text = label.replace('_', ' ');
        if (dialog() == null && top() instanceof PreferenceActivity) {
            ListView list = top().findViewById(android.R.id.list);
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof Preference && (text.equalsIgnoreCase(String.valueOf(((Preference) item).getTitle()))
                        || label.equals(((Preference) item).getKey()))) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    tick(1);
                    return;
                }
            }
        }
        View button = find(root(), v -> v instanceof Button && v.isShown() && v.isEnabled()
                && (text.equalsIgnoreCase(((Button) v).getText().toString()) || label.equals(idName(v))));
        if (button == null) {
            throw new IllegalArgumentException("no button to tap: " + label);
        }
        button.performClick();
        tick(1);
    }

    /** Plays one word; see the README for the words. */
    public void play(String word) throws Exception {
        switch (word) {
            case "up": key(KeyEvent.KEYCODE_DPAD_UP); break;
            case "down": key(KeyEvent.KEYCODE_DPAD_DOWN); break;
            case "left": key(KeyEvent.KEYCODE_DPAD_LEFT); break;
            case "right": key(KeyEvent.KEYCODE_DPAD_RIGHT); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "drag-up": drag(0, -HEIGHT / 4f); break;
            case "drag-down": drag(0, HEIGHT / 4f); break;
            case "drag-left": drag(-WIDTH / 4f, 0); break;
            case "drag-right": drag(WIDTH / 4f, 0); break;
            case "map": ((DungeonActivity) top()).showMapView(); settle(); break;
            case "settings": shadowOf(top()).clickMenuItem(R.id.settings); settle(); break;
            default:
                if (word.startsWith("wait:")) {
                    tick(Integer.parseInt(word.substring(5)));
                } else if (word.startsWith("levels:")) {
                    startLevels(Files.readAllLines(Paths.get(word.substring(7))));
                } else {
                    tap(word);
                }
        }
    }

    /** What the screen shows: the activity, the flipper's screen, each visible text and button, any dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("activity: ").append(top == null ? "none" : top.getClass().getSimpleName());
        ViewFlipper flipper = top == null ? null : top.findViewById(R.id.flipper);
        if (flipper != null) {
            out.append(", screen ").append(new String[] {"loading", "game", "map"}[flipper.getDisplayedChild()]);
        }
        out.append('\n');
        if (top != null) {
            describe(top.getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog: ").append(((ShadowDialog) Shadow.extract(dialog)).getTitle()).append('\n');
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? "  [x]\n" : "  [ ]\n");
        } else if (view instanceof Button) {
            out.append("  [").append(((Button) view).getText()).append(view.isEnabled() ? "]\n" : " (off)]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", "\n  ")).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    interface Match {
        boolean test(View view);
    }

    static View find(View view, Match match) {
        if (view == null || match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
