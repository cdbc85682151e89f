/*
 * Holds the dungeon game's runtime state and turns level grids into a jPCT 3D world. The public
 * createLevel picks or generates a level according to the progression (new game, next, previous or
 * loaded save). The private createLevel then walks the tile grid, adding wall, floor, ceiling,
 * stair, obstacle, light and enemy objects and placing the player. Afterwards movePlayer,
 * turnPlayer, updateEnemies and checkFight act on the shared character, current level, enemy list
 * and look direction, and updateVisibleMapTiles marks tiles around and ahead of the player.
 * cleanup releases the static template cubes, loaded resources and the world before a level is
 * discarded.
 */
package com.calvalio.themonsteronefree;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.calvalio.resource.GameResource;
import com.calvalio.resource.GameResourceHandler;
import com.calvalio.resource.SoundResource;
import com.calvalio.resource.TextureResource;
import com.calvalio.themonsteronefree.actors.Character;
import com.calvalio.themonsteronefree.actors.Enemy;
import com.calvalio.themonsteronefree.actors.GameActorListener;
import com.calvalio.themonsteronefree.map.EnemyCreationFactory;
import com.calvalio.themonsteronefree.map.GameLevel;
import com.calvalio.themonsteronefree.map.GameLevelCreationFactory;
import com.calvalio.themonsteronefree.map.MapTile;

import java.util.ArrayList;

public class GameData 
{
	/**
	 * Tag for android.util.Log calls; the jPCT Logger is used for the other messages.
	 */
	private static final String TAG = "GameData";
	/**
	 * Template cubes shared by all instances. The first wall, floor or ceiling built uses the
	 * template itself, and later ones are clones of it. cleanup sets them back to null, so the
	 * next level starts with a fresh template.
	 */
	private static Object3D wallCube = null;
    private static Object3D floorCube = null;
    private static Object3D ceilCube = null;
    
    private Context mContext;
    private World mWorld;
    
    /**
     * Every level visited or generated in this game. It is searched by level number when moving
     * between levels and is passed to the save handler.
     */
    private ArrayList<GameLevel> mLevels = new ArrayList<GameLevel>();
    
    /**
     * This class only ever sets it to false: in the constructor, in updateEnemies and in
     * checkFight.
     */
    public boolean fightMode = false;
    /**
     * False while createLevel rebuilds the world, and true once the camera, fog and clipping are
     * set up.
     */
    public boolean worldBuilt = false;
    /**
     * This class only ever assigns null here: on enemy removal, in cleanup and in checkFight.
     */
    public Object3D currentEnemy = null;
    public Character mCharacter = null;    
    /**
     * Carries the current level number and player level into GameLevelCreationFactory.createLevel
     * and into the save state.
     */
    public GameLevelCreationFactory.LevelCreationHelper mLevelData;

    /**
     * The level whose grid drives tile lookups, visibility, enemy updates and fight checks. It is
     * null until a level is loaded or created.
     */
    private GameLevel mCurrentLevel = null;    
    public GameResourceHandler mResourceHandler = null;
    
    public GameActorListener mEnemyListener = null;
    /**
     * Scene objects of live enemies. Each carries its Enemy logic as the jPCT user object set in
     * createEnemy. createLevel replaces this list with a new one.
     */
    public ArrayList<Object3D> mEnemies = null;
    /**
     * Copied from the camera direction in createLevel and rotated in quarter turns by turnPlayer.
     * Only its y and z components are read, to choose which way visibility extends.
     */
    public SimpleVector mLookDirection = new SimpleVector();
    

    /**
     * Creates empty enemy and level lists, a resource handler bound to the context and a fresh
     * level-number helper. No world exists until createLevel runs.
     */
    public GameData(Context context)
    {
        mContext = context;
        fightMode = false;
        mEnemies = new ArrayList<Object3D>();
        mLevels = new ArrayList<GameLevel>();
        mResourceHandler = new GameResourceHandler(context);
        mLevelData = new GameLevelCreationFactory.LevelCreationHelper();
    }
    

    /**
     * Makes the given list the level set and picks the entry with the lowest level number as
     * current, copying its number into mLevelData. For numbers 3, 1, 2 the loop settles on index
     * 1. An empty list leaves every field unchanged. The list object itself is kept, so levels
     * that createLevel appends later go into the caller's list.
     */
    public void loadEditorLevel(ArrayList<GameLevel> levels) 
    {
    	if (levels.size() > 0) 
    	{
    		// Empties the previously held list before the reference is replaced.
    		mLevels.clear();
    		int index = 0;
    		int smallest = levels.get(0).getLevelNumber();
    		
    		for (int i=1; i<levels.size(); i++) 
    		{
    			if (levels.get(i).getLevelNumber() < smallest) 
    			{
    				smallest = levels.get(i).getLevelNumber();
    				index = i;
    			}    			
    		}
    		
    		mLevels = levels;     		    	    		
    		mCurrentLevel = levels.get(index); 			
    		mLevelData.setLevelNumber(mCurrentLevel.getLevelNumber());
    		Logger.log("loadEditorLevel:" + mLevelData.getLevelNumber() + " index: " + index, 1);    		
    	}
    }
    
