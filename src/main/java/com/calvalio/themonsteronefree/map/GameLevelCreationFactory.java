/*
 * Builds GameLevel objects. createLevel picks a maze size, one of 14 texture sets and one of seven
 * music tracks at random. It then turns the maze string into rows of MapTile, stores the grid and
 * attaches death texts. A second branch, chosen by a local flag, builds a room-and-corridor map
 * with randomLevel instead: walls everywhere, begin and end rooms in corners, special and normal
 * rooms that may not touch any room already listed, L-shaped corridors chaining each room to the
 * next, lights and monsters on floor tiles, then cleanup of buried walls. randomLevel returns null
 * when placement fails, and createLevel calls it again until a grid comes back;
 * LevelCreationHelper carries the level number and type between these calls.
 */
package com.calvalio.themonsteronefree.map;

import com.threed.jpct.Logger;
import com.calvalio.resource.GameResource.ResourceType;
import com.calvalio.resource.SoundResource;
import com.calvalio.resource.TextureResource;
import com.calvalio.themonsteronefree.CommonData;
import com.calvalio.themonsteronefree.MazeGenLestat;
import com.calvalio.themonsteronefree.R;

import java.util.ArrayList;
import java.util.Random;

public class GameLevelCreationFactory {

	private static final String TAG = "GameLevelCreationFactory";
	
	/**
	 * Shared generator for the maze branch's choices of layout kind, maze size, texture set and
	 * music; the room generator draws from CommonData.nextRandomInt instead.
	 */
	static Random rand=new Random();
	
	
	
	/**
	 * Mutable carrier of the inputs for one level build. createLevel reads levelNumber directly,
	 * and the room branch stores the chosen levelType here so randomLevel and the Room factories
	 * can read it back through getLevelType.
	 */
	public final static class LevelCreationHelper{
		
		private int levelNumber=0;
		private int levelType=0;
		public int getLevelType() {
			return levelType;
		}
		public void setLevelType(int levelType) {
			this.levelType = levelType;
		}
		public void setLevelNumber(int levelNumber) {
			this.levelNumber = levelNumber;
		}
		public int getLevelNumber() {
			return levelNumber;
		}

