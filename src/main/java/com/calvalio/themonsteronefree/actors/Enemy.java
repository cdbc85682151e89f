/*
 * Enemy is a grid-based monster that waits on a move counter, picks a one-tile step, claims the
 * target tile on the shared level grid, and then animates its 3D object toward it over many
 * frames. The caller's order is: updateEnemyState until it returns DoMove, then startMove, then
 * move once per frame while the state is Moving. move sets the state back to DoMove when the step
 * finishes. The enemy marks the tile it stands on with its own tile type and remembers the tile's
 * earlier type so it can restore it on leaving.
 */
package com.calvalio.themonsteronefree.actors;

import android.graphics.PointF;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.calvalio.themonsteronefree.CommonData;
import com.calvalio.themonsteronefree.GameLoop;
import com.calvalio.themonsteronefree.actors.GameCounter.CounterType;
import com.calvalio.themonsteronefree.map.GameLevel;
import com.calvalio.themonsteronefree.map.MapTile;
import com.calvalio.themonsteronefree.map.MapTile.TileType;

import java.util.ArrayList;
import java.util.HashMap;

public class Enemy extends GameActor {

    private static final String TAG = "Enemy";

    private static final long serialVersionUID = -8832461112891392261L;

    /**
     * In startMove, Guard never moves. ClosePlayer steps toward the player unless its last attempt
     * was blocked. Roam, and a ClosePlayer enemy just after a block, steps in a random direction.
     */
    public enum EnemyMovementLogic {
        Roam,
        Guard,
        ClosePlayer
    }

    public enum EnemyState {
        Standing,
        DoMove,
        Moving,
        Death,
        Remove,
    }

    /**
     * Logic for moving
     */
    private EnemyMovementLogic mMoveLogic = EnemyMovementLogic.ClosePlayer;

    /**
     * Whether the enemy was blocked trying to take his last turn or not
     */
    protected boolean mWasBlocked = false;

    /**
     * Tile type written onto the map tile the enemy currently occupies.
     */
    protected TileType mTileType;

    /**
     * Type the occupied tile had before the enemy entered, written back when it leaves; Floor is
     * assumed for the starting tile.
     */
    protected TileType mPrevTileType = TileType.Floor;

    /**
     * Counters keyed by type; the constructor installs the MoveCounter that updateEnemyState reads
     * without a null check.
     */
    protected HashMap<CounterType, GameCounter> mCounters = new HashMap<CounterType, GameCounter>();

    protected EnemyState mState;

    protected String mName = "";

    /**
     * Interpolated render position that move advances from the old tile toward the new one.
     */
    protected transient PointF mMovingPosition = new PointF();

    public boolean remove = false;

    public Object3D obj3d = null;

    /**
     * New enemies start with 1 health, standing, and move once every 30 state updates.
     */
    public Enemy(TileType type, EnemyMovementLogic moveType) {
        setHealth(1);
        remove = false;
        mTileType = type;
        mState = EnemyState.Standing;
        mMoveLogic = moveType;

        setCounterLimit(CounterType.MoveCounter, 30f);
    }