    /**
     * Restores the level number, player and level list from the saved game and returns true. When
     * loadSave fails nothing changes and false is returned. The handler's save is cleared once it
     * has been read.
     */
    public boolean loadGame() 
    {
    	boolean loaded = false;
    	
        if (SaveGameHandler.getInstance().loadSave())
        {
            mLevelData.setLevelNumber( SaveGameHandler.getInstance().getSave().getCurrentLevelNbr());
            mCharacter = SaveGameHandler.getInstance().getSave().getPlayer();
            mLevels = SaveGameHandler.getInstance().getSave().getLevels();            
            
            SaveGameHandler.getInstance().clearSave();
            
            // re-initialize player from loaded game
            mCharacter.initialize();
    		loaded = true;
    		
    		Logger.log("Loaded game successfully GameData");
    		Logger.log("player is " + mCharacter);
    		Logger.log("levels size is :" + mLevels.size());
    		Logger.log("current level is :" + mLevelData.getLevelNumber());
        }
        
        return loaded;
    }
    
    /**
     * Reads only the level list from the save and clears the save afterwards. Returns null when no
     * save loads.
     */
    public ArrayList<GameLevel> loadLevels() 
    {
    	ArrayList<GameLevel> levels = null;
    	
    	if (SaveGameHandler.getInstance().loadSave())
        {
        	levels = SaveGameHandler.getInstance().getSave().getLevels();            
            SaveGameHandler.getInstance().clearSave();
        }
    	
    	return levels;
    }
     

    /**
     * Releases what a built level holds: it nulls the template cubes, unloads resources through
     * the frame buffer, empties the enemy list and disposes the world. A null mWorld is checked
     * for, so this also runs before any world has been built.
     */
    public void cleanup(FrameBuffer fb)
    {
    	wallCube = null;
        ceilCube = null;
        floorCube = null;

        Log.i(TAG, "cleanup()");
    	// Resources are unloaded only when a frame buffer is given; with a null fb they stay
    	// loaded in the handler.
    	if (fb != null)
    	{                       	
           	Logger.log("Unloading resources");
           	mResourceHandler.unloadResources(fb);                	
    	}
    	mEnemies.clear();
        
    	if (mWorld != null) {
    		mWorld.dispose();
    	}
    	mWorld = null;
    	
        currentEnemy = null;
    }

   
    public void setEnemyListener(GameActorListener enemyListener)
    {
        mEnemyListener = enemyListener;
    }
    

    /**
     * Starts a new player at 100 health and makes it the shared character used by movement, fights
     * and level building.
     */
    public Character createCharacter()
    {
        mCharacter = new Character();
        mCharacter.setHealth(100);
        return mCharacter;
    }

     
    public GameLevel getCurrentMap() 
    {
    	return mCurrentLevel;
    }
     
    /**
     * Returns the tile at a grid point, with x as column and y as row, or null when the point lies
     * outside the current level. The width check uses row 0, so every row is taken to be as long
     * as the first. Coordinates are truncated: (2.7, 1.2) gives row 1, column 2, and the tile
     * records that position through setPos.
     */
    public MapTile getTile(PointF point) 
    {
    	ArrayList<ArrayList<MapTile>> lvl = getCurrentMap().getLevel();
    	MapTile tile;
    	
    	if (point.y < 0 || point.y >= lvl.size()
    			|| point.x < 0 || point.x >= lvl.get(0).size() ) 
    	{    		        		        		        		        		
    		tile = null;
    	}
   		else 
    	{
   			tile = lvl.get((int)point.y).get((int)point.x);
    		tile.setPos((int)point.x, (int)point.y);
    	}
    	
    	return tile;
    }

     
    public void loadBasicGameResources() 
    {
    	mResourceHandler.loadResource(new SoundResource(GameResource.ResourceType.PlayerMoveSound, R.raw.walk, "walk"));    	        	
    	mResourceHandler.loadResource(new TextureResource(GameResource.ResourceType.SwipeLineTexture, R.raw.white, "white"));    	        	
    }
    

    /**
     * Moves the player by the offset (x, y) from the truncated current position. For a player at
     * (4, 6) and offset (0, -1) the target is (4, 5). The move happens only if that tile exists
     * and isBlocked(false) is false, and visibility is then refreshed. Returns whether the player
     * moved.
     */
    public boolean movePlayer(int x, int y, GameEventListener listener) 
    { 
		boolean moved = false;
						
		int currentPlayerX = (int)mCharacter.getPosition().x;
		int currentPlayerY = (int)mCharacter.getPosition().y;
		
		int newPlayerX = currentPlayerX + x;
		int newPlayerY = currentPlayerY + y;
		
		MapTile tile = getTile(new PointF(newPlayerX, newPlayerY));
		if(tile == null)
		{
			Logger.log("Tile is NULL!", 1);
		}
		else if(!tile.isBlocked(false))
		{
			mCharacter.setPosition(newPlayerX, newPlayerY);
			moved = true; 
			updateVisibleMapTiles();
		}
		
    	return moved;
    }

