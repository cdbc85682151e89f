/*
 * Serializable snapshot of a game: the level list, the player character and the current level
 * number. SaveGameHandler serializes it to a file and reads it back.
 */
package com.calvalio.themonsteronefree;

import com.calvalio.themonsteronefree.actors.Character;
import com.calvalio.themonsteronefree.map.GameLevel;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveGame implements Serializable {
	/**
	 * A fixed serialVersionUID lets files written earlier still deserialize after compatible
	 * changes to this class.
	 */
	private static final long serialVersionUID = -8868934982264931941L;
	private ArrayList<GameLevel> mLevels = null;
	private Character mPlayer = null;
	private int mCurrentLevelNbr = 0;
	/**
	 * Becomes true only through setSaveState, so a default-constructed snapshot reports false.
	 */
	private boolean saveStateSet = false;
	
	public boolean isSaveStateSet() {
		return saveStateSet;
	}
	
	public void setSaveState(ArrayList<GameLevel> levels, Character player, int currentLevelNbr){
		mLevels = levels;
		mPlayer = player;
		mCurrentLevelNbr = currentLevelNbr;
		saveStateSet = true;
	}
	
	public ArrayList<GameLevel> getLevels() {
		return mLevels;
	}
	
	public Character getPlayer() {
		return mPlayer;
	}
	
	public int getCurrentLevelNbr() {
		return mCurrentLevelNbr;
	}
}
