/*
 * Builds rectangular rooms for a tile map from text layouts and places them into a larger level
 * grid. Each factory method writes a layout string in which ';' ends a row and every other
 * character is one tile, then hands it to createRoom, which turns the string into rows of MapTile
 * objects and sets the room's width and height. createRandomSpecialRoom picks one factory at
 * random from a candidate list chosen by level type. setRoom copies the room's tiles into the grid
 * at an offset and stores that offset in x and y. selectPointInRoom reads that offset, so grid
 * coordinates come out only after the room has been built and then placed with setRoom.
 */
package com.calvalio.themonsteronefree.map;

import com.threed.jpct.Logger;
import com.calvalio.themonsteronefree.CommonData;

import java.util.ArrayList;

public class Room {

    /**
     * Room kind identifiers dispatched by createRandomSpecialRoom; they run contiguously from 0 to
     * 22.
     */
    public static final int ROOM_TREASURE = 0;
    public static final int ROOM_HALLWAY = 1;
    public static final int ROOM_HALL = 2;
    public static final int ROOM_OBSTACLE = 3;
    public static final int ROOM_GOBLIN = 4;
    public static final int ROOM_FORESTROOM1 = 5;
    public static final int ROOM_FORESTROOM2 = 6;
    public static final int ROOM_FORESTROOM3 = 7;
    public static final int ROOM_FORESTROOM4 = 8;
    public static final int ROOM_FORESTROOM5 = 9;
    public static final int ROOM_ENEMY = 10;
    public static final int ROOM_SMALLOBSTACLE = 11;
    public static final int ROOM_SHOP = 12;
    public static final int ROOM_SMALLOBSTACLE2 = 13;
    public static final int ROOM_ELFAMBUSH = 14;
    public static final int ROOM_ARENA = 15;
    public static final int ROOM_SHRINE = 16;
    public static final int ROOM_AMPHITHEATRE = 17;
    public static final int ROOM_CATHEDRAL = 18;
    public static final int ROOM_GREAT_HALL = 19;
    public static final int ROOM_MAZE = 20;
    public static final int ROOM_CHECKERED = 21;
    public static final int ROOM_CUBE = 22;
    /**
     * One past the highest room kind, 22 + 1 = 23, which is the number of kinds above.
     */
    public static final int ROOMS_SIZE = ROOM_CUBE + 1;
    /**
     * These two values lie outside the 0 to 22 range, and none of createRandomSpecialRoom's
     * candidate lists contains them.
     */
    public static final int ROOM_DOWN = 777;
    public static final int ROOM_UP = 666;

    /**
     * Returns the field itself rather than a copy, so it is null until createRoom has run on this
     * room.
     */
    public ArrayList<ArrayList<MapTile>> getRoomList() {
        return roomList;
    }

    /**
     * x and y are the grid offset written by setRoom, and w and h are the tile counts written by
     * createRoom; only h has an initializer, but all four start at 0 as int fields.
     */
    public int x, y, w, h = 0;
    /**
     * Outer index is the row (y) and inner index is the column (x), matching the order setRoom and
     * selectPointInRoom read it in.
     */
    ArrayList<ArrayList<MapTile>> roomList = null;