    /**
     * Rotates the look direction a quarter turn about the X axis, +π/2 for right and -π/2 for
     * left. It then refreshes visibility so the newly faced tiles are marked.
     */
    public void turnPlayer(boolean right)
    {        
        if(right)
            mLookDirection.rotateX((float)(Math.PI/2));
        else
            mLookDirection.rotateX((float)(-Math.PI/2));

        updateVisibleMapTiles();
    }
    
    /**
     * Marks entries of the current level's visible-tile grid with 1. It first marks the 3×3 block
     * around the player, clamped to the grid, then up to three tiles ahead along the look
     * direction. Nothing here resets an entry, so the marks build up as the player explores. It
     * does nothing until both a level and a character exist, or while the grid is empty.
     */
    public void updateVisibleMapTiles()
    {

        if(mCurrentLevel != null && mCharacter != null)
        {
            // get the character position
            int x = (int)mCharacter.getPosition().x;
            int y = (int)mCharacter.getPosition().y;       	
            ArrayList<ArrayList<Integer>> visibleTiles = mCurrentLevel.getVisibleTiles();

            if(visibleTiles.size() > 0)
            {
                // For a player at (0, 5), startX of -1 is clamped to 0, so the block spans columns
                // 0 to 1 and rows 4 to 6.
                int startX = x - 1;
                int startY = y - 1;
                int endX = x + 1;
                int endY = y + 1;

                // limit to fit inside the array
                if(startX < 0)
                    startX = 0;
                if(startY < 0)
                    startY = 0;

                if(endY >= visibleTiles.size())
                    endY = visibleTiles.size()-1;

                if(endX >= visibleTiles.get(0).size())
                    endX = visibleTiles.get(0).size()-1;

                // set the default
                for(int sy=startY; sy<=endY; ++sy)
                {
                    for(int sx=startX; sx<=endX; ++sx)
                    {
                        visibleTiles.get(sy).set(sx, 1);
                    }
                }

                // Restarts from the player's own tile and stretches the range only on the side the
                // look direction points to.
                startX = x;
                startY = y;
                endX = x;
                endY = y;

                // extend three tiles along the look direction
                int xincrement = ((int)mLookDirection.z)*3;
                int yincrement = ((int)mLookDirection.y)*-3;

                if(xincrement < 0)
                    startX += xincrement;
                if(xincrement > 0)
                    endX += xincrement;

                if(yincrement < 0)
                    startY += yincrement;
                if(yincrement > 0)
                    endY += yincrement;

                for(int sy=startY; sy<=endY; ++sy)
                {
                    // Walks the columns outward from the player. When looking toward lower x it
                    // counts down from endX, the player's column. The break at the first wall
                    // therefore stops the walk beyond it, while the wall itself is still marked.
                    for(int k=0; k<=endX-startX; ++k)
                    {
                        int sx = xincrement < 0 ? endX - k : startX + k;
                        MapTile tile = getTile(new PointF(sx, sy));
                        // Points past the level edge give null from getTile and are skipped.
                        if(tile != null)
                        {
                            visibleTiles.get(sy).set(sx, 1);
                            if(tile.getType()==MapTile.TileType.Wall)
                                break;
                        }
                    }
                }

            }
        }
    }


