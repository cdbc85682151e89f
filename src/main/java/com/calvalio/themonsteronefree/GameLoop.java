/*
 * Runs the game tick on an Android Handler: a Runnable reposts itself about every 33 ms while
 * running is set (every 300 ms while paused). Each tick applies pending input to the player,
 * updates enemies, checks fights, stairs and death, then asks the surface view to render.
 * GameSurfaceView supplies input by writing the public fields touchTurn, touchTurnUp and
 * moveX/Y/Z, and handleMove turns these into either a grid step or a turn through GameData. A move
 * lasts until moveFrames reaches CommonData.maxMoveFrames, and meanwhile the renderer is fed
 * nowMoveX/nowMoveY. initialize must be called before startGameTask, because the tick reads
 * mGameData, mRenderer and mSurfaceView.
 */
package com.calvalio.themonsteronefree;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.calvalio.resource.GameResource;
import com.calvalio.themonsteronefree.map.MapTile;

import java.util.ArrayList;

public class GameLoop {
	
	private final static String TAG = "GameLoop";
	
	/**
	 * Static, so constructing another GameLoop replaces the listener that every instance uses for
	 * level loads, death and move-finished events.
	 */
	public static GameEventListener gameEventListener = null;
	
	private GameData mGameData = null;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the GameLoop, and every tick runs on that thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Signed drag fractions of the screen diagonal, written by the view; beyond ±0.05, touchTurn
	 * requests a turn and touchTurnUp requests a step.
	 */
	public float touchTurn = 0;
	public float touchTurnUp = 0;
	/**
	 * Pending move request where X turns and Y steps; the view clears these when a touch or key is
	 * released.
	 */
	public float moveX = 0;
	public float moveY = 0;
	public float moveZ = 0;
	public int moveFrames = 0;
	/**
	 * Direction of the move in progress, kept until moveFrames reaches CommonData.maxMoveFrames.
	 */
	public float nowMoveX = 0;
	public float nowMoveY = 0;
	public float nowMoveZ = 0;
	public float xpos = 0;
	public float ypos = 0;
	/**
	 * Sign multipliers for touch input: with 1, an upward drag (touchTurnUp > 0.05) gives moveY =
	 * -1, a forward step.
	 */
	public int horizontalDirection = 1;
	public int verticalDirection = 1;
	
	private long lastSwipeTime = 0;
	private static int sGestureThreshold;
	
	public boolean running = false;
	public boolean ready = false;
	private boolean mMusicPlaying = false;
	/**
	 * Stops run() from re-entering itself; volatile so a change made on one thread is seen on
	 * another.
	 */
	private volatile boolean loopRunning = false;
	private boolean mGroundInvVisible = false;
	private boolean mPickupPressed = false;
	
	public boolean gamePaused = false;
	private boolean swipeEnded = false;
	private boolean mPickupLabelVisible = false;
	private ArrayList<Point> swipeList = new ArrayList<Point>();
	
	private GameGLRenderer mRenderer = null;
	private GameSurfaceView mSurfaceView = null;
	
	public GameLoop(GameEventListener listener) {
		gameEventListener = listener;
	}
	
	public synchronized void initialize(GameData gd, GameGLRenderer renderer, GameSurfaceView surfaceview) {
		mGameData = gd;
		mRenderer = renderer;
		mSurfaceView = surfaceview;
		initGestureThresholds(mSurfaceView.getContext());
	}
	
	private static final float SWIPE_MIN_DISTANCE_DP = 50;
	
	private static void initGestureThresholds(Context context) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 50 * 1.5 +
		// 0.5 = 75.5, which gives 75.
		float density = context.getResources().getDisplayMetrics().density;
		