    /**
     * Chooses one room kind from the candidate list for leveltype and builds it for level; type 1
     * offers 13 kinds, types 0 and 9 offer 18, and any other type offers 14.
     */
    public static Room createRandomSpecialRoom(int level, int leveltype) {

        ArrayList<Integer> possibleRooms = new ArrayList<Integer>();
        switch (leveltype) {
            case 1:
                possibleRooms.add(Room.ROOM_FORESTROOM1);
                possibleRooms.add(Room.ROOM_FORESTROOM2);
                possibleRooms.add(Room.ROOM_FORESTROOM3);
                possibleRooms.add(Room.ROOM_FORESTROOM4);
                possibleRooms.add(Room.ROOM_FORESTROOM5);
                // ROOM_ELFAMBUSH appears only in the type 1 list.
                possibleRooms.add(Room.ROOM_ELFAMBUSH);
                possibleRooms.add(Room.ROOM_ENEMY);
                possibleRooms.add(Room.ROOM_TREASURE);
                possibleRooms.add(Room.ROOM_SHOP);
                possibleRooms.add(Room.ROOM_AMPHITHEATRE);
                possibleRooms.add(Room.ROOM_ARENA);
                possibleRooms.add(Room.ROOM_GREAT_HALL);
                possibleRooms.add(Room.ROOM_SHRINE);
                break;
            case 0:
            // Type 9 shares type 0's list here, while createLevelBeginRoom and createLevelEndRoom
            // give their own layout only to types 0 and 1.
            case 9:
                possibleRooms.add(Room.ROOM_FORESTROOM1);
                possibleRooms.add(Room.ROOM_FORESTROOM2);
                possibleRooms.add(Room.ROOM_FORESTROOM3);
                possibleRooms.add(Room.ROOM_FORESTROOM4);
                possibleRooms.add(Room.ROOM_FORESTROOM5);
                possibleRooms.add(Room.ROOM_ENEMY);
                possibleRooms.add(Room.ROOM_TREASURE);
                possibleRooms.add(Room.ROOM_SMALLOBSTACLE);
                possibleRooms.add(Room.ROOM_SMALLOBSTACLE2);
                possibleRooms.add(Room.ROOM_SHOP);
                possibleRooms.add(Room.ROOM_AMPHITHEATRE);
                possibleRooms.add(Room.ROOM_ARENA);
                possibleRooms.add(Room.ROOM_GREAT_HALL);
                possibleRooms.add(Room.ROOM_CATHEDRAL);
                possibleRooms.add(Room.ROOM_SHRINE);
                possibleRooms.add(Room.ROOM_MAZE);
                possibleRooms.add(Room.ROOM_CHECKERED);
                possibleRooms.add(Room.ROOM_CUBE);
                break;
            // Every other type, negative values included, lands here; this is the only list with
            // ROOM_HALLWAY, ROOM_HALL, ROOM_OBSTACLE and ROOM_GOBLIN.
            default:
                possibleRooms.add(Room.ROOM_HALLWAY);
                possibleRooms.add(Room.ROOM_HALL);
                possibleRooms.add(Room.ROOM_OBSTACLE);
                possibleRooms.add(Room.ROOM_GOBLIN);
                possibleRooms.add(Room.ROOM_ENEMY);
                possibleRooms.add(Room.ROOM_TREASURE);
                possibleRooms.add(Room.ROOM_SMALLOBSTACLE);
                possibleRooms.add(Room.ROOM_SMALLOBSTACLE2);
                possibleRooms.add(Room.ROOM_SHOP);
                possibleRooms.add(Room.ROOM_ARENA);
                possibleRooms.add(Room.ROOM_GREAT_HALL);
                possibleRooms.add(Room.ROOM_CATHEDRAL);
                possibleRooms.add(Room.ROOM_MAZE);
                possibleRooms.add(Room.ROOM_CUBE);
                break;
        }

        // The random value is used as an index into the list, so its entry order matters; for
        // example, with type 1's 13 entries an index of 6 selects ROOM_ENEMY.
        int nbr = CommonData.nextRandomInt(possibleRooms.size());
        int selectedRoom = possibleRooms.get(nbr);
        // Logs the integer constant, not a name, so 10 in the log means ROOM_ENEMY.
        Logger.log("Creating special room: " + selectedRoom);

        Room room;
        // Build the selected room
        switch (selectedRoom) {
            case ROOM_TREASURE:
                room = createTreasureRoom(level);
                break;
            case ROOM_HALLWAY:
                room = createHallway(level);
                break;
            case ROOM_HALL:
                room = createHall(level);
                break;
            case ROOM_OBSTACLE:
                room = createObstacleRoom(level);
                break;
            case ROOM_GOBLIN:
                room = createGoblinRoom(level);
                break;
            case ROOM_FORESTROOM1:
                room = createForestRoom1(level);
                break;
            case ROOM_FORESTROOM2:
                room = createForestRoom2(level);
                break;
            case ROOM_FORESTROOM3:
                room = createForestRoom3(level);
                break;
            case ROOM_FORESTROOM4:
                room = createForestRoom4(level);
                break;
            case ROOM_FORESTROOM5:
                room = createForestRoom5(level);
                break;
            case ROOM_ENEMY:
                room = createEnemyRoom(level);
                break;
            case ROOM_SMALLOBSTACLE:
                room = createSmallObstacleRoom(level);
                break;
            case ROOM_SHOP:
                room = createShopRoom(level);
                break;
            case ROOM_SMALLOBSTACLE2:
                room = createSmallObstacleRoom2(level);
                break;
            case ROOM_ELFAMBUSH:
                room = createElfAmbush(level);
                break;
            case ROOM_ARENA:
                room = createArena(level);
                break;
            case ROOM_SHRINE:
                room = createShrine(level);
                break;
            case ROOM_AMPHITHEATRE:
                room = createAmphiTheatre(level);
                break;
            case ROOM_CATHEDRAL:
                room = createCathredral(level);
                break;
            case ROOM_GREAT_HALL:
                room = createGreatHall(level);
                break;
            case ROOM_MAZE:
                room = createMaze(level);
                break;
            case ROOM_CHECKERED:
                room = createCheckeredRoom(level);
                break;
            case ROOM_CUBE:
                room = createCube(level);
                break;
            default:
                // By default, give treasure room
                room = createTreasureRoom(level);
                break;
        }
        return room;
    }