    /**
     * Advances each enemy's state machine once against the current level. Remove takes the enemy
     * out of the list, hides it and frees its map tile. DoMove starts a move toward the character,
     * and Moving continues one.
     */
    public void updateEnemies()
    {
        for(int i=0; i<mEnemies.size(); i++)
        {
            Object3D eobject = mEnemies.get(i);
            Enemy enemy = (Enemy)eobject.getUserObject();
            Enemy.EnemyState state = enemy.updateEnemyState(mCurrentLevel);
            if(state == Enemy.EnemyState.Remove)
            {
                fightMode = false;

                // Removal by the scene object shifts later elements down, which is why the index
                // steps back below.
                mEnemies.remove(enemy.obj3d);
                enemy.obj3d.setVisibility(false);
                ArrayList<ArrayList<MapTile>> lvl = mCurrentLevel.getLevel();
                // The tile at the enemy's previous position is turned back into Floor, so the grid
                // no longer reports an enemy there.
                lvl.get((int)enemy.getPrevPosition().y).get((int)enemy.getPrevPosition().x).setType(MapTile.TileType.Floor);
                currentEnemy = null;
                // The next enemy has moved into this index.
                i--;
            }

            if(state == Enemy.EnemyState.DoMove)
            {
                enemy.startMove(mCurrentLevel, mCharacter);
            }
            else if(state == Enemy.EnemyState.Moving)
            {
                enemy.move(mCurrentLevel, mCharacter);
            }
        }
    }

     
    /**
     * Handles an encounter when the player's tile holds an enemy. It looks for an enemy standing
     * on that tile, or a moving one whose previous position is that tile. On a match it sets
     * health to 0, tints the world red, calls vibrate(1000) and shows the encounter text. Always
     * returns false and leaves fightMode false; currentEnemy is cleared whenever the player's tile
     * is inspected. Synchronized with getWorld.
     */
    public synchronized boolean checkFight() 
    {    	
    	ArrayList<ArrayList<MapTile>> lvl = mCurrentLevel.getLevel();
    	if (lvl.size() > 0) {
	    	PointF player = mCharacter.getPosition();
	    	
	    	// check if player is out of bounds
	    	if (player.x < 0 || player.y < 0 || player.y > lvl.size() || player.x > lvl.get(0).size() ) {
	    		// do nothing 
	    	} 
	    	else  {
	    		MapTile tile = lvl.get((int)player.y).get((int)player.x);
	    		if(tile.isEnemy())
                {
                    boolean found = false;
                    boolean foundMoving = false;
                    for (int i=0; i<mEnemies.size(); i++)
                    {
                        Object3D eobject = mEnemies.get(i);
                        Enemy enemy = (Enemy)eobject.getUserObject();

                        PointF p = enemy.getPosition();
                        float ex = p.x;
                        float ey = p.y;

                        float pex = enemy.getPrevPosition().x;
                        float pey = enemy.getPrevPosition().y;

                        // Enemy positions are truncated before comparing, so an enemy at (3.6,
                        // 2.0) matches a player at (3, 2).
                        if (((int)ex) == player.x && ((int)ey) == player.y)
                        {
                            found = true;
                            foundMoving = false;
                        }
                        else if(enemy.getState() == Enemy.EnemyState.Moving && ( ((int)pex) == player.x && ((int)pey) == player.y) ) // If enemy is moving also check its previous location
                        {
                            found = true;
                            foundMoving = true;
                        }

                        if(found)
                        {
                            // encounter enemy
                            mCharacter.setHealth(0);
                            mWorld.setAmbientLight(255,0,0);

                            GameTextHandler.getInstance().vibrate(1000);
                            GameTextHandler.getInstance().putText("You have encountered " + enemy.getName());
                            break;
                        }
                    }
                    fightMode = false;
                    if (!fightMode)
                        currentEnemy = null;
                    return false;
	    		}
	    		else
	    		{
	    			currentEnemy = null;
	    		}
	    	}
    	}
    	
    	return false;
    }
         
    
    /**
     * Builds the 3D world for the level chosen by progression and returns it. The old world is
     * disposed, and the character is parked at (-1, -1) until level building places it. The level
     * is then found or generated, its resources preloaded and its geometry built. Finally camera,
     * fog and clipping are set and music starts. The world is marked built only after all of this,
     * and visibility is refreshed from the new look direction.
     */
    public World createLevel(DungeonActivity.LoadLevelTask task, CommonData.GameProgression progression, int newGameLevel) 
    {
        Log.i(TAG, "createLevel()");

    	if(mWorld != null)
    		mWorld.dispose();
        mWorld = new World();
    	
    	mCharacter.setPosition(-1, -1);
        mCharacter.setPrevPosition(-1, -1);
        worldBuilt = false;
        
        boolean oldLevel = false;

        // Generation difficulty is the character level times 1.5, truncated: level 3 gives 4 and
        // level 1 gives 1.
        mLevelData.setPlayerLevel((int)(mCharacter.getLevel() * 1.5));
        
        switch(progression)
        {
            case NextLevel:
            {
                // The number is advanced before saving, so the save records the level being
                // entered together with the current levels and character.
                mLevelData.setLevelNumber(mLevelData.getLevelNumber() + 1);
                int currentLevelNumber = mLevelData.getLevelNumber();
                SaveGameHandler.getInstance().setSaveState(mLevels, mCharacter, mLevelData.getLevelNumber());

                // An already visited level with that number is reused with its state; otherwise a
                // new one is generated and appended.
                boolean found = false;
                for(int i=0; i<mLevels.size(); i++)
                {
                    if(mLevels.get(i).getLevelNumber() == currentLevelNumber)
                    {
                        mCurrentLevel = mLevels.get(i);
                        Logger.log("Level Found!:" + currentLevelNumber, 1);
                        found = true;
                        break;
                    }
                }

                if(!found)
                {
                    Logger.log("NextLevel:" + currentLevelNumber, 1);
                    mCurrentLevel = GameLevelCreationFactory.createLevel(mLevelData);
                    mLevels.add(mCurrentLevel);
                }
            }
            break;

            case PreviousLevel:
            {
                // The state is saved once with the number being left, and again below with the
                // number entered.
                SaveGameHandler.getInstance().setSaveState(mLevels, mCharacter, mLevelData.getLevelNumber());

                mLevelData.setLevelNumber(mLevelData.getLevelNumber() - 1);
                int currentLevelNumber = mLevelData.getLevelNumber();

                // The clamp to 0 affects the number used for the lookup below, not the value
                // stored in mLevelData.
                if(currentLevelNumber < 0)
                    currentLevelNumber = 0;

                boolean found = false;
                for(int i=0; i<mLevels.size(); i++)
                {
                    if(mLevels.get(i).getLevelNumber() == currentLevelNumber)
                    {
                        mCurrentLevel = mLevels.get(i);
                        Logger.log("Level Found!:" + currentLevelNumber, 1);
                        found = true;
                        break;
                    }
                }

                if(!found)
                {
                    Logger.log("NextLevel:" + currentLevelNumber, 1);
                    mCurrentLevel = GameLevelCreationFactory.createLevel(mLevelData);
                    mLevels.add(mCurrentLevel);
                }

                SaveGameHandler.getInstance().setSaveState(mLevels, mCharacter, mLevelData.getLevelNumber());

                // Marks a return to an earlier level. Because of it, the camera is turned around
                // later and the private createLevel may add enemies.
                oldLevel = true;
            }
            break;

            case LoadGame:
            {
                // Unlike the other cases, the list is indexed by position, so this expects the
                // level at index n to have number n. With three levels and number 5, a new level
                // is generated and appended.
                int currentLevelNumber = mLevelData.getLevelNumber();
                if(mLevels.size() > currentLevelNumber)
                {
                    mCurrentLevel = mLevels.get(currentLevelNumber);
                    Logger.log("Level Found!:" + currentLevelNumber, 1);
                }
                else
                {
                    Logger.log("NextLevel:" + currentLevelNumber, 1);
                    mCurrentLevel = GameLevelCreationFactory.createLevel(mLevelData);
                    mLevels.add(mCurrentLevel);
                }

            }
            break;

            // A new game discards all levels and starts from newGameLevel.
            case NewGame:
            default:
            {
                mLevelData.setLevelNumber(newGameLevel);
                mLevels.clear();
                Logger.log("default/new game:" + mLevelData.getLevelNumber(), 1);
                mCurrentLevel = GameLevelCreationFactory.createLevel(mLevelData);
                mLevels.add(mCurrentLevel);
            }
            break;
        }

    	// A level that holds only its text form, with an empty grid, is expanded into tiles before
    	// use.
    	if(mCurrentLevel.getLevel().size() == 0 && mCurrentLevel.getLevelString().length() > 0)
    		mCurrentLevel.generateLevelFromVariables();
    	
    	int[] rgb = mCurrentLevel.getAmbientLight();
		mWorld.setAmbientLight(rgb[0], rgb[1], rgb[2]);
                     	        
    	// A fresh list, so enemies of the previous world are no longer updated or checked in
    	// fights.
    	mEnemies = new ArrayList<Object3D>();
        
    	// send in list of all resources to preload
    	mResourceHandler.loadResources(mCurrentLevel.getResources());
                
        // Fills mWorld and places the character. If the task is cancelled it returns early with
        // the world disposed.
        createLevel(task,oldLevel);
               
        Camera cam = mWorld.getCamera(); 
        // Moves the camera from the origin to the player's tile, each grid step being
        // CommonData.boxSize world units. Column and row use the same world-axis mapping as
        // createWall and createFloor.
        cam.moveCamera(1, CommonData.boxSize * mCharacter.getPosition().x);
        cam.moveCamera(5, CommonData.boxSize * mCharacter.getPosition().y);        

        // Coming back to an earlier level, the camera turns π around Y to face the other way.
        if(oldLevel)
            cam.rotateY((float)Math.PI);
       
        // The look direction follows the camera, so visibility and turning start from where the
        // camera faces.
        mLookDirection.set(cam.getDirection());

        cam.setFOV(1.5f);
        cam.setYFOV(0.5f);
        
        cam.setEllipsoidMode(1);
        
        // Fog from 3 to 15 units and a far clipping plane at 18 limit how much of the dungeon is
        // drawn.
        mWorld.setFogging(World.FOGGING_ENABLED);
        mWorld.setFogParameters(3.0f, 15.0f, 0, 0, 0);
        mWorld.setClippingPlanes(0.02f, 18.0f);
        
        MemoryHelper.compact(); 

        // Set only now, after the world, camera and lights are complete.
        worldBuilt = true;
        updateVisibleMapTiles();

        // play music
        GameResource res = mResourceHandler.getSingleResource(GameResource.ResourceType.Music);
        // Music plays only when the level's resources include a Music entry.
        if (res != null)
        {
            Logger.log("calling playMusic");
            SoundHandler.getInstance().playMusic(res);
        }

        //mWorld can change, using getWorld() method is better!
    	return mWorld;
    }


