package com.calvalio.themonsteronefree.actors;

/**
 * Character class, this is the human side in the game.
 *
 */
public class Character extends GameActor {

    private static final String TAG = "Character";

    private static final long serialVersionUID = -7365603990961838662L;

    /**
     * Current level of this character
     */
    private int mLevel;

    /**
     * Read by Enemy.startMove: while this is true, an enemy on the player's tile goes back to
     * Standing instead of stepping.
     */
    private boolean isMoving = false;

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void setHealth(int value) {
        super.setHealth(value);
    }

    public void setMoving(boolean stat) {
        isMoving = stat;
    }

    public boolean isMoving() {
        return isMoving;
    }

    /**
     *
     * @return the current character level
     */
    public int getLevel() {
        return mLevel;
    }
}