    /**
     * Start room of a level; level types 1 and 0 use their own layout.
     */
    public static Room createLevelBeginRoom(int level, int leveltype) {

        Room room = new Room();

        // Default 6x5 layout with '<' on the left edge of the middle row; createRoom takes the
        // width, 6, from the first row.
        String characterArrayType = "######;" + //
                                    "#....#;" + //
                                    "<@.,.#;" + //
                                    "#....#;" + //
                                    "######;";

        // Types 1 and 0 replace the two '#' beside '<' with '1'; the size stays 6x5.
        if (leveltype == 1 || leveltype == 0) {
            Logger.log("Room: Creating forest/Park up");

            characterArrayType = "######;" + //
                                 "1....#;" + //
                                 "<@.,.#;" + //
                                 "1....#;" + //
                                 "######;";


        }

        // Fills room.w, room.h and room.roomList; x and y remain 0 until setRoom places the room.
        createRoom(room, characterArrayType, level);

        return room;
    }

    /**
     * End room of a level; level types 1 and 0 use their own layout.
     */
    public static Room createLevelEndRoom(int level, int leveltype) {

        Room room = new Room();

        // Mirrors the begin room, with '>' on the right edge of the middle row.
        String characterArrayType = "######;" + //
                                    "#....#;" + //
                                    "#....>;" + //
                                    "#....#;" + //
                                    "######;";

        // Types 1 and 0 replace the two '#' beside '>' with '1' and add a '*' to the middle row,
        // still 6x5.
        if (leveltype == 1 || leveltype == 0) {
            Logger.log("Room: Creating forest/Park up");

            characterArrayType = "######;" + //
                                    "#....1;" + //
                                    "#.*..>;" + //
                                    "#....1;" + //
                                    "######;";
        }

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createForestRoom1(int level) {

        Room room = new Room();

        // 13 columns by 9 rows; setRoom reads w tiles from every row, so each row needs at least
        // as many characters as the first.
        String characterArrayType = "#############;" + //
                                    "#*......*...#;" + //
                                    "#..*.*....*.#;" + //
                                    "#..**####*..#;" + //
                                    "#*.*....*.*.#;" + //
                                    "#....**.....#;" + //
                                    "#.*......*..#;" + //
                                    "#*...*....*.#;" + //
                                    "#############;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createForestRoom2(int level) {
        Room room = new Room();

        // 23 columns by 5 rows.
        String characterArrayType = "#######################;" +
                                    "#*.......**.*########.#;" +
                                    "#..*.*##.....**####*..#;" +
                                    "#*..#####**..........*#;" +
                                    "#######################;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createElfAmbush(int level) {
        Room room = new Room();

        // Same 23x5 outline as createForestRoom2 with a different interior that includes 'e'
        // tiles.
        String characterArrayType = "#######################;" +
                                    "#*........e.*########.#;" +
                                    "#..*.*##*..e.**####*..#;" +
                                    "#*..#####e.*.e.......*#;" +
                                    "#######################;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    /**
     * Arena; the centre tile depends on the level.
     */
    public static Room createArena(int level) {

        Room room = new Room();

        // Starts empty, but every branch below assigns exactly one character.
        String arenaTile = "";

        // Level bands: up to 3 gives 'z', 4 to 5 'g', 6 to 10 'O', 11 to 15 'I', above 15 'M'.
        // Each else-if repeats a bound already ruled out, so level 8 fails level <= 3, passes
        // level > 5, fails level > 10 and gets 'O'.
        if (level <= 3) {
            arenaTile = "z";
        } else if (level <= 3 || level > 5) {
            if (level <= 5 || level > 10) {
                if (level <= 10 || level > 15)
                    arenaTile = "M";
                else
                    arenaTile = "I";
            } else {
                arenaTile = "O";
            }
        } else {
            arenaTile = "g";
        }

        // 9x7 with a gap in the middle of each border; the middle row is 4 + 1 + 4 = 9 characters
        // only because arenaTile is a single character.
        String characterArrayType =
                "####.####;" + //
                "##.....##;" + //
                "#.......#;" + //
                "...."+arenaTile+"....;" + //
                "#.......#;" + //
                "##.....##;" + //
                "####.####;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createShrine(int level) {
        Room room = new Room();

        // 5x5; the bottom row has '=' where the other rows have '#' at columns 1 and 3.
        String characterArrayType = "#####;" +
                                    "#.*.#;" +
                                    "#.p.#;" +
                                    "#...#;" +
                                    "#=.=#;";
        createRoom(room, characterArrayType, level);

        return room;
    }

    /**
     * Amphitheatre; the 'z' tiles are replaced by a tile chosen by level.
     */
    public static Room createAmphiTheatre(int level) {

        Room room = new Room();

        // Same level bands as createArena except that levels above 15 give 'D'; level 16 makes
        // level <= 10 || level > 15 true, so 'D'.
        char zMonster;
        if (level <= 3) {
            zMonster = 'z';
        } else if (level <= 3 || level > 5) {
            if (level <= 5 || level > 10) {
                if (level <= 10 || level > 15)
                    zMonster = 'D';
                else
                    zMonster = 'I';
            } else {
                zMonster = 'O';
            }
        } else {
            zMonster = 'g';
        }

        // 11x8; the gap in column 5 of the third row lines up with the gap in the last row.
        String characterArrayType = "###########;" +
                                    "#..z....ii#;" +
                                    "#####.#####;" +
                                    "#*...z.z.*#;" +
                                    "#*.z.z.z.*#;" +
                                    "#======.==#;" +
                                    "#=..0....=#;" +
                                    "#####.#####;";

        // Replaces all six 'z' characters at once, so at levels up to 3 the string is unchanged.
        characterArrayType = characterArrayType.replace('z', zMonster);

        createRoom(room, characterArrayType, level);

        return room;
    }

    /**
     * Cathedral; the tile in the third row depends on the level.
     */
    public static Room createCathredral(int level) {
        // 12x7 room whose third-row tile switches at a level threshold.
        Room room = new Room();

        // Level 13 keeps 'R', and level 14 and above use 'P'.
        String topObject = "R";
        if (level > 13)
            topObject = "P";

        // The third row is 5 + 1 + 6 = 12 characters, matching the first row, which holds only
        // while topObject is one character.
        String characterArrayType = "############;" +
                                    "#...****...#;" +
                                    "#...."+topObject+".....#;" +
                                    "#==..RR..==#;" +
                                    "#h=.*..*.=h#;" +
                                    "#...*..*...#;" +
                                    "==###..###==;";
        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createGreatHall(int level) {
        Room room = new Room();

        // 16x9 with two-wide gaps in the top and bottom rows and '.' at both ends of the middle
        // row.
        String characterArrayType = "#######..#######;" +
                                    "#.*.*.*..*.*.*.#;" +
                                    "#.R............#;" +
                                    "#.*.*.*..*.*.*.#;" +
                                    ".......R.....R..;" +
                                    "#.*.*.*..*.*.*.#;" +
                                    "#....R.........#;" +
                                    "#.*.*.*..*.*.*.#;" +
                                    "#######..#######;";
        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createMaze(int level) {
        Room room = new Room();

        // Width comes from the first row, 15; the last row has 16 characters, and setRoom copies
        // only the first 15 tiles of each row.
        String characterArrayType = "###############;" +
                                    "#.*..#......R.#;" +
                                    "#.*..#.##.#.#i#;" +
                                    "*.#.##.##.#.##*;" +
                                    "..#....#R.#....;" +
                                    "*##.*..##.###.*;" +
                                    "#...###*..*...#;" +
                                    "#.R.*.......#i#;" +
                                    "###.###.########;";
        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createCheckeredRoom(int level) {
        Room room = new Room();

        // 8x8 with no '#' characters; '*' fills the border columns instead.
        String characterArrayType = "**....**;" +
                                    "**....**;" +
                                    "*..**..*;" +
                                    "**....**;" +
                                    "**.RR.**;" +
                                    "***...**;" +
                                    "**..*..*;" +
                                    "**....**;";
        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createCube(int level) {
        Room room = new Room();

        // 9x9, split by '#' rows and columns into four 3x3 areas with '.' gaps between them and
        // one gap on the left edge.
        String characterArrayType = "#########;" +
                                    "#...#...#;" +
                                    "#.R...i.#;" +
                                    "#...#...#;" +
                                    "##.###.##;" +
                                    "#...#...#;" +
                                    "..h...*.#;" +
                                    "#...#...#;" +
                                    "#########;";
        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createForestRoom3(int level) {
        Room room = new Room();

        // 13 columns by 9 rows.
        String characterArrayType = "#############;" +
                                    "#*.##..**...#;" +
                                    "#..#.*....*.#;" +
                                    "#....**.*...#;" +
                                    "#.**....*.*.#;" +
                                    "#*...**.....#;" +
                                    "###..#*.*.*.#;" +
                                    "#*....i.#..*#;" +
                                    "#############;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createForestRoom4(int level) {
        Room room = new Room();

        // 13 columns by 9 rows, with 'i' tiles in two of its corners' pockets.
        String characterArrayType = "#############;" +
                                    "#*########i.#;" +
                                    "#.*#i####.*.#;" +
                                    "#....##.*...#;" +
                                    "#.**....*.*.#;" +
                                    "#.*..**.....#;" +
                                    "#....#*.....#;" +
                                    "#*.*....***.#;" +
                                    "#############;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createForestRoom5(int level) {
        Room room = new Room();

        // 13 columns by 5 rows.
        String characterArrayType = "#############;" +
                                    "#.*.*...***.#;" +
                                    "#.*...*.....#;" +
                                    "#...*...*.*.#;" +
                                    "#############;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createGoblinRoom(int level) {
        Room room = new Room();

        // 6 columns by 4 rows.
        String characterArrayType = "######;" +
                                    "#.i..#;" +
                                    "#.g..#;" +
                                    "######;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createShopRoom(int level) {
        Room room = new Room();

        // 6 columns by 4 rows, holding a single '$' tile.
        String characterArrayType = "######;" +
                                    "#....#;" +
                                    "#.$..#;" +
                                    "######;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createSmallObstacleRoom(int level) {
        Room room = new Room();

        // 9 columns by 5 rows, with an inner '#===#' bar in the middle row.
        String characterArrayType = "#########;" +
                                    "#.......#;" +
                                    "#.#===#.#;" +
                                    "#.......#;" +
                                    "#########;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createSmallObstacleRoom2(int level) {
        Room room = new Room();

        // 5x5 with one '*' in the centre.
        String characterArrayType = "#####;" +
                                    "#...#;" +
                                    "#.*.#;" +
                                    "#...#;" +
                                    "#####;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createEnemyRoom(int level) {
        Room room = new Room();

        // 6 columns by 4 rows.
        String characterArrayType = "######;" +
                                    "#.Ri.#;" +
                                    "#.RR.#;" +
                                    "######;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createHall(int level) {
        Room room = new Room();

        // 16 columns by 7 rows, symmetric above and below the middle row.
        String characterArrayType = "################;" +
                                    "#....*......h*.#;" +
                                    "#....*..===..*.#;" +
                                    "#........i=....#;" +
                                    "#....*..===..*.#;" +
                                    "#....*......h*.#;" +
                                    "################;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createHallway(int level) {
        Room room = new Room();

        // 17 columns by 4 rows.
        String characterArrayType = "#################;" +
                                    "#..*...*...*...R#;" +
                                    "#....*...*.....i#;" +
                                    "#################;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createTreasureRoom(int level) {
        Room room = new Room();

        // 6x5 whose outer ring is '1' rather than '#'.
        String characterArrayType = "111111;" +
                                    "1..h.1;" +
                                    "1.ii.1;" +
                                    "1..h.1;" +
                                    "111111;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    public static Room createObstacleRoom(int level) {
        Room room = new Room();

        // 11 columns by 8 rows, with an inner ring of '*' around the centre.
        String characterArrayType = "###########;" +
                                    "#.........#;" +
                                    "#.***.***.#;" +
                                    "#.*,.i.,*.#;" +
                                    "#.*.RRR.*.#;" +
                                    "#.*******.#;" +
                                    "#.........#;" +
                                    "###########;";

        createRoom(room, characterArrayType, level);

        return room;
    }

    /**
     * Parses the layout into rows of MapTile and stores them in room.roomList. It resets w and h
     * first, so a Room can be rebuilt. Example: "##;#.;" hits its first ';' at index 2, so w = 2,
     * and after two ';' h = 2.
     */
    public static void createRoom(Room room, String characterArrayType, int level) {
        ArrayList<ArrayList<MapTile>> roomList_p = new ArrayList<ArrayList<MapTile>>();

        room.w = 0;
        room.h = 0;
        // Collects the tiles of the row currently being read.
        ArrayList<MapTile> xList = new ArrayList<MapTile>();
        for (int i = 0; i < characterArrayType.length(); i++) {
            // A ';' ends a row; any other character becomes a tile of the current row.
            if (characterArrayType.charAt(i) == ';') {
                // A fresh list is started after each ';', so no two rows share one list.
                roomList_p.add(xList);
                xList = new ArrayList<MapTile>();
                // Width is taken from the first row only
                if (room.h == 0)
                    room.w = i;

                // h counts ';' characters, so any text after the last ';' is never stored as a
                // row.
                room.h++;
            } else {
                // Each tile receives the room's level along with its character.
                MapTile mapTile = new MapTile(characterArrayType.charAt(i), level);
                xList.add(mapTile);
            }
        }

        // The room's list is replaced only once parsing has finished.
        room.roomList = roomList_p;
    }

    /**
     * Copies every tile's character and level into the grid at (startX, startY) and records that
     * offset. The grid is indexed [row][column] and needs startY + h rows, each with startX + w
     * entries; a 6x4 room at (10, 5) rewrites rows 5 to 8, columns 10 to 15. It reads w, h and
     * roomList, so createRoom must run first.
     */
    public static void setRoom(int startX, int startY, ArrayList<ArrayList<MapTile>> level, Room room) {
        room.x = startX;
        room.y = startY;

        for (int j = 0; j < room.h; j++) {
            for (int i = 0; i < room.w; i++) {
                // The grid's own MapTile objects are updated through reset instead of being
                // swapped for the room's tiles.
                level.get(startY + j).get(startX + i).reset(room.getRoomList().get(j).get(i).getCharacter(),
                                                            room.getRoomList().get(j).get(i).getLevel());
            }
        }
    }

    /**
     * Select random point in room.
     * @param room
     * @return <startX, startY> as int[] size 2.
     */
    public static int[] selectPointInRoom(Room room) {
        // Starts at the room's top-left grid corner, which is what comes back when w is 1 or less.
        int position[] = {room.x, room.y};

        // Tiles are checked only when the room has tiles and is larger than 1 in both directions
        boolean checkAreas = false;
        // Tile checks need the parsed rows, so a room that has never been through createRoom skips
        // them.
        if (room.roomList != null)
            checkAreas = true;

        // With a width or height of 1 there is no interior offset to check, so checks are turned
        // off.
        if (room.w <= 1 || room.h <= 1)
            checkAreas = false;

        // Check if the room is a small room: If it's width or height is 1, just return starting position.
        while (room.w > 1) {
            // The + 1 shifts the pick past column room.x; with x = 10, w = 6 and a random value of
            // 2, the column is 10 + 1 + 2 = 13.
            position[0] = room.x + 1 + CommonData.nextRandomInt(room.w - 1);
            if (room.h > 1) {
                // Same rule for rows; with y = 5 and a random value of 0, the row is 6.
                position[1] = room.y + 1 + CommonData.nextRandomInt(room.h - 1);
            } else {// height is 1, return only the x.
                position[1] = room.y;
                return position;
            }

            // Subtracting the offset turns the grid position back into roomList indexes, row 1 + r
            // and column 1 + r.
            if (checkAreas) {
                MapTile.TileType checkTile = room.roomList.get(position[1] - room.y).get(position[0] - room.x).getType();
                // Any tile type other than Wall or SquareObstacle accepts the pick by clearing
                // checkAreas.
                if (checkTile != MapTile.TileType.Wall && checkTile != MapTile.TileType.SquareObstacle) {
                    checkAreas = false;
                    Logger.log("selectPointInRoom failed, retrying");
                }
            }

            // Return once the point needs no further check; wall or obstacle tiles pick again
            if (!checkAreas) {
                // A pick that landed on a Wall or SquareObstacle leaves checkAreas true, so the
                // loop draws again until it finds another type.
                return position;
            }
        }
        // Reached only when the loop never runs, that is w <= 1, because every exit inside the
        // loop returns.
        position[0] = room.x;

        return position;
    }
}