    /**
     * Synchronized with checkFight, so the world reference is read under the same lock.
     */
    public synchronized World getWorld()
    {
        return mWorld;
    }





    /**
     * Walks the grid row by row, with j as row and i as column, adding objects to mWorld and
     * reporting progress per row through the task. Before each row and each tile it checks for
     * cancellation, and if cancelled it disposes the world and returns. Returning to a level with
     * fewer than six enemies turns some floor tiles into monsters. If no Player tile exists, the
     * player goes to the first open tile found searching from the last up staircase.
     */
    private void createLevel(DungeonActivity.LoadLevelTask task, boolean oldLevel) 
    {    	           	
    	ArrayList<ArrayList<MapTile>> lvl = mCurrentLevel.getLevel();
    	
    	task.prepare(lvl.size());
    	boolean playerSet = false;
    	
    	int stairsUpX = 0;
    	int stairsUpY = 0;
        int lastEnemyRow = 0;

        // count the enemies already on the level
        int enemyCount = 0;
        for(int j=0; j<lvl.size(); j++)
        {
            ArrayList<MapTile> row = lvl.get(j);
            for(int i=0; i<row.size(); i++)
            {
                MapTile tile = row.get(i);
                if(tile.isEnemy())
                    enemyCount++;
            }
        }

        // When returning to a previous level with few enemies left, add a random number of new ones
        int createEnemies = 0;
        // Spawns one more than nextRandomInt(6) enemies, and only on a return to an earlier level.
        if(oldLevel && enemyCount < 6 )
            createEnemies = CommonData.nextRandomInt(6)+1;

    	for(int j=0; j<lvl.size(); j++)
    	{
    		ArrayList<MapTile> row = lvl.get(j);                    
                 		    		
    		if(task.isCancelled()) 
    		{
    			mWorld.dispose();
    			return;
    		}
                 		
    		task.notifyProgressUpdate(j);
    		
    		for(int i=0; i<row.size(); i++)
    		{
    			// ASAP see of we did go cancelled and return
    			if(task.isCancelled()) 
        		{
        			mWorld.dispose();
        			return;
        		}
    			
    			MapTile tile = row.get(i);
    		                 		
    			if(tile.getType() == MapTile.TileType.Wall)
                {
                    Object3D wall = createWall(i,j,tile.getSpecialTextureNbr());
                    mWorld.addObject(wall);
                }

                if(tile.getType() == MapTile.TileType.SquareObstacle)
                {
                    Object3D sobj = createSquareObstacle(i,j);
                    mWorld.addObject(sobj);
                }
    		                 		    			
    			if(tile.getType() == MapTile.TileType.Stairs_Down)
    			{
                    Object3D cube = Object3DHelper.createCube(1.5f, 0.5f, 1.5f);    		
                    // Tile (i, j) sits at world x = boxSize·j and z = boxSize·i, the same mapping
                    // createWall uses.
                    cube.setOrigin(new SimpleVector(CommonData.boxSize*j, 0, CommonData.boxSize*i));

                    GameResource res = mResourceHandler.getSingleResource(GameResource.ResourceType.DownstairsTexture);
                    if (res != null)
                        cube.setTexture(res.getName());
                    
    	    		cube.setCollisionMode(0);    	    	    		
    	    		cube.strip();
                    cube.compile();                    
                    cube.build();    
                    // Lazy transformations cache the object's transformation, which suits stairs
                    // that never move.
                    cube.enableLazyTransformations();
                    
                    mWorld.addObject(cube);
                }
    			
    			if(tile.getType() == MapTile.TileType.Stairs_Up)
    			{                     				
                    Object3D cube = Object3DHelper.createCube(1.5f, 0.5f, 1.5f);    		
                    cube.setOrigin(new SimpleVector(CommonData.boxSize*j, 0, CommonData.boxSize*i));

                    // Up stairs also use the down-stairs texture.
                    GameResource res = mResourceHandler.getSingleResource(GameResource.ResourceType.DownstairsTexture);
                    if (res != null)
                        cube.setTexture(res.getName());
                    
    	    		cube.setCollisionMode(0);    	    	    		
    	    		cube.strip();
                    cube.compile();                    
                    cube.build();    
                    cube.enableLazyTransformations();
                    mWorld.addObject(cube);
                    
                    // save the place for player if not set
                    stairsUpX = i;
                    stairsUpY = j;                    
                }    			                 		

    			// Every other tile type, including obstacles, lights, monsters and the player's
    			// start, gets a floor and a ceiling.
    			if(tile.getType() != MapTile.TileType.Wall && tile.getType() != MapTile.TileType.Stairs_Down && tile.getType() != MapTile.TileType.Stairs_Up)
    			{        				                                 		                     		
                    Object3D floor = createFloor(i,j);
                    mWorld.addObject(floor);
                                        
    	    		Object3D ceil = createCeiling(i,j);
                    // With a skybox the ceiling is drawn unlit and tinted white, not shaded by the
                    // level lights.
                    if (mCurrentLevel.useSkyBox())
                    {
                        ceil.setAdditionalColor(RGBColor.WHITE);
                        ceil.setLighting(Object3D.LIGHTING_NO_LIGHTS);                        
                    }
                    
                    mWorld.addObject(ceil);        				
    			}                 		
    			                 			    		    		    		    		    	
    			if(tile.getType() == MapTile.TileType.Light)
    			{                     				                     				                     			
                    // Each light tile adds a light at that tile, at height 0.25, with the level's
                    // light colour.
                    Light light = new Light(mWorld);
                    int[] rgb = mCurrentLevel.getLevelLights();
                    light.setIntensity(rgb[0], rgb[1], rgb[2]);
                    light.setPosition(new SimpleVector(CommonData.boxSize*j, 0.25f, CommonData.boxSize*i));
                    light.enable();
    			}         
    			
    			if(tile.getType() == MapTile.TileType.Player)
    			{
    				mCharacter.setPosition(i, j);
                    mCharacter.setPrevPosition(i, j);

    				Logger.log("Player set to position: x:" + mCharacter.getPosition().x + " y: " + mCharacter.getPosition().y);
    				tile.setType(MapTile.TileType.Floor); // the start tile becomes an ordinary floor tile
    				playerSet = true;
    			}

                // Each floor tile has a one in ten chance to become a monster
                if(tile.getType() == MapTile.TileType.Floor && createEnemies > 0 && lastEnemyRow != j)
                {
                    // At most one new monster per row. Because lastEnemyRow starts at 0, row 0
                    // never gets one, and spawning stops once createEnemies reaches zero.
                    if( CommonData.nextRandomInt(10) == 0)
                    {
                        createEnemies--;
                        tile.setType(MapTile.TileType.Monster);
                        lastEnemyRow = j;
                    }
                }

    			// Original and newly spawned monsters alike become enemy objects registered in
    			// mEnemies and in the world.
    			if(tile.isEnemy())
    			{
    				Object3D monster = createEnemy(tile, i, j, mLevelData.getLevelNumber());
    				mEnemies.add(monster);
    				mWorld.addObject(monster);
    			}
    		}
    	}
    	
    	// A Player tile in the grid makes the fallback search unnecessary.
    	if(playerSet)
    		return;
    	
    	// No player tile: place the player on a free tile near the stairs up
    	if(stairsUpY == 0)
    		stairsUpY = 1;

    	if(stairsUpX == 0)
    		stairsUpX = 1;
    	
    	// Row 0 and column 0 become 1, so with no up staircase the search starts at row 0, column
    	// 1. For stairs at column 4, row 7 it starts at row 6, column 4, scanning from that column
    	// in each row and taking the first tile that is neither wall nor obstacle. If none is
    	// found the character stays at (-1, -1).
    	Logger.log("Player NOT set! Trying to reset", 1);
    	for(int j=stairsUpY-1; j<lvl.size(); j++)
    	{
    		ArrayList<MapTile> row = lvl.get(j);
             		     		    		
    		for(int i=stairsUpX; i<row.size(); i++)
    		{    			    			
    			MapTile tile = row.get(i);
    		                 		    			    			
    			if(tile.getType() != MapTile.TileType.Wall && tile.getType() != MapTile.TileType.SquareObstacle)
    			{
    				mCharacter.setPosition(i, j);
                    mCharacter.setPrevPosition(i, j);
    				return;
    			}
    		}
    	}  	  	
    }
    
    
    /**
     * Builds one wall block at column x, row y with a random wall texture. The first call after
     * cleanup returns the template cube itself, and later calls return clones of it.
     */
    public Object3D createWall(int x, int y, int specialTextureNumber)
    {    	
        Object3D cube;
        if(wallCube == null)
        {
            wallCube = Object3DHelper.createCube(1.5f, 0.5f, 1.5f);
            cube = wallCube;
        }
        else
        {
            cube = wallCube.cloneObject();
        }

        // The grid column goes to world z and the row to world x, both scaled by boxSize.
        cube.setOrigin(new SimpleVector(y * CommonData.boxSize, 0.0f, x * CommonData.boxSize));

        ArrayList<GameResource> textures = mResourceHandler.getResourceByType(GameResource.ResourceType.WallTexture);
        if(textures.size() > 0)
        {
            // Each block picks independently among the loaded wall textures; with none loaded, no
            // texture is set.
            int texture = CommonData.nextRandomInt(textures.size());
            cube.setTexture(textures.get(texture).getName());
        }

        cube.setEnvmapped(false);
        cube.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        cube.setSpecularLighting(true);
        cube.strip();        
        cube.setCollisionOptimization(true);  
        cube.compile();
        cube.build();
        // Lazy transformations cache the transformation, which fits blocks that never move.
        cube.enableLazyTransformations();

        return cube;
    }

