package com.calvalio.themonsteronefree;

import android.app.Application;
import android.util.Log;

/*
 * This class is used to set and get global data so it can be used throughout the game.
 */
public final class DungeonApplication extends Application {

	private static final String TAG = "DungeonApplication";

	/**
	 * Shared across activities through the Application; null until setCharacter is called.
	 */
	private com.calvalio.themonsteronefree.actors.Character mCharacter;
	
	/*
	 * Initialise variables
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
		
		// Callers of getCharacter must handle null after every process start.
		mCharacter = null;
	}
	
	/*
	 * Set main character
	 */
	public void setCharacter(com.calvalio.themonsteronefree.actors.Character aCharacter) {
		mCharacter = aCharacter;
	}
	
	/*
	 * Get main character
	 */
	public com.calvalio.themonsteronefree.actors.Character getCharacter() {
		return mCharacter;
	}
}