    public TileType getTileType() {
        return mTileType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Replaces any existing counter of this type, so its accumulated progress restarts at zero.
     */
    public void setCounterLimit(CounterType type, float limit) {
        mCounters.put(type, new GameCounter(type, limit));
    }

    /**
     * Retrieve the current monster state
     */
    public EnemyState getState() {
        return mState;
    }

    /**
     * Set the current state of a monster
     */
    public void setState(EnemyState state) {
        mState = state;
    }

    /**
     * Advance the enemy state; a standing enemy starts moving once its move counter triggers
     */
    public synchronized EnemyState updateEnemyState(GameLevel currentMap) {
        // Only Standing is handled here; every other state is returned unchanged.
        switch (mState) {
            case Standing: {
                // With the limit of 30, the 30th call while Standing switches to DoMove and the
                // counter restarts.
                if (mCounters.get(CounterType.MoveCounter).update()) {
                    mState = EnemyState.DoMove;
                }
                break;
            }
        }
        return mState;
    }

    /**
     * Resolve the next position of the enemy and occupy its tile
     */
    public void startMove(GameLevel currentMap, Character player) {

        PointF pos = new PointF(getPosition().x, getPosition().y);
        PointF playerPos = player.getPosition();

        // Guard enemies return without changing state, so they stay in whatever state the caller
        // left them in.
        if (mMoveLogic == EnemyMovementLogic.Guard) {
            return;
        }

        // If the player is mid-move onto the enemy's tile, the enemy falls back to Standing and
        // waits for the counter again.
        if (player.isMoving()) {
            if (pos.equals(playerPos.x, playerPos.y)) {
                mState = EnemyState.Standing;
                return;
            }
        }

        if (mMoveLogic == EnemyMovementLogic.ClosePlayer && !mWasBlocked) {
            // Follow player in order to close the distance between both
            int xdiff = (int)(playerPos.x - pos.x);
            int ydiff = (int)(playerPos.y - pos.y);

            if (xdiff == 0 && ydiff == 0) {
                // Same position retry move
                mState = EnemyState.Standing;
                return;
            } else {
                // When the distances are equal, the y axis is chosen, so (3,3) steps one tile on
                // y.
                if (Math.abs(xdiff) > Math.abs(ydiff) && xdiff != 0) {
                    // Move on x axis
                    if (xdiff > 0) {
                        xdiff = 1;
                    }
                    if (xdiff < 0) {
                        xdiff = -1;
                    }
                    ydiff = 0;
                } else {
                    // Move on y axis
                    if (ydiff > 0) {
                        ydiff = 1;
                    }
                    if (ydiff < 0) {
                        ydiff = -1;
                    }
                    xdiff = 0;
                }
                pos.x += xdiff;
                pos.y += ydiff;
            }
        }
        else {
            // Roam
            int direction = CommonData.nextRandomInt(4);
            switch(direction) {
                case 0: pos.x += 1; break;
                case 1: pos.x -= 1; break;
                case 2: pos.y += 1; break;
                case 3: pos.y -= 1; break;
            }
        }
        mWasBlocked = false;

        ArrayList<ArrayList<MapTile>> lvl = currentMap.getLevel();
        mState = EnemyState.Moving;
        // Targets at index zero or beyond the grid's row count or first-row width are rejected.
        // The enemy stays in DoMove and is flagged blocked, so its next attempt roams.
        if (pos.x <= 0 || pos.y <= 0 || !(pos.y < lvl.size())
                || !(pos.x < lvl.get(0).size())) {
            mState = EnemyState.DoMove;
            mWasBlocked = true;
        } else {
            MapTile tile = lvl.get((int) pos.y).get((int) pos.x);
            // On a blocked tile, the enemy stays in DoMove and is flagged blocked, like the
            // out-of-range case.
            if (tile.isBlocked(true)) {
                mState = EnemyState.DoMove;
                mWasBlocked = true;
            } else {
                // Restores the tile being left, saves the target tile's type for later
                // restoration, then stamps the enemy's type on the target so other movers see it
                // occupied.
                MapTile prevtile = lvl.get((int) getPosition().y).get((int) getPosition().x);
                prevtile.setType(mPrevTileType);
                mPrevTileType = tile.getType();
                tile.setType(mTileType);
                // The animation starts from the old tile; position jumps to the target
                // immediately, and setPosition records the old tile as the previous position.
                mMovingPosition.x = getPosition().x;
                mMovingPosition.y = getPosition().y;
                setPosition(pos);
                mState = EnemyState.Moving;
            }
        }
    }

    /**
     * Move towards previously resolved position (startMove)
     */
    public void move(GameLevel currentMap, Character player) {
        // Each call covers one fifteenth of the remaining distance, an easing curve. For a
        // one-tile step the first call moves about 0.067 and later calls shrink by a factor of
        // 14/15.
        float movex = (getPosition().x - mMovingPosition.x) / 15;
        float movey = (getPosition().y - mMovingPosition.y) / 15;

        // Grid y maps to the 3D x axis and grid x to the z axis, both scaled by boxSize, with a
        // 0.75 offset on z.
        obj3d.setOrigin(new SimpleVector(mMovingPosition.y * CommonData.boxSize, 0, mMovingPosition.x * CommonData.boxSize + 0.75f));

        mMovingPosition.x += movex;
        mMovingPosition.y += movey;

        // A step under 0.01 means the remaining distance is under 0.15, which takes about 29 calls
        // for one tile. The object then snaps exactly to the target and listeners are told the
        // move ended.
        if (Math.abs(movex) < 0.01f && Math.abs(movey) < 0.01f) {
            obj3d.setOrigin(new SimpleVector(getPosition().y * CommonData.boxSize, 0, getPosition().x * CommonData.boxSize + 0.75f));
            GameLoop.gameEventListener.enemyMoved();
            mState = EnemyState.DoMove;
        }
    }

    /**
     * @return the previous tile type
     */
    public TileType getPrevTileType() {
        return mPrevTileType;
    }

    /**
     * Set the monster previous tile type
     */
    public void setPrevTileType(TileType mPrevTileType) {
        this.mPrevTileType = mPrevTileType;
    }

    /**
     * Returns a random element of taunts, or 0 for an empty array.
     */
    private static int resolveTaunt(int[] taunts) {
        int size = taunts.length;
        if (size > 0) {
            int taunt = CommonData.nextRandomInt(size);
            return taunts[taunt];
        }
        return 0;
    }
}