		private int playerLevel=0;
		public int getPlayerLevel() {
			return playerLevel;
		}
		public void setPlayerLevel(int level) {
			this.playerLevel=level;
		}
		
	}
	
	
	public static GameLevel createLevel(LevelCreationHelper data){ 
			
		int levelNumber=data.levelNumber;
		// Display suffix with a one-based number, so levelNumber 0 gives " (1) "; only the room
		// branch uses it, for the default "Area" name.
		String levelNumberString=" ("+(levelNumber+1)+") ";
		GameLevel gameLevel=new GameLevel(levelNumber);
		
		// Drawn up front but read only by the room branch, where it selects both the special-room
		// contents and the dungeon texture set.
		int levelType=CommonData.nextRandomInt(8)+2;
		boolean random=false;
		String level;
		// Row-major grid: each inner list is one row, so a tile is reached as
		// aLevel.get(row).get(column).
		ArrayList<ArrayList<MapTile>> aLevel=new ArrayList<ArrayList<MapTile>>();
		
		// The switch has only a default arm, so every value from 1 to 10 builds a maze level.
		int levelTypeSelection=rand.nextInt(10)+1;
		switch (levelTypeSelection) {
		default: //maze level
			// Width and height each fall in 8 to 12 inclusive, because nextInt(5) yields 0 to 4.
			int width=rand.nextInt(5)+8;
			int height=rand.nextInt(5)+8;
			level = MazeGenLestat.generateMaze(width, height);
			// Picks one of 14 texture sets, from 1 to 14; each setter adds wall, ceiling, floor,
			// downstairs and obstacle textures to the level.
			int levelSelection=rand.nextInt(14)+1;
			switch (levelSelection) {
			case 1:
				setStonesTextures(gameLevel);
				break;
			case 2:
				setRoughStoneTextures(gameLevel);
				break;
			case 3:
				setBrownBricksTextures(gameLevel);
				break;
			case 4:
				setIrregularBlocksTextures(gameLevel);
				break;
			case 5:
				setCaveTextures(gameLevel);
				break;
			case 6:
				setMetalNetTextures(gameLevel);
				break;
			case 7:
				setDarkBlocksTextures(gameLevel);
				break;
			case 8:
				setForrajeTextures(gameLevel);
				break;
			case 9:
				setRockTextures(gameLevel);
				break;
			case 10:
				setSepiaTextures(gameLevel);
				break;
			case 11:
				setLavaTextures(gameLevel);
				break;

			case 12:
				setCheckersTextures(gameLevel);
				break;
			case 13:
				setWhiteBlocksTextures(gameLevel);
				break;
			case 14:
				setPaddedWallTextures(gameLevel);
				break;
				
			default:
				break;
			}
			// Picks one of seven ambient tracks, from 1 to 7, and adds it as a Music resource.
			int musicSelection=rand.nextInt(7)+1;
			switch (musicSelection) {
			case 1:
			gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.soundeffectsscaryambience,"soundeffectsscaryambience"));
				break;
			case 2:
				gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.scarysound_mark_diangelo,"scarysound_alex_sample"));
				break;
			case 3:
				gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.scarydemonhaunting_adam_webb,"scarydemonhaunting_sam_example"));
				break;
			case 4:
				gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.scaryambience,"scaryambience"));
				break;
			case 5:
				gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.ominousnoises,"ominousnoises"));
				break;
			case 6:
				gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.hauntedasylum,"hauntedasylum"));
				break;
			case 7:
				gameLevel.addResource(new SoundResource(ResourceType.Music,R.raw.eeriesounds,"eeriesounds"));
				break;
			
			default:
				break;
			}
			// These calls run after the texture setter, so they replace the lighting that
			// setForrajeTextures sets when case 8 was drawn.
			gameLevel.setAmbientLight(250, 250, 250);
			gameLevel.setLevelLights(250, 250, 250);
			
			break;
		}
		
		if (!random){

		ArrayList<MapTile> aRow=new ArrayList<MapTile>();
		// Each ';' closes the current row and starts a new one, so "#.#;#.#;" yields two rows of
		// three tiles. Characters after the last ';' never reach aLevel, because a row is stored
		// only when its ';' is read.
		for (int i=0; i<level.length();i++)
		{
			if (level.charAt(i) == ';'){
				aLevel.add(aRow);
				aRow=new ArrayList<MapTile>();
			} else
				{
				
					// Each non-separator character becomes one tile; MapTile receives the raw
					// character together with the level number.
					MapTile tile=new MapTile(level.charAt(i),levelNumber);
					aRow.add(tile);
			
				}//if ';'
		}//for i
		
		// Both branches finish the same way: the grid is stored on the level, then death texts are
		// attached.
		gameLevel.setLevel(aLevel);
		DeathTextGenerator.setLevelDeathTexts(gameLevel);
		return gameLevel;
		}
		else
			{
			//maximo de 6 habitaciones
			int rooms=data.levelNumber;
			// aLevel is reset to null so that the loop below repeats until randomLevel returns a
			// grid. Each null return means room placement failed, and a fresh attempt is made with
			// a new room count.
			aLevel=null;
			// The level number, capped at 6, is the random bound that is added to 5 to give the
			// total room count requested, special rooms included.
			if (rooms>6)rooms=6;
			
			// Stored before randomLevel runs because the Room factories there read the type back
			// from data.
			data.setLevelType(levelType);
			while (aLevel==null){
				aLevel=randomLevel(CommonData.nextRandomInt(rooms)+5,data);
				if (aLevel == null) Logger.log("GameLevelCreationFactory: Level creation failed!, retrying");
			}
			
			setDungeonTextureSet(gameLevel, levelType);
			if (gameLevel.getLevelName()=="") gameLevel.setLevelName("Area "+levelNumberString);
			gameLevel.setLevel(aLevel);
			DeathTextGenerator.setLevelDeathTexts(gameLevel);
			return gameLevel;
			} //random
		
	}//create level

	/**
	 * Builds one room-and-corridor grid or returns null. It returns null when either of the first
	 * two special rooms or createRooms fails. howmanyrooms counts special rooms too and is reduced
	 * by their number, so the normal-room count can reach zero or below; createRooms then places
	 * none.
	 */
	private static ArrayList<ArrayList<MapTile>> randomLevel(int howmanyrooms, LevelCreationHelper data){
		
		ArrayList<ArrayList<MapTile>> aLevel=new ArrayList<ArrayList<MapTile>>();
		 
		int width=GameLevel.GAMELEVEL_MAX_WIDTH;
		int height=GameLevel.GAMELEVEL_MAX_HEIGHT;
		int level=data.levelNumber;
		Logger.log("randomLevel, rooms:"+howmanyrooms + " w: "+width+" h: "+height);
	
		//fill the whole map, border included, with walls
		for (int i=0; i<width+2;i++)
		{
			// Both loops are bounded by width, so the grid is width+2 rows of width+2 wall tiles;
			// height only bounds the y positions drawn for rooms later.
			ArrayList<MapTile> aRow=new ArrayList<MapTile>();
			for (int j=0; j<width+2;j++){
					aRow.add(new MapTile('#',level));
			 }//j
			aLevel.add(aRow);
		}//i
		
		//Rooms
		ArrayList<Room> rooms=new ArrayList<Room>();
		//create begin room and end room in pos 0 and 1
		int corner=CommonData.nextRandomInt(4);
		// setRoom takes x then y, and the far position is (width-2) minus the room's size. Corner
		// 0 puts begin at (1,1) and end at x 1 with a far y. Corner 1 puts begin at (1,1) and end
		// at far x and far y. Corner 2 puts begin at x 1 with a far y and end at far x and far y.
		// Any other value puts begin at x 1 with a far y and end at far x with y 1. Begin always
		// sits at index 0 and end at index 1.
		if (corner==0)
		{
			Room up=Room.createLevelBeginRoom(level, data.getLevelType());
			Room.setRoom(1, 1, aLevel, up);
			rooms.add(up);
			
			Room down=Room.createLevelEndRoom(level, data.getLevelType());
			Room.setRoom(1, (width-2)-down.h, aLevel, down);
			rooms.add(down);
		}
		else if (corner==1)
		{
			Room up=Room.createLevelBeginRoom(level, data.getLevelType());
			Room.setRoom(1, 1, aLevel, up);
			rooms.add(up);
			
			Room down=Room.createLevelEndRoom(level, data.getLevelType());
			Room.setRoom((width-2)-down.w, (width-2)-down.h, aLevel, down);
			rooms.add(down);
		}
		else if (corner==2)
		{
			Room up=Room.createLevelBeginRoom(level, data.getLevelType());
			Room.setRoom(1, (width-2)-up.h, aLevel, up);
			rooms.add(up);
			
			Room down=Room.createLevelEndRoom(level, data.getLevelType());
			Room.setRoom((width-2)-down.w, (width-2)-down.h, aLevel, down);
			rooms.add(down);
		}
		else 
		{
			Room up=Room.createLevelBeginRoom(level, data.getLevelType());
			Room.setRoom(1, (width-2)-up.h, aLevel, up);
			rooms.add(up);
			
			Room down=Room.createLevelEndRoom(level, data.getLevelType());
			Room.setRoom((width-2)-down.w, 1, aLevel, down);
			rooms.add(down);
		}
		
		//create special rooms
		int specialRooms=CommonData.nextRandomInt(5)+3;
		
		//decrement the normal rooms with the special room amount
		howmanyrooms-=specialRooms;
		
		// A failure of either of the first two special rooms abandons the attempt with null, while
		// later failures are only logged. So when createRooms runs, at least begin, end and two
		// special rooms are listed.
		for(int i=0;i<specialRooms;i++){
			if (!createSpecialRoom(rooms,aLevel, width, height, level, data.getLevelType()))
				{
				Logger.log("GameLevelCreationFactory: createSpecialRoom failed!");
				if (i<2) return null;
				}
		}
		
		// With at least four rooms listed here, createRooms returns false as soon as any one room
		// needs more than 20 tries, and this attempt then ends with null.
		if(!createRooms(rooms, aLevel, howmanyrooms, width, height)) return null;
		//move the begin room to the end of the list
		Room end=rooms.remove(0);
		rooms.add(end);
		
		//connect consecutive rooms
		connectRooms(rooms, aLevel);
		
		//paranoid check make sure there are enough rooms to place lights and enemies
		//2 is the bare minimum
		if (rooms.size()>=2)
		{
		//randomly add lights to the level
		int lights=CommonData.nextRandomInt(4)+1;
		Logger.log("Adding"+lights+" lights to map");
		// A room may be picked more than once. Each pick turns the first Floor tile found from a
		// random point into a Light, and a failed pick, marked by -999, is ignored.
		for (int i=0;i<lights;i++){
			int selected=CommonData.nextRandomInt(rooms.size());
			Logger.log("chosen room number"+selected);
			Room tmproom=rooms.get(selected);
			changeRoomTile(tmproom,aLevel, MapTile.TileType.Light);
		}
		
		//create enemies
		int enemies=(data.getLevelNumber()/3) + ((rooms.size() / 2 )+ ( rooms.size() / (CommonData.nextRandomInt(rooms.size()+1)+1)) );
		// The count above is levelNumber/3 plus half the room count plus the room count divided by
		// a random divisor of at least 1, all in integer division. For example, level 6 with 10
		// rooms and a draw of 4 gives 2 + 5 + 10/5 = 9.
		Logger.log("Adding enemies: "+enemies);
		// tries is shared by all enemies and never reset, so six failed placements in total stop
		// the loop, even if they came from different enemies.
		int tries=0;
		for (int i=0;i<enemies;i++){
			int selected=CommonData.nextRandomInt(rooms.size());
			Room tmproom=rooms.get(selected);
			MapTile.TileType tiletype=MapTile.TileType.Monster;
			int[] ret=changeRoomTile(tmproom,aLevel, tiletype);
			Logger.log("ret[0]"+ret[0]);
			if (ret[0]<0) 
				{
				Logger.log("Could not create enemy room x:"+tmproom.x+" y: "+tmproom.y+" w:"+tmproom.w+" h:"+tmproom.h);
				i--; //retry this enemy
				tries++;
				if (tries>5) break; //could not find any more spots to put enemies bail
				}
			}
	//remove wall tiles that have no touching tiles
		for (int j=1;j<width-1;j++)
		{
			for (int i=1;i<width-1;i++){
				// A Wall stays only if one of its four neighbours is neither Wall nor Empty;
				// otherwise it becomes Empty. Empty and Wall are treated alike, so tiles changed
				// earlier in the scan don't alter later checks. The scan runs last, so corridors,
				// lights and monsters count as open neighbours, and it covers indices 1 to width-2
				// in both directions.
				boolean found=false;
				MapTile tmpTile=aLevel.get(j).get(i);
				if (tmpTile.getType()==MapTile.TileType.Wall)
				{
					if((aLevel.get(j-1).get(i).getType() != MapTile.TileType.Wall)&&(aLevel.get(j-1).get(i).getType() != MapTile.TileType.Empty)) found=true;
					else if ((aLevel.get(j+1).get(i).getType() != MapTile.TileType.Wall)&&(aLevel.get(j+1).get(i).getType()  != MapTile.TileType.Empty))  found=true;
					else if ((aLevel.get(j).get(i-1).getType()  != MapTile.TileType.Wall)&&(aLevel.get(j).get(i-1).getType()  != MapTile.TileType.Empty))  found=true;
					else if ((aLevel.get(j).get(i+1).getType() != MapTile.TileType.Wall)&&(aLevel.get(j).get(i+1).getType() != MapTile.TileType.Empty))  found=true;
					if (!found) aLevel.get(j).get(i).setType(MapTile.TileType.Empty);
				}
			}
			
		}
		
		} else aLevel=null;

		return aLevel;//end method
		
	} //end random level
	
	/**
	 * Starts at a point from Room.selectPointInRoom and scans rightwards along each row down to
	 * the room's bottom edge. Every row starts at that point's column, so tiles left of it are
	 * never tried: with room.x 2, w 4 and a start column 4, only columns 4 and 5 are checked. The
	 * first Floor tile gets newtype and [column,row] is returned, otherwise [-999,-999]. Only
	 * Floor qualifies, so a tile already made a Light or Monster is never picked again.
	 */
	public static int[] changeRoomTile(Room room, ArrayList<ArrayList<MapTile>> aLevel, MapTile.TileType newtype){
		int[] output=new int[2];
		//look for a point in the room
		int[] ret=Room.selectPointInRoom(room);
		int x=ret[0];
		int y=ret[1];
		Logger.log("changeRoomTile selected point x: "+x+" y: "+y);
		//look for a tile
		boolean set=false;
		for (int j=y;j<room.y+room.h;j++){
			ArrayList<MapTile> row=aLevel.get(j);
			for (int i=x;i<room.x+room.w;i++){
				Logger.log("changeRoomTile Trying to swap newtile "+newtype+" old tile is:"+row.get(i).getType());
				if (row.get(i).getType() == MapTile.TileType.Floor)
					{
						//found it
						Logger.log("changeRoomTile Trying selected");
						row.get(i).setType(newtype);
						output[0]=i;
						output[1]=j;
						return output; //Bail early
						
					}//if
				
			}//for i
			
		}//for j
		
		if (set==false)
			{
			output[0]=-999;
			output[1]=-999;
			Logger.log("changeRoomTile failed to find suitable spot");
			}
		 return output;
		
		
	}//changeRoom
	
	/**
	 * Changes a wall tile 
	 * if the room has a width or height larger than 1 then it 
	 * selects a random point
	 * it returns the coordinates of the place where it made the 
	 * change. 
	 * @param room
	 * @param aLevel
	 * @param newtype
	 * @return [x,y], or [-99,-99] if no wall tile was found
	 */
	public static int[] changeWallTile(Room room, ArrayList<ArrayList<MapTile>> aLevel, MapTile.TileType newtype)
	{
		int[] retvalue=new int[2];
		
		//lookup x and y
		int x=room.x;
		int y=room.y;
		//if they're larger than 1 get a random point
		if (room.w > 1){
			x=room.x+CommonData.nextRandomInt(room.w-1);
		}
		if (room.h > 1){
			y=room.y+CommonData.nextRandomInt(room.h-1);
		}
		
		//Scroll from x,y to the left until we find a wall tile in that row
		ArrayList<MapTile> row=aLevel.get(y);
		boolean found=false;
		while (found==false)
		{
		if (row.get(x).getType() == MapTile.TileType.Wall){
			found=true;
			aLevel.get(y).get(x).setType(newtype);
			retvalue[0]=x;
			retvalue[1]=y;
		} //if
		else
			{ //not a wall, try moving over
				// The scan moves one column left per step and may check room.x-1, just outside the
				// room, but stops before column 0. With room.x 5 it tries down to column 4 and
				// gives up when x reaches 3.
				x--;
				if ((x >= (room.x-1)) && (x>0))
				{
					//keep looking
				}
				else
					{
					retvalue[0]=-99;
					retvalue[1]=-99;
					Logger.log("changeWallTile failed to find suitable spot!");
					break;
					}
			}
		
			
		}//while
		
		return retvalue;
	}//method
	
	/** *********************************
	 * Create A special Room
	 * @param rooms
	 * @param aLevel
	 * @param width
	 * @param height
	 * @param level
	 * @param levelType
	 * @return false if the room could not be placed
	 * ********************************* */
	public static boolean createSpecialRoom(ArrayList<Room> rooms, ArrayList<ArrayList<MapTile>> aLevel, int width, int height, int level, int levelType)
			{
		// The room's size comes from the factory and stays fixed; only x and y are redrawn on each
		// try, and the same object is listed and carved once it is placed.
		Room room=Room.createRandomSpecialRoom(level,levelType);
		Logger.log("createSpecialRoom: Creating special room start");
		boolean found=true;
		int tries=0;
		while (found){
			//1 more so to avoid grid lines
			int x=CommonData.nextRandomInt(width-2)+1;
			int y=CommonData.nextRandomInt(height-2)+1;
			room.x=x;
			room.y=y;

			//anti grid line count
			if ((( room.x+room.w)<=(width-2)) && (( room.y+room.h)<=(height-2)))
			{
				// A position is accepted only if the room ends at or before width-2 and height-2,
				// which keeps a wall margin from the grid edge, and checkExisting finds no
				// collision with any listed room.
				found=checkExisting(room,rooms);
				
			}
			else found=true;

			if (found==false){
				rooms.add(room);
				Room.setRoom(x,y,aLevel,room);
				break;
			}
			tries++;
			// tries counts failures, so the room gets 21 placement attempts before false is
			// returned; on failure the list and grid are left unchanged.
			if (tries>20) {
				return false;
			}
			Logger.log("createSpecialRoom : failed, x:"+room.x+" y:"+room.y+" w:"+room.w+" h:"+room.h);
			
		}
		return true;
			}
	
	public static boolean createRooms(ArrayList<Room> rooms, ArrayList<ArrayList<MapTile>> aLevel, int howmanyrooms, int width, int height)
	{
		// A howmanyrooms of zero or less places nothing and returns true.
		for (int i=0;i<howmanyrooms;i++){
		//create rooms
			Room room=new Room();
		boolean found=true;
		int creationTries=0;
		while (found){
		//1 more so to avoid grid lines
		room.x=CommonData.nextRandomInt(width-2)+1;
		room.y=CommonData.nextRandomInt(height-2)+1;
		room.w=CommonData.nextRandomInt(6)+1;
		room.h=CommonData.nextRandomInt(6)+1;
		//check for room collisions or room is outside bounds
		if ((( room.x+room.w)<=(width-2)) && (( room.y+room.h)<=(height-2)))
		{
			found=checkExisting(room,rooms);
			
		}
		else found=true;
		if (found==false){
			rooms.add(room);
			break;
		}
		creationTries++;
		// Past 20 tries, false is returned only when more than two rooms are already listed; with
		// two or fewer, the loop keeps drawing until a spot is found.
		if (creationTries >20)
			{
			if (rooms.size()>2)  return false;
			}
		} //found
		//room creation
		if (found==false){
			Logger.log("Creating room: x:"+room.x+" y: "+room.y+" w: "+room.w+" h: "+room.h);
			// Normal rooms are carved here rather than through Room.setRoom: every Wall tile in
			// the rectangle becomes Floor, and tiles of other types keep their type.
			for (int a=room.y; a< (room.y+room.h);a++){
				ArrayList<MapTile> row=aLevel.get(a);
				for (int b=room.x; b< (room.x+room.w);b++){
					if( row.get(b).getType() == MapTile.TileType.Wall )row.get(b).setType(MapTile.TileType.Floor);
			}//b
		} //a
		}
	}//i for rooms
	
		Logger.log("created: "+rooms.size()+" rooms");
	return true;
}//create rooms
	

	/**
	 * Links each room to the next in list order with an L-shaped corridor, so the whole list
	 * becomes one chain; a list of fewer than two rooms gets no corridors.
	 */
	public static void connectRooms(ArrayList<Room> rooms, ArrayList<ArrayList<MapTile>> aLevel){
		
		for (int i=0;i<rooms.size()-1;i++){
			Room room=rooms.get(i);
			//select a point for it
			int[] ret=Room.selectPointInRoom(room);
			int x=ret[0];
			int y=ret[1];
			
			Room room2=rooms.get(i+1);
			//select a point for it
			 ret=Room.selectPointInRoom(room2);
			 int x2=ret[0];
			 int y2=ret[1];
			Logger.log("Connecting room: x:"+x+" y: "+y+ " to: x2: "+x2+" y2: "+y2);
			
			// start and end hold the smaller and larger coordinate. The swapped flags record which
			// point each came from, so the vertical run still uses x, the first point's column,
			// and the horizontal run uses y2, the second point's row.
			boolean xswapped=false;
			boolean yswapped=false;
			int startX=x;
			int endX=x2;
			if (x2<x)
				{
				xswapped=true;
				startX=x2;
				endX=x;
				}
			int startY=y;
			int endY=y2;
			if (y2<y)
				{
				yswapped=true;
				startY=y2;
				endY=y;
				}
			
			// For example, points (3,10) and (8,4) open column 3 over rows 4 to 10, then row 4
			// over columns 3 to 8, and the two runs meet at (3,4).
			Logger.log("startx:"+startX+" startY: "+startY+ " to: endX: "+endX+" endY: "+endY);
			
			//vertical corridor in the column of the first point
			for (int a=startY;a<=endY;a++){
				ArrayList<MapTile> row=aLevel.get(a);
				if (xswapped)
				{
					// Only Wall and SquareObstacle tiles are opened, so room floors, stairs and
					// other special tiles along the path keep their type.
					if ((row.get(endX).getType() == MapTile.TileType.Wall) || (row.get(endX).getType() == MapTile.TileType.SquareObstacle ) ) row.get(endX).setType(MapTile.TileType.Floor);
				}
				else if ((row.get(startX).getType() == MapTile.TileType.Wall) || (row.get(startX).getType() == MapTile.TileType.SquareObstacle ) ) row.get(startX).setType(MapTile.TileType.Floor);
						
				
			}
			//horizontal corridor in the row of the second point
			for (int b=startX;b<=endX;b++){
				ArrayList<MapTile> row=aLevel.get(endY);
				if (yswapped) row=aLevel.get(startY);
				if ( (row.get(b).getType() == MapTile.TileType.Wall) || (row.get(b).getType() == MapTile.TileType.SquareObstacle) ) row.get(b).setType(MapTile.TileType.Floor);
			}
			
		}//for rooms
	}//ConnectRooms

	
	/**
	 * Returns true as soon as the room collides with any listed room, and false for an empty list.
	 */
	public static boolean checkExisting(Room room,ArrayList<Room> rooms) {
		//for each room in array 
		boolean found=false;
		for (int j=0;j<rooms.size();j++){
			Room existing=rooms.get(j);
			found=checkRoom(room,existing);
			if (found){
				found=true;
				break;
			}
			else found=false;

		}//for j
		
		return found;
		
	}//checkExisting
	
	
	/**
	 * Checks for collision with 2 rooms
	 * return true if it collides false otherwise
	 * @param r1
	 * @param r2
	 * @return
	 */
	public static boolean checkRoom(Room r1, Room r2){
		// Edges that merely touch count as a collision, so rooms keep at least one wall tile
		// between them. With r1 at x 2 and w 3, covering columns 2 to 4, an r2 at x 5 collides
		// while an r2 at x 6 does not, which leaves column 5 as wall.
		return !(r1.x + r1.w < r2.x || r1.y + r1.h < r2.y || r1.x > r2.x + r2.w
	      || r1.y > r2.y + r2.h);
	}
	
	/**
	 * One-dimensional overlap test of [x, x+w] against [x2, x2+w2] with inclusive ends. Equal
	 * starts or equal ends count as overlap; otherwise the later interval must begin no further
	 * than the earlier one's end. For example, x 5, w 2 against x2 2, w2 3 overlaps because 5 <=
	 * 5.
	 */
	public static boolean checkValues(int x, int w, int x2, int w2){
		boolean retval=false;
		if ((x==x2)||((x+w)==(x2+w2))) retval =true;
		else
			{
			if (x>x2) {
				if (x<=(x2+w2)) retval=true; 
			}else{
				if ((x+w)>=x2) retval = true;
			}
			}
		
		return retval;
	}
	
	/**************************************************************/
	
	public static void setDungeonTextureSet(GameLevel gameLevel,int levelType) {
		
		// Maps levelType 0 to 9 onto a texture set; any other value falls back to sepia.
		switch (levelType) {
		case 0:
			setForrajeTextures(gameLevel);
			break;
		case 1:
			setDarkBlocksTextures(gameLevel);
			break;
		case 2:
			setSepiaTextures(gameLevel);
			break;
		case 3:
			setLavaTextures(gameLevel);
			break;
		case 4:
			setCheckersTextures(gameLevel);
			break;
		case 5:
			
			setRockTextures(gameLevel);
			break;
		case 6:
			setMetalNetTextures(gameLevel);
			break;
		case 7:
			setIrregularBlocksTextures(gameLevel);
			break;
		case 8:
			setBrownBricksTextures(gameLevel);
			break;
		case 9:
			setWhiteBlocksTextures(gameLevel);
			break;
		
		default:
			setSepiaTextures(gameLevel);
			break;
		}
	}

	/**************************************************************/
	
	public static void setStonesTextures(GameLevel gameLevel) {
		
		// Every texture setter adds the same five roles: wall, ceiling, floor, downstairs and
		// square obstacle. Several setters reuse one image for more than one role.
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.stones_wall, "stones_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.stones_wall, "stones_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.stones_floor, "stones_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.stones_door, "stones_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.cave_wall, "cave_wall"));
		
		
	}
	public static void setRoughStoneTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.roughstone, "roughstone"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.roughstone, "roughstone"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.sand, "sand"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.checkers_door, "checkers_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.sepia_wall, "sepia_wall"));
		
		
	}
	
	public static void setBrownBricksTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.brownbricks_wall, "brownbricks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.brownbricks_wall, "brownbricks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.brownbricks_floor, "brownbricks_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.brownbricks_door, "brownbricks_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.brownbricks_wall, "brownbricks_wall"));
		
		
	}
	public static void setIrregularBlocksTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.irregularblocks_wall, "irregularblocks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.irregularblocks_floor, "irregularblocks_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.irregularblocks_floor, "irregularblocks_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.irregularblocks_door, "irregularblocks_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.irregularblocks_floor, "irregularblocks_floor"));
		
		
	}

	
	public static void setCaveTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.cave_wall, "cave_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.cave_wall, "cave_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.cave_wall, "cave_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.cave_door, "cave_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.cave_wall, "wooden_wall"));
		
		
	}
	public static void setMetalNetTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.metalnet_wall, "metalnet_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.metalnet_wall, "metalnet_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.metalnet_floor, "metalnet_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.metalnet_door, "metalnet_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.metalnet_wall, "metalnet_wall"));
		
		
	}
	
	public static void setDarkBlocksTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.darkblocks_wall, "darkblocks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.darkblocks_wall, "darkblocks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.darkblocks_floor, "darkblocks_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.darkblocks_wall, "darkblocks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.lava_door, "lava_door"));
		
	}
	
	
	public static void setForrajeTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.forraje, "forraje"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.forraje, "forraje"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.forraje_floor, "forraje_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.forraje, "forraje"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.sepia_door, "sepia_door"));
		// This is the only setter that also changes lighting; the maze branch of createLevel
		// overwrites both values afterwards.
		gameLevel.setAmbientLight(255, 255, 255);
		gameLevel.setLevelLights(250, 250, 90);

		
	}

	public static void setRockTextures(GameLevel gameLevel) {
		
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.rock_wall, "rock_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.rock_floor, "rock_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.rock_wall, "rock_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.rock_door, "rock_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.rock_wall, "rock_wall"));
		
	}
	
	public static void setSepiaTextures(GameLevel gameLevel) {
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.sepia_wall, "sepia_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.sepia_wall, "sepia_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.sepia_floor, "sepia_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.sepia_door, "sepia_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.sepia_wall, "sepia_wall"));
		
	}
	
	public static void setLavaTextures(GameLevel gameLevel) {
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.lava_wall, "lava_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.lava_cieling, "lava_cieling"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.forraje_floor, "forraje_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.lava_door, "lava_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.lava_wall, "lava_wall"));
		
		
	}
	
	public static void setCheckersTextures(GameLevel gameLevel) {
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.checkers_wall, "checkers_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.checkers_wall, "checkers_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.checkers_floor, "checkers_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.checkers_door, "checkers_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.checkers_wall, "checkers_wall"));
		
		
	}
	
	public static void setWhiteBlocksTextures(GameLevel gameLevel) {
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.whiteblocks_wall, "whiteblocks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.whiteblocks_wall, "whiteblocks_wall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.whiteblocks_floor, "whiteblocks_floor"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.whiteblocks_door, "whiteblocks_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.whiteblocks_wall, "whiteblocks_wall"));
		
		
	}
	public static void setPaddedWallTextures(GameLevel gameLevel) {
		// Wall, ceiling, floor and obstacle all share one image here; only the downstairs texture
		// differs.
		gameLevel.addResource(new TextureResource( ResourceType.WallTexture, R.raw.paddedwall, "paddedwall"));
		gameLevel.addResource(new TextureResource( ResourceType.CeilingTexture, R.raw.paddedwall, "paddedwall"));
		gameLevel.addResource(new TextureResource( ResourceType.FloorTexture, R.raw.paddedwall, "paddedwall"));
		gameLevel.addResource(new TextureResource( ResourceType.DownstairsTexture, R.raw.paddedwall_door, "paddedwall_door"));
		gameLevel.addResource(new TextureResource( ResourceType.SquareObstacleTexture, R.raw.paddedwall, "paddedwall"));
		
		
	}

}
