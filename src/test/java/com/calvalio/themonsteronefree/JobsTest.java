/*
 * Drives the whole app through Phone, screen by screen, with one test per job: each test seeds
 * both random sources, starts the launcher or a set of editor levels, plays words, taps and ticks,
 * then checks the views, the map, dialogs, files, sounds and music. The helpers map() and player()
 * open the large map, read its rows and return to the game screen, so a test can call them between
 * moves without changing the game. The level strings are rows separated by ';', handed to
 * Phone.startLevels, and the map shown later has one row per row of the string.
 */
package com.calvalio.themonsteronefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.threed.jpct.TextureManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** One test a job, each from the app's start through its own screens, played by Phone. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String ROOM = "#######;#.....#;#.@...#;#.....#;#######;";
    private static final String CORRIDOR = "#######;#..@..#;#######;";
    private static final String CHASE = "#######;#@...M#;#######;";
    private static final String STAIRS = "#####;#@>.#;#####;";
    private static final String BOTH_STAIRS = "######;#<@>.#;#....#;######;";
    private static final String LAST = "#####;#@..#;#...#;#...#;#####;";

    private Phone phone;

    @Before
    public void setUp() {
        // Seeding both generators with the same value makes mazes and monster moves repeat from
        // run to run, so tick counts and maze checks give the same result each time.
        CommonData.random.setSeed(5);
        MazeGenLestat.rand.setSeed(5);
        // A fresh Phone per test installs its AsyncTask executor and media decoder again and
        // starts with an empty activity stack.
        phone = new Phone();
    }

    private void play(String words) throws Exception {
        // Words are split on single spaces; each one lets time pass after its key, drag or tap, so
        // the game has reacted before the next word runs.
        for (String word : words.split(" ")) {
            phone.play(word);
        }
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private int screen() {
        // Child 0 of the flipper is the loading screen, 1 the game and 2 the large map, the names
        // Phone.screen gives them.
        return ((ViewFlipper) phone.top().findViewById(R.id.flipper)).getDisplayedChild();
    }

    /** The large map's rows, read from the map screen, which is then left again. */
    private List<String> map() throws Exception {
        // Asserting screen 2 here and screen 1 after Back means a test calling map() is back in
        // play exactly where it left off.
        phone.play("map");
        assertEquals(2, screen());
        List<String> rows = Arrays.asList(text(R.id.maptextarea_large).split("\n"));
        phone.tap("Back");
        assertEquals(1, screen());
        return rows;
    }

    /** Where the map shows the player: "x,y". */
    private String player() throws Exception {
        List<String> rows = map();
        for (int y = 0; y < rows.size(); y++) {
            if (rows.get(y).indexOf('@') >= 0) {
                // The column of '@' in its row is x and the row index is y, so "2,2" means column
                // 2 of the third row.
                return rows.get(y).indexOf('@') + "," + y;
            }
        }
        return "none";
    }

    private Phone levels(String... levels) {
        // Phone numbers the levels from 0 in the order given, skipping blank strings.
        return phone.startLevels(Arrays.asList(levels));
    }

    @Test
    public void launcherStartsNewGameAndOffersLoadGameOnlyWithASave() throws Exception {
        // No savegame.dat exists yet, so the launcher hides the load button.
        phone.start();
        assertFalse(phone.screen().contains("[Load Game]"));
        // An empty file is enough for the launcher to offer Load Game once it resumes.
        RuntimeEnvironment.getApplication().openFileOutput("savegame.dat", Context.MODE_PRIVATE).close();
        phone.start();
        assertTrue(phone.screen().contains("[Load Game]"));
        phone.tap("New_Game");
        assertTrue(phone.top() instanceof DungeonActivity);
        // The default of true makes this fail if the extra is missing as well as when it is true.
        assertFalse(phone.top().getIntent().getBooleanExtra("LoadGame", true));
    }

    @Test
    public void newGameShowsHelpSlidesProgressAndReady() throws Exception {
        List<String> progress = new ArrayList<>();
        // The watcher is added right after each activity is created, so every progress text is
        // recorded, not only the one on screen at the end.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                TextView text = activity.findViewById(R.id.loading_screen_text);
                if (text != null) {
                    text.addTextChangedListener(new Watcher(progress));
                }
            }
        });
        phone.start();
        phone.tap("New_Game");
        assertEquals(0, screen());
        // Progress counts from "Loading 1 of 8" to "Loading 8 of 8" before a second count begins.
        int steps8 = progress.indexOf("Loading 8 of 8");
        assertTrue(progress.toString(), progress.indexOf("Loading 1 of 8") >= 0 && steps8 > progress.indexOf("Loading 1 of 8"));
        String last = progress.get(progress.size() - 1);
        // The back-reference makes the last text end on its own total: "Loading 5 of 5" matches,
        // "Loading 4 of 5" does not.
        assertTrue(last, last.matches("Loading (\\d+) of \\1"));
        // The second count, whose total is read from the last text, must start again at 1 after
        // the first count has reached 8 of 8.
        assertTrue(progress.toString(), progress.lastIndexOf("Loading 1 of " + last.split(" ")[3]) > steps8);
        ViewFlipper slides = phone.top().findViewById(R.id.loading_screen_flipper);
        assertEquals(2, slides.getChildCount());
        // On the first of the two slides Previous is disabled; on the last one Next is.
        assertTrue(phone.screen().contains("[Previous (off)]\n  [Next]\n  [Ready]"));
        phone.tap("Next");
        assertEquals(1, slides.getDisplayedChild());
        assertTrue(phone.screen().contains("[Previous]\n  [Next (off)]"));
        phone.tap("Previous");
        assertEquals(0, slides.getDisplayedChild());
        phone.tap("Ready");
        assertEquals(1, screen());
    }

    @Test
    public void keysStepAlongTheViewTurnAndStopAtWalls() throws Exception {
        levels(ROOM);
        phone.tap("Ready");
        // Going by the moves below, up steps forward, down steps back, left and right turn, and a
        // wall stops a step: from 2,2 up reaches 3,2, right then up reaches 2,3, and a further up
        // against the wall leaves it at 2,3.
        assertEquals("2,2", player());
        play("up");
        assertEquals("3,2", player());
        // The leading space is a cell not yet seen; the wall one beyond the player shows.
        assertEquals(" ..@..#", map().get(2));
        play("down");
        assertEquals("2,2", player());
        play("right up");
        assertEquals("2,3", player());
        play("up");
        assertEquals("2,3", player());
        play("left left up up");
        assertEquals("2,1", player());
    }

    @Test
    public void dragsStepAndTurnAndInvertHorizontalStepsTheOtherWay() throws Exception {
        levels(CORRIDOR);
        phone.tap("Ready");
        play("drag-up");
        // A drag up steps like the up key, and two drags right turn the view about, so the next
        // drag up from 4,1 ends at 3,1.
        assertEquals("4,1", player());
        play("drag-right drag-right drag-up");
        assertEquals("3,1", player());
        // The preference is tapped by its key; back finishes the settings screen and Phone.settle
        // resumes DungeonActivity, which then reads the changed setting.
        play("settings invert_horizontal back");
        assertTrue(phone.top() instanceof DungeonActivity);
        play("drag-up");
        // With the setting on, the same drag up from 3,1 ends at 4,1, not 2,1.
        assertEquals("4,1", player());
    }

    @Test
    public void monsterStepsTowardsThePlayerAndTheTauntSaysHowNear() throws Exception {
        levels(CHASE);
        phone.tap("Ready");
        TextView taunt = phone.top().findViewById(R.id.tauntText);
        // The loop stops at 100 ticks, about 3.3 s of game time, so a taunt that never shows fails
        // the assertion instead of hanging.
        for (int i = 0; i < 100 && !taunt.isShown(); i++) {
            phone.tick(1);
        }
        assertEquals("You hear footsteps and roaring.", taunt.getText().toString());
        // M started in column 5 and is now in column 4: one step towards the player.
        assertEquals("#@..M", map().get(1).substring(0, 5));
    }

    /** Plays the chase level until the monster has caught the player. */
    private void caught() {
        levels(CHASE);
        phone.tap("Ready");
        // Bounded at 300 ticks so the test ends even if no dialog appears.
        for (int i = 0; i < 300 && phone.dialog() == null; i++) {
            phone.tick(1);
        }
    }

    @Test
    public void caughtPlayerDiesAndOkStartsANewGameOrCancelLeaves() throws Exception {
        caught();
        assertEquals("You are dead", ((ShadowDialog) Shadow.extract(phone.dialog())).getTitle());
        assertTrue(phone.screen().contains("The Monster ate your body"));
        Vibrator vibrator = (Vibrator) phone.top().getSystemService(Context.VIBRATOR_SERVICE);
        // The death vibration lasts 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        phone.tap("OK");
        assertNull(phone.dialog());
        assertEquals(0, screen());
        // OK restarts at once: the loading screen already shows a finished count.
        assertTrue(text(R.id.loading_screen_text).matches("Loading (\\d+) of \\1"));

        caught();
        phone.tap("Cancel");
        assertTrue(phone.top() instanceof LaunchGameActivity);
    }

    @Test
    public void stairsDownSaveShowPreviewsAndBuildANewMaze() throws Exception {
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "savegame.dat");
        levels(STAIRS);
        phone.tap("Ready");
        play("up");
        assertTrue(save.exists());
        assertEquals(0, screen());
        ViewFlipper slides = phone.top().findViewById(R.id.loading_screen_flipper);
        // Between levels the slides are the preview images, three of them, rather than the two
        // help slides of a new game.
        assertEquals(PreviewImageGenerator.generatePreviewImages(1).length, slides.getChildCount());
        assertTrue(slides.isFlipping());
        // Everything up to the last progress line is stripped, leaving only Ready: no Previous or
        // Next while the slides flip by themselves.
        assertEquals("  [Ready]\n", phone.screen().replaceAll("(?s).*Loading \\d+ of \\d+\n", ""));
        phone.tap("Ready");
        List<String> maze = map();
        // A generated maze has an odd number of rows, at least 17, and exactly one row holds the
        // player.
        assertTrue(maze.size() >= 17 && maze.size() % 2 == 1);
        assertEquals(1, maze.stream().filter(row -> row.contains("@")).count());
    }

    @Test
    public void loadGameGoesOnOnTheSavedLevel() throws Exception {
        levels(STAIRS, LAST);
        // Stepping onto the stairs saves, Ready enters LAST, and back then OK quits to the
        // launcher.
        play("Ready up Ready back OK");
        assertTrue(phone.top() instanceof LaunchGameActivity);
        play("Load_Game Ready");
        assertEquals(1, screen());
        // Five rows and the player at 1,1 show that the save resumes on LAST.
        assertEquals(5, map().size());
        assertEquals("1,1", player());

        play("back OK");
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("savegame.dat", Context.MODE_PRIVATE)) {
            // Bytes that cannot be read as a save make loading fail.
            out.write("not a save".getBytes());
        }
        play("Load_Game");
        assertEquals("Deserialization failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen());
        // The failed load stops at step 5 of 8 and leaves the loading screen up, so only back and
        // OK get out.
        assertEquals("Loading 5 of 8", text(R.id.loading_screen_text));
        play("back OK");
        assertTrue(phone.top() instanceof LaunchGameActivity);
    }

    @Test
    public void editorLevelsPlayFromTheLowestAndStairsLeadBothWays() throws Exception {
        levels(STAIRS, BOTH_STAIRS, LAST);
        phone.tap("Ready");
        // Play starts on STAIRS, the level numbered 0, whose map has three rows.
        assertEquals(3, map().size());
        play("up Ready");
        assertEquals(4, map().size());
        // Turning about and stepping west leads back to the three-row level, with the player at
        // 1,1.
        play("left left up Ready");
        assertEquals(3, map().size());
        assertEquals("1,1", player());
        play("down Ready");
        assertEquals(4, map().size());
        play("up Ready");
        assertEquals(5, map().size());

        // This level has no '@', yet the player is still placed, at 2,1.
        levels("######;#....#;#.<..#;#....#;#....#;######;");
        phone.tap("Ready");
        assertEquals("2,1", player());
    }

    @Test
    public void backAsksToQuitCancelResumesOkOpensTheLauncher() throws Exception {
        levels(CORRIDOR);
        play("Ready back");
        // Back during play opens the quit dialog instead of leaving at once.
        assertTrue(phone.screen().contains("dialog: Quit game"));
        phone.tap("Cancel");
        assertNull(phone.dialog());
        play("up");
        assertEquals("4,1", player());
        play("back OK");
        assertTrue(phone.top() instanceof LaunchGameActivity);

        // Another thread holds the texture manager's lock, which stops the loading task at its first
        // texture, so that OK comes while it runs; the lock is let go once OK has to wait.
        Thread main = Thread.currentThread();
        AtomicBoolean done = new AtomicBoolean();
        CountDownLatch held = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            synchronized (TextureManager.getInstance()) {
                held.countDown();
                // The holder lets go either when done is set or when the main thread blocks on the
                // same lock; without the second condition the main thread, waiting inside OK,
                // could never reach the line that sets done.
                while (!done.get() && main.getState() != Thread.State.BLOCKED) {
                    Thread.onSpinWait();
                }
            }
        });
        holder.start();
        held.await();
        // push lets no time pass, so the loading task is still held at its first texture when back
        // and OK arrive.
        phone.push(new Intent(RuntimeEnvironment.getApplication(), DungeonActivity.class).putExtra("LoadGame", false));
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.dialog().findViewById(R.id.dialog_ok_button).performClick();
        done.set(true);
        holder.join();
        // settle lets the released task finish and pops the finishing activity, leaving the
        // launcher on top.
        phone.settle();
        assertTrue(phone.top() instanceof LaunchGameActivity);
    }

    @Test
    public void soundsTurnedOffInSettingsPlayNoFootsteps() throws Exception {
        levels(CORRIDOR);
        play("Ready up");
        // The sound pool is read by reflection from the SoundHandler singleton to see which sounds
        // were played.
        SoundPool pool = ReflectionHelpers.getField(SoundHandler.getInstance(), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.walk));
        play("settings Sounds back");
        // Clearing the record means only sounds played after the setting changed are checked.
        shadowOf(pool).clearPlayed();
        play("down");
        assertEquals("3,1", player());
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.walk));

        // The small map stays hidden until show_map is turned on in the settings.
        assertFalse(phone.top().findViewById(R.id.map_layout).isShown());
        play("settings show_map back");
        assertTrue(phone.top().findViewById(R.id.map_layout).isShown());
        assertTrue(text(R.id.maptextarea).contains("@"));
    }

    @Test
    public void largeMapShowsTheLevelAsSeenUnderItsName() throws Exception {
        levels(ROOM);
        phone.tap("Ready");
        phone.play("map");
        assertEquals(2, screen());
        // An editor level has an empty map name.
        assertEquals("", text(R.id.map_name));
        // Cells not yet seen are spaces; the room's far corners and every wall stay blank at the
        // start.
        assertEquals(Arrays.asList("       ", " ...   ", " .@... ", " ...   ", "       "),
                Arrays.asList(text(R.id.maptextarea_large).split("\n")));
        phone.tap("back_from_map_button");
        assertEquals(1, screen());
    }

    @Test
    public void levelMusicPlaysAndStopsOnPause() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded; the last one made once Ready is tapped is
        // the level music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        levels(CORRIDOR);
        phone.tap("Ready");
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue(music.isPlaying());
        assertEquals(R.raw.soundeffectsscaryambience, ((ShadowMediaPlayer) Shadow.extract(music)).getSourceResId());
        phone.play("back");
        // END means the music player was released after back, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(music)).getState());
    }

    /** Records each text a view shows. */
    private static class Watcher implements TextWatcher {
        private final List<String> mTexts;

        Watcher(List<String> texts) {
            mTexts = texts;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Each change adds the whole new text, so the list holds every text in the order
            // shown.
            mTexts.add(s.toString());
        }
    }

    /**
     * Empty callbacks let the anonymous subclass in the progress test override only
     * onActivityPostCreated.
     */
    private abstract static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
