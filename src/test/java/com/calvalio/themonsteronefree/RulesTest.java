/*
 * Robolectric tests that pin down the game rules on small hand-written or seeded maps. Levels are
 * built from semicolon-separated row strings through the level helper. The tests then drive an
 * enemy, the player data in GameData, the save handler, a move counter and the resource handler,
 * and check exact positions, strings and counts. Both shared random sources are reseeded before
 * every test, so the outcomes that depend on random draws repeat from run to run.
 */
package com.calvalio.themonsteronefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import com.calvalio.resource.GameResource.ResourceType;
import com.calvalio.resource.GameResourceHandler;
import com.calvalio.resource.SoundResource;
import com.calvalio.resource.TextureResource;
import com.calvalio.themonsteronefree.actors.Character;
import com.calvalio.themonsteronefree.actors.CounterListener;
import com.calvalio.themonsteronefree.actors.Enemy;
import com.calvalio.themonsteronefree.actors.GameCounter;
import com.calvalio.themonsteronefree.map.EnemyCreationFactory;
import com.calvalio.themonsteronefree.map.GameLevel;
import com.calvalio.themonsteronefree.map.MapTile.TileType;
import com.threed.jpct.Object3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules the jobs rest on: maze, monster, visibility, saves, counters and resources. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application context backs GameData, the save file and the resource handler
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reseeding both generators before each test is what makes the maze layout and the
        // monster's roaming steps repeat exactly.
        CommonData.random.setSeed(9);
        MazeGenLestat.rand.setSeed(9);
    }

    /**
     * setLevelString only stores the rows; generateLevelFromVariables turns them into the tiles
     * that getLevel, getVisibleTiles and the enemies read, so the two calls must come in this
     * order.
     */
    private static GameLevel level(String rows) {
        GameLevel level = new GameLevel(0);
        level.setLevelString(rows);
        level.generateLevelFromVariables();
        return level;
    }

    @Test
    public void mazeHasAClosedBorderAndOnePlayerMonsterAndStairs() {
        // Seed 110 first draws the monster onto the player's cell.
        for (long seed : new long[] {9, 110}) {
            MazeGenLestat.rand.setSeed(seed);
            // With arguments 8 and 10 the maze has 21 rows of 17 characters, which fits 2*10+1 and
            // 2*8+1 for the walls around and between cells.
            String[] rows = MazeGenLestat.generateMaze(8, 10).split(";");
            assertEquals(21, rows.length);
            String all = String.join("", rows);
            for (String row : rows) {
                assertEquals(17, row.length());
                assertTrue(row.startsWith("#") && row.endsWith("#"));
            }
            assertTrue(rows[0].matches("#+") && rows[20].matches("#+"));
            // A count of exactly one for each mark also covers the clash at seed 110, where both
            // the player and the monster must still appear.
            for (char c : "@M>".toCharArray()) {
                assertEquals("count of " + c, 1, all.chars().filter(ch -> ch == c).count());
            }
        }
    }

    @Test
    public void monsterChasesAlongTheLongerAxisAndRoamsAfterABlockedStep() {
        Character player = new Character();
        // (1, 1) is the '@' cell of both test maps, so the chasing enemy steps towards column 1.
        player.setPosition(1, 1);

        GameLevel open = level("######;#@..M#;######;");
        Enemy chaser = EnemyCreationFactory.createEnemy(new Object3D(2), TileType.Monster, 4, 1, 0);
        // Nine updates stay Standing and the tenth gives DoMove, so this enemy waits ten updates
        // before each move.
        for (int i = 1; i < 10; i++) {
            assertEquals(Enemy.EnemyState.Standing, chaser.updateEnemyState(open));
        }
        assertEquals(Enemy.EnemyState.DoMove, chaser.updateEnemyState(open));
        // From (4, 1) towards the player at (1, 1) the x gap is the longer one, so one step lands
        // on (3, 1), and the tile rows move the Monster mark with it (row index first, then
        // column).
        chaser.startMove(open, player);
        assertEquals(new PointF(3, 1), chaser.getPosition());
        assertEquals(Enemy.EnemyState.Moving, chaser.getState());
        assertEquals(TileType.Monster, open.getLevel().get(1).get(3).getType());
        assertEquals(TileType.Floor, open.getLevel().get(1).get(4).getType());

        GameLevel walled = level("#####;#@#M#;#...#;#####;");
        Enemy blocked = EnemyCreationFactory.createEnemy(new Object3D(2), TileType.Monster, 3, 1, 0);
        // The wall at (2, 1) blocks the chase step, so the enemy stays put and keeps DoMove.
        blocked.startMove(walled, player);
        assertEquals(new PointF(3, 1), blocked.getPosition());
        assertEquals(Enemy.EnemyState.DoMove, blocked.getState());
        // Every further try is a roaming step, and (3, 2) is the only open neighbour of (3, 1);
        // the cap of 100 tries keeps the loop finite if no step ever succeeds.
        for (int i = 0; i < 100 && blocked.getState() == Enemy.EnemyState.DoMove; i++) {
            blocked.startMove(walled, player);
        }
        assertEquals(new PointF(3, 2), blocked.getPosition());
    }

    @Test
    public void seenTilesAreTheNeighboursAndThreeAheadUpToAWall() {
        GameData data = new GameData(context);
        GameLevel room = level("#######;#.....#;#.@.#.#;#.....#;#######;");
        data.loadEditorLevel(new ArrayList<>(Arrays.asList(room)));
        data.createCharacter().setPosition(2, 2);
        // Looking along +z marks the eight neighbours of (2, 2) and the tiles ahead in +x: (3, 2),
        // then the wall at (4, 2), which is seen, but nothing beyond it.
        data.mLookDirection.set(0, 0, 1);
        data.updateVisibleMapTiles();
        ArrayList<ArrayList<Integer>> seen = room.getVisibleTiles();
        assertEquals("[0, 1, 1, 1, 0, 0, 0]", seen.get(1).toString());
        assertEquals("[0, 1, 1, 1, 1, 0, 0]", seen.get(2).toString());
        // The turn refreshes visibility by itself, and the list read before it shows the change,
        // so the tiles are updated in place; now facing +y, the wall at (2, 4) is seen.
        data.turnPlayer(true);
        assertEquals("[0, 0, 1, 0, 0, 0, 0]", seen.get(4).toString());
        // The first step lands on (2, 3); the second would enter the wall row 4, so it returns
        // false and leaves the position unchanged.
        assertTrue(data.movePlayer(0, 1, null));
        assertFalse(data.movePlayer(0, 1, null));
        assertEquals(new PointF(2, 3), data.mCharacter.getPosition());
    }

    @Test
    public void saveRoundTripsAndADamagedOrMissingSaveFailsToLoad() throws Exception {
        SaveGameHandler saves = SaveGameHandler.getInstance();
        saves.init(context);
        // No save has been written yet, so loading fails.
        assertFalse(saves.loadSave());
        GameLevel level = new GameLevel(2);
        level.setLevelString("###;#@#;###;");
        // The last argument comes back from getCurrentLevelNbr, and the level's row string is
        // restored unchanged.
        assertTrue(saves.setSaveState(new ArrayList<>(Arrays.asList(level)), new Character(), 2));
        assertTrue(SaveGameHandler.saveGameExists(context));
        assertTrue(saves.loadSave());
        assertEquals(2, saves.getSave().getCurrentLevelNbr());
        assertEquals("###;#@#;###;", saves.getSave().getLevels().get(0).getLevelString());

        // Overwriting the file the handler reads with bytes that are not a save makes the next
        // load fail.
        try (FileOutputStream out = context.openFileOutput("savegame.dat", Context.MODE_PRIVATE)) {
            out.write("not a save".getBytes());
        }
        assertFalse(saves.loadSave());
        // A failed load leaves no save behind, not even the one loaded before.
        assertNull(saves.getSave());
        // The toast is posted to the main looper, so it must be idled before ShadowToast can see
        // it.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("Deserialization failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void counterFiresOnEachCallThatReachesTheLimit() {
        GameCounter counter = new GameCounter(GameCounter.CounterType.MoveCounter, 3);
        // A one-element array lets the anonymous listener count its calls.
        int[] fired = new int[1];
        counter.setCounterListener(new CounterListener() {
            public void counterTriggered(GameCounter c) {
                fired[0]++;
            }
        });
        StringBuilder calls = new StringBuilder();
        // With limit 3, update returns true on the third and sixth calls, so the counter starts
        // again after each firing and the listener runs once per firing.
        for (int i = 0; i < 6; i++) {
            calls.append(counter.update() ? 'x' : '.');
        }
        assertEquals("..x..x", calls.toString());
        assertEquals(2, fired[0]);
    }

    @Test
    public void resourcesAreFoundByTypeInLoadOrderUntilUnloaded() {
        GameResourceHandler resources = new GameResourceHandler(context);
        TextureResource stones = new TextureResource(ResourceType.WallTexture, R.raw.stones_wall, "stones_wall");
        TextureResource floor = new TextureResource(ResourceType.FloorTexture, R.raw.stones_floor, "stones_floor");
        TextureResource rock = new TextureResource(ResourceType.WallTexture, R.raw.rock_wall, "rock_wall");
        resources.loadResource(stones);
        resources.loadResources(new ArrayList<>(Arrays.asList(floor, rock)));
        // Both stones and rock are wall textures; getSingleResource gives the one loaded first.
        assertSame(stones, resources.getSingleResource(ResourceType.WallTexture));
        // The type lookup keeps load order across separate load calls and leaves out the floor
        // texture.
        assertEquals(Arrays.asList(stones, rock), resources.getResourceByType(ResourceType.WallTexture));
        // A type with nothing loaded gives null here, not an exception.
        assertNull(resources.getSingleResource(ResourceType.Music));
        resources.loadResource(new SoundResource(ResourceType.Music, R.raw.eeriesounds, "eeriesounds"));
        assertEquals(R.raw.eeriesounds, resources.getSingleResource(ResourceType.Music).getId());
        // After unloading with null, lookups give an empty list rather than null.
        resources.unloadResources(null);
        assertTrue(resources.getResourceByType(ResourceType.WallTexture).isEmpty());
    }
}
