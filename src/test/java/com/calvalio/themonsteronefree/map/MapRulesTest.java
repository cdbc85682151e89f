/*
 * Robolectric tests of map building. Rooms from Room and GameLevelCreationFactory are stamped onto
 * an all-wall grid, carved, joined and furnished, and a flood fill from the player checks that
 * every room is reachable. Single tile characters are checked for what blocks the player and what
 * blocks the monster. A level string is parsed into rows, visibility, texts, resources and lights.
 * setUp reseeds both generators so that room placement and the per-level choices give the exact
 * values asserted.
 */
package com.calvalio.themonsteronefree.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvalio.resource.GameResource;
import com.calvalio.themonsteronefree.CommonData;
import com.calvalio.themonsteronefree.R;
import com.calvalio.themonsteronefree.map.MapTile.TileType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

/** Room layouts, tiles and levels. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Before
    public void setUp() {
        // Both seeds must be set, since room placement draws from GameLevelCreationFactory.rand
        // and the per-level choices from CommonData.random.
        CommonData.random.setSeed(3);
        GameLevelCreationFactory.rand.setSeed(3);
    }

    /**
     * Rows are indexed first, so a tile is read as grid.get(y).get(x).
     */
    private static ArrayList<ArrayList<MapTile>> walls(int size) {
        ArrayList<ArrayList<MapTile>> grid = new ArrayList<>();
        for (int y = 0; y < size; y++) {
            ArrayList<MapTile> row = new ArrayList<>();
            for (int x = 0; x < size; x++) {
                row.add(new MapTile('#', 0));
            }
            grid.add(row);
        }
        return grid;
    }

    /** The tiles reached from (x, y) without crossing walls or obstacles. */
    private static HashSet<String> reachable(ArrayList<ArrayList<MapTile>> grid, int x, int y) {
        // Keys are "x,y" strings; a failed add means the tile was already expanded, so each tile
        // is expanded once.
        HashSet<String> seen = new HashSet<>();
        ArrayDeque<int[]> todo = new ArrayDeque<>();
        todo.add(new int[] {x, y});
        while (!todo.isEmpty()) {
            int[] p = todo.poll();
            TileType type = grid.get(p[1]).get(p[0]).getType();
            // Neighbours are queued without a bounds check, so the start must be enclosed by walls
            // or obstacles, or the fill would read outside the grid.
            if (type == TileType.Wall || type == TileType.SquareObstacle || !seen.add(p[0] + "," + p[1])) {
                continue;
            }
            todo.add(new int[] {p[0] + 1, p[1]});
            todo.add(new int[] {p[0] - 1, p[1]});
            todo.add(new int[] {p[0], p[1] + 1});
            todo.add(new int[] {p[0], p[1] - 1});
        }
        return seen;
    }

    @Test
    public void roomsAreBuiltPlacedCarvedConnectedAndFurnished() {
        Room begin = Room.createLevelBeginRoom(0, 2);
        assertEquals(6, begin.w);
        assertEquals(5, begin.h);
        ArrayList<ArrayList<MapTile>> grid = walls(20);
        // Placed with its corner at x 2, y 3, the room's third row becomes grid row 5, holding the
        // up stairs at column 2, the player at 3 and a light at 5.
        Room.setRoom(2, 3, grid, begin);
        assertEquals(TileType.Stairs_Up, grid.get(5).get(2).getType());
        assertEquals(TileType.Player, grid.get(5).get(3).getType());
        assertEquals(TileType.Light, grid.get(5).get(5).getType());

        ArrayList<Room> rooms = new ArrayList<>();
        rooms.add(begin);
        // The list already holds the begin room, so asking for two more rooms leaves three in it.
        assertTrue(GameLevelCreationFactory.createRooms(rooms, grid, 2, 20, 20));
        assertEquals(3, rooms.size());
        for (Room room : rooms.subList(1, 3)) {
            // Each new room is checked only against the rooms placed before it, and none overlaps
            // them.
            assertFalse(GameLevelCreationFactory.checkExisting(room, new ArrayList<>(rooms.subList(0, rooms.indexOf(room)))));
            // Every tile inside each new room is carved to Floor, not just its outline.
            for (int y = room.y; y < room.y + room.h; y++) {
                for (int x = room.x; x < room.x + room.w; x++) {
                    assertEquals(TileType.Floor, grid.get(y).get(x).getType());
                }
            }
        }

        // After joining, a fill from the player at (3, 5) must reach the top-left tile of each new
        // room.
        GameLevelCreationFactory.connectRooms(rooms, grid);
        HashSet<String> reached = reachable(grid, 3, 5);
        for (Room room : rooms.subList(1, 3)) {
            assertTrue(reached.contains(room.x + "," + room.y));
        }

        for (TileType type : new TileType[] {TileType.Light, TileType.Monster}) {
            Room room = rooms.get(type == TileType.Light ? 1 : 2);
            // changeRoomTile returns the {x, y} it changed, and that tile must lie inside the room
            // it was given.
            int[] at = GameLevelCreationFactory.changeRoomTile(room, grid, type);
            assertEquals(type, grid.get(at[1]).get(at[0]).getType());
            assertTrue(at[0] >= room.x && at[0] < room.x + room.w && at[1] >= room.y && at[1] < room.y + room.h);
        }

        StringBuilder arena = new StringBuilder();
        StringBuilder amphitheatre = new StringBuilder();
        // The tile at a fixed spot of each layout changes with the level number; the two layouts
        // agree at levels 3, 4, 6 and 11 and differ only at 16.
        for (int level : new int[] {3, 4, 6, 11, 16}) {
            arena.append(Room.createArena(level).getRoomList().get(3).get(4).getCharacter());
            amphitheatre.append(Room.createAmphiTheatre(level).getRoomList().get(1).get(3).getCharacter());
        }
        assertEquals("zgOIM", arena.toString());
        assertEquals("zgOID", amphitheatre.toString());
    }

    @Test
    public void wallsAndObstaclesBlockAllStairsAndMonstersOnlyTheMonster() {
        String blocksBoth = "#1=";
        String blocksMonster = "<>M";
        String blocksNone = ".@, %";
        // A player is blocked only by the first group, while a monster is blocked by the first
        // two, so stairs and other monsters stop only the monster.
        for (char c : (blocksBoth + blocksMonster + blocksNone).toCharArray()) {
            MapTile tile = new MapTile(c, 0);
            assertEquals("player on " + c, blocksBoth.indexOf(c) >= 0, tile.isBlocked(false));
            assertEquals("monster on " + c, blocksNone.indexOf(c) < 0, tile.isBlocked(true));
        }
    }

    @Test
    public void levelStringBuildsRowsVisibilityTextsMusicAndTextures() {
        GameLevel level = new GameLevel(4);
        // Only two rows come out, so the unterminated third piece "xx" is not built.
        level.setLevelString("#@.;#>M;xx");
        level.generateLevelFromVariables();
        ArrayList<ArrayList<MapTile>> rows = level.getLevel();
        assertEquals(2, rows.size());
        assertEquals(3, rows.get(1).size());
        assertEquals(TileType.Stairs_Down, rows.get(1).get(1).getType());
        // A tile's position x is its column index.
        assertEquals(2, rows.get(1).get(2).getPos().x);
        // The visibility grid mirrors the rows' shape and starts with nothing seen.
        assertEquals("[[0, 0, 0], [0, 0, 0]]", level.getVisibleTiles().toString());
        assertTrue(level.getDeathDescription().length() > 0);
        GameResource music = null;
        GameResource wall = null;
        for (GameResource res : level.getResources()) {
            if (res.getType() == GameResource.ResourceType.Music) {
                music = res;
            } else if (res.getType() == GameResource.ResourceType.WallTexture) {
                wall = res;
            }
        }
        // The music and the wall texture asserted are those chosen for level 4 under seed 3.
        assertEquals(R.raw.soundeffectsscaryambience, music.getId());
        assertEquals(R.raw.brownbricks_wall, wall.getId());

        int[] lights = level.getLevelLights();
        int sum = 0;
        for (int light : lights) {
            assertTrue(light >= 100 && light <= 255);
            sum += light;
        }
        // Each light lies between 100 and 255, and under seed 3 the total comes to 455 or 456.
        assertTrue(sum == 455 || sum == 456);
    }
}