    /**
     * Unlike walls, each obstacle is a new, thinner cube placed at y = 0.4, lower than the walls
     * since jPCT's y axis points down.
     */
    public Object3D createSquareObstacle(int x, int y)
    {
        Object3D cube = Object3DHelper.createCube(1.5f, 0.3f, 1.5f);
        cube.setOrigin(new SimpleVector(y * CommonData.boxSize, 0.4f, x * CommonData.boxSize));

        ArrayList<GameResource> textures = mResourceHandler.getResourceByType(GameResource.ResourceType.SquareObstacleTexture);
        if(textures.size() > 0)
        {
            int texture = CommonData.nextRandomInt(textures.size());
            cube.setTexture(textures.get(texture).getName());
        }

        cube.setEnvmapped(false);
        cube.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        cube.strip();
        cube.setCollisionOptimization(true);
        cube.compile();
        cube.build();
        cube.enableLazyTransformations();

        return cube;
    }
    
    /**
     * Ceiling slab at y = -0.59, above the walls because y points down in jPCT. It is templated
     * and textured the same way as walls.
     */
    public Object3D createCeiling(int x, int y)
    {
        Object3D ceil;
        if(ceilCube == null)
        {
            ceilCube = Object3DHelper.createCube(1.5f, 0.1f, 1.5f);
            ceil = ceilCube;
        }
        else
        {
            ceil = ceilCube.cloneObject();
        }

        ceil.setOrigin(new SimpleVector(y * CommonData.boxSize, -0.59f, x * CommonData.boxSize));

        ArrayList<GameResource> textures = mResourceHandler.getResourceByType(GameResource.ResourceType.CeilingTexture);
        if(textures.size() > 0)
        {
            int texture = CommonData.nextRandomInt(textures.size());
            ceil.setTexture(textures.get(texture).getName());
        }

        ceil.setEnvmapped(false);
        ceil.setSpecularLighting(true);
        ceil.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        ceil.strip();
        ceil.setCollisionOptimization(true);
        ceil.compile();
        ceil.build();
        ceil.enableLazyTransformations();

        return ceil;
    }
    