		// Convert the dp threshold to screen pixels
		sGestureThreshold = (int) ((SWIPE_MIN_DISTANCE_DP * density) + 0.5f);
		
	}
	
	public void startGameTask() {
		// Removing any queued tick first keeps a second start from running two chains of the
		// Runnable at once; the first tick runs after 100 ms.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
		
		this.running = true;
		
		// Clears leftover input and move state so that a restart does not resume a half-finished
		// step.
		touchTurn = 0;
		touchTurnUp = 0;
		moveX = 0;
		moveY = 0;
		moveZ = 0;
		moveFrames = 0;
		mMusicPlaying = false;
		nowMoveX = 0;
		nowMoveY = 0;
		nowMoveZ = 0;
		xpos = 0;
		ypos = 0;
		
	}
	
	public void checkTileForStuff() {
		MapTile tile = null;
		PointF point = mGameData.mCharacter.getPosition();
		
		tile = mGameData.getTile(point);
		if(tile == null) return;
	}
	
	public synchronized void setPickupLabelVisible(boolean isVisible) {
		mPickupLabelVisible = isVisible;
	}
	
	/**
	 * Returns true and asks the listener for the next or previous level when the player stands on
	 * Stairs_Down or Stairs_Up. Positions outside the level's rows, or outside the width of row 0,
	 * return false.
	 */
	private boolean checkLevelUpDown() {
		boolean ret = false;
		PointF point = mGameData.mCharacter.getPosition();
		
		ArrayList<ArrayList<MapTile>> lvl = mGameData.getCurrentMap().getLevel();
		
		if(point.y < 0 || point.y >= lvl.size()) {
			ret = false;
		} else if(point.x <0 || point.x >= lvl.get(0).size()) {
			ret = false;
		} else {
			// Indexes by the truncated float position, with the row (y) first and then the column
			// (x).
			MapTile tile = lvl.get((int)point.y).get((int)point.x);
			MapTile ptile = null;
			
			// Copy Previous Position for recovering current position.
			PointF prev = mGameData.mCharacter.getPrevPosition();
			if(tile.getType() == MapTile.TileType.Stairs_Down) {
				// The tile at the previous position, not the stairs tile, is set to Player before
				// the level change is requested.
				ptile = lvl.get((int)prev.y).get((int)prev.x);
				ptile.setType(MapTile.TileType.Player);
				gameEventListener.loadNextLevel();
				ret = true;
			} else if(tile.getType() == MapTile.TileType.Stairs_Up) {
				ptile = lvl.get((int)prev.y).get((int)prev.x);
				ptile.setType(MapTile.TileType.Player);
				gameEventListener.loadPrevLevel();
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Ticks in this order: guard, pause, movement, enemies, fight, stairs, death, reschedule,
	 * render. A stairs change, death or a missing world returns before reposting, so the chain
	 * stops until startGameTask posts it again.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			
			if(loopRunning) return;
			loopRunning = true;
			
			// While paused, the tick only reposts itself every 300 ms and leaves game state
			// untouched.
			if(gamePaused) {
				long newTime = SystemClock.uptimeMillis();
				if(running) {
					mHandler.postAtTime(this, newTime + 300);
				}
				loopRunning = false;
				return;
			}
			
			World world = mGameData.getWorld();
			if(world == null) {
				Log.i(TAG, "World doesn't exist");
				loopRunning = false;
				return;
			}
			
			handleMove(world);
			mGameData.updateEnemies();
			
			// Fights are checked only while the player stands still; during a move the pickup
			// label is hidden instead.
			if(!mGameData.mCharacter.isMoving()) {
				mGameData.checkFight();
			} else {
				setPickupLabelVisible(false);
			}
			
			// Stairs are ignored while in fight mode.
			if(!mGameData.fightMode && checkLevelUpDown()) {
				mGameData.mCharacter.setMoving(false);
				loopRunning = false;
				return;
			}
			
			// 이후에 Player Dies 를 처리해준다.
			if(mGameData.mCharacter.getHealth() <= 0) {
				gameEventListener.playerDied();
				mGameData.mCharacter.setMoving(false);
				loopRunning = false;
				return;
			}
			
			// FPS
			long newTime = SystemClock.uptimeMillis();
			// postAtTime uses the uptimeMillis clock, so newTime + 33 aims at roughly 30 ticks per
			// second; clearing running ends the chain after the current tick.
			if(running) {
				mHandler.postAtTime(this, newTime + 33);
			}

			if(mSurfaceView != null) {
				mSurfaceView.requestRender();
			} else {
				Log.i(TAG, "mGLView is zero");
			}
			
			loopRunning = false;
		}
	};
	
	private void handleMove(World world) {
		// Left,Right Touch Event may change the player's direction
		// while fighting and on usual map
		if(touchTurn != 0) {
			if(!mGameData.mCharacter.isMoving()) {
				// With verticalDirection 1, a leftward drag (touchTurn > 0.05) gives moveX = -1, a
				// left turn, and a rightward drag gives +1.
				if(touchTurn > 0.05) {
					moveX = -(verticalDirection);
				}
				if(touchTurn < -0.05) {
					moveX = verticalDirection;
				}
			}
			// touchTurn is used up on every tick. touchTurnUp is left set until the view clears it
			// on release, so a held vertical drag keeps requesting steps.
			touchTurn = 0;
		}
		
		// Handle Player's movement.
		// Look up <- Player moves forward
		// Look down <- Player moves backward
		if(touchTurnUp != 0) {
			if(!mGameData.mCharacter.isMoving()) {
				if(touchTurnUp > 0.05) {
					moveY = -(horizontalDirection);
				} else if(touchTurnUp < -0.05) {
					moveY = horizontalDirection;
				}
			}
		}
		updateMove(world);
		
		if(mGameData.mCharacter.isMoving()) mRenderer.updateMove(nowMoveX, nowMoveY);
		
		moveFrames++;
	}
	
	/**
	 * When the player is idle, a pending move starts a step if |moveY| exceeds |moveX|, or
	 * otherwise a turn if moveX is nonzero. During a move, it ends the move once moveFrames
	 * reaches CommonData.maxMoveFrames.
	 */
	private void updateMove(World world) {
		// Start a new move only if player is not moving
		if(!mGameData.mCharacter.isMoving()) {
			
			boolean moved = false;
			
			if(moveX != 0 || moveY != 0 || moveZ != 0) {
				// If touch moved foward
				if(moveY != 0 && Math.abs(moveY) > Math.abs(moveX))  {
					Camera c = world.getCamera();
					// The step follows the camera's facing, negated for a backward step. For
					// example, a camera looking along (0,0,1) moving backward gives movePlayer(-1,
					// 0).
					SimpleVector v = c.getDirection();
					v.normalize();
					
					if(moveY > 0) v.scalarMul(-1.0f);
					
					// Camera z goes first and x second. Rounding keeps a component such as 0.9999999,
					// left by many small turns, a whole step of ±1.
					moved = mGameData.movePlayer(Math.round(v.z), Math.round(v.x), gameEventListener);
					
					// A successful step starts the frame count and plays the move sound. A blocked
					// step drops all pending input, so it is not retried on every tick.
					if(moved) {
						nowMoveX = moveX;
						nowMoveY = moveY;
						nowMoveZ = moveZ;
						moveFrames = 0;
						mGameData.mCharacter.setMoving(true);
						
						SoundHandler.getInstance().playSound(
								mGameData.mResourceHandler.getSingleResource(GameResource.ResourceType.PlayerMoveSound));
						
					} else {
						mGameData.mCharacter.setMoving(false);
						nowMoveX = 0;
						nowMoveY = 0;
						nowMoveZ = 0;
						moveX = 0;
						moveY = 0;
						moveZ = 0;
					}
					
				} else if(moveX != 0) {
					
					// Direction changed
					nowMoveX = moveX;
					nowMoveY = 0;
					nowMoveZ = 0;
					moveX = 0;
					moveY = 0;
					moveZ = 0;
					moveFrames = 0;
					// A turn also counts as a move, so further input waits until maxMoveFrames
					// ticks have passed.
					mGameData.mCharacter.setMoving(true);
					
					boolean right = false;
					if(nowMoveX > 0) right = true;
					mGameData.turnPlayer(right);
				}
			}
		} else {
			// Ending a move snaps the camera, stops the move sound, notifies the listener and
			// re-checks for a fight; the tile is examined only outside a fight.
			if(moveFrames >= CommonData.maxMoveFrames) {
				
				mGameData.mCharacter.setMoving(false);
				nowMoveX = 0;
				nowMoveY = 0;
				nowMoveZ = 0;

				gameEventListener.playerMoved();
				
				mRenderer.fixCameraPosition();
				
				SoundHandler.getInstance().stopSound(
						mGameData.mResourceHandler.getSingleResource(GameResource.ResourceType.PlayerMoveSound).getName());
				
				mGameData.checkFight();
				if(!mGameData.fightMode) checkTileForStuff();

			}
		}
	}
	
	/**
	 * In fight mode, stores the points of the first finished swipe and sets swipeEnded; later
	 * swipes are ignored while swipeEnded stays true. addAll copies the points, so the view can
	 * clear its own list right after this call.
	 */
	public synchronized void swipeEnd(ArrayList<Point> swipe) {
		if(mGameData.fightMode) {
			if(!swipeEnded) {
				swipeList.addAll(swipe);
				swipeEnded = true;
			}
		} else if(mPickupLabelVisible) {
			if(swipe.size() == 0) return;
		}
	}
}