    /**
     * Floor slab at y = 0.55, below the walls, templated and textured like the ceiling.
     */
    public Object3D createFloor(int x, int y)
    {
        Object3D floor;
        if(floorCube == null)
        {
            floorCube = Object3DHelper.createCube(1.5f, 0.1f, 1.5f);
            floor = floorCube;
        }
        else
        {
            floor = floorCube.cloneObject();
        }

        floor.setOrigin(new SimpleVector(y * CommonData.boxSize, 0.55f, x * CommonData.boxSize));

        ArrayList<GameResource> textures = mResourceHandler.getResourceByType(GameResource.ResourceType.FloorTexture);
        if(textures.size() > 0)
        {
            int texture = CommonData.nextRandomInt(textures.size());
            floor.setTexture(textures.get(texture).getName());
        }

        floor.setEnvmapped(false);
        floor.setSpecularLighting(true);
        floor.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        floor.strip();
        floor.setCollisionOptimization(true);
        floor.compile();
        floor.build();
        floor.enableLazyTransformations();

        return floor;
    }
    
    /**
     * Creates an enemy as a billboarded, transparent plane at column x, row y, offset 0.75 along
     * z. The Enemy from EnemyCreationFactory becomes its user object, which updateEnemies and
     * checkFight read back. The enemy's resources are loaded before its EnemyNormalTexture is
     * applied, and the shared enemy listener is attached.
     */
    public Object3D createEnemy(MapTile tile, int x, int y, int levelNumber)
    {        
        Object3D enemy = Object3DHelper.createPlane(0.75f,0.4f, 0.75f);
        enemy.setOrigin(new SimpleVector(y * CommonData.boxSize, 0, x * CommonData.boxSize+0.75f));
    	
    	Enemy e = EnemyCreationFactory.createEnemy(enemy, tile.getType(), x,y,levelNumber);
    	mResourceHandler.loadResources(e.getResources());
    	enemy.setUserObject(e);
    	e.addListener(mEnemyListener);
    	
    	enemy.setTransparencyMode(Object3D.TRANSPARENCY_MODE_DEFAULT);
        enemy.setBillboarding(true);
        enemy.setTransparency(255);
        enemy.setTexture(e.getResources().get(GameResource.ResourceType.EnemyNormalTexture).getName());
        enemy.setSpecularLighting(true);
        enemy.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        enemy.setEnvmapped(false);

        enemy.strip();
        enemy.setCollisionOptimization(true);
        enemy.compile();
        enemy.build();
        // Lazy transformations stay off because enemies move and their transformation must be
        // recomputed.
        enemy.disableLazyTransformations();

        return enemy;
    }

}
