package com.calvalio.themonsteronefree;

import android.graphics.Point;

import java.util.Random;

/**
* This class contains data/methods that are globally used
* All variables and methods in this class are public and static
*/
public class CommonData {
	public enum GameProgression {
		NextLevel,
		PreviousLevel,
		NewGame,
		LoadGame,
		EditorLevel
	}
	
	//Gameflow variables------------------------------------------------
	public static Random random = new Random(System.currentTimeMillis());
	
	public static final float damageFlashTime = 6.0f; // Flash when getting hit
	
	/**
	 * With 30 loops per second, maxMoveFrames of 15 gives a half-second move.
	 */
	public static final float GAMELOOP_SECOND_MULTIPLIER = 30.0f; // UPDATE THE OTHER CONSTANTS WHEN YOU CHANGE THIS
	public static final float maxMoveFrames = 15.0f; // In a 1 second game loop (depends on GAMELOOP_SECOND_MULTIPLIER)
	
	public static int score = 0;
	
	// Size of a single dungeon cell
	public static final float boxSize = 3.0f;
	// Scale factor applied to enemy models
	public static final float enemySizeAdjust = 0.75f;
	// Scale of picked up models
	public static final int pickupLabelScale = 8;
	
	/**
	 * A bound of 0 is treated as 1 and always yields 0; negative bounds still throw from Random.
	 */
	public static int nextRandomInt(int aMaxCount) {
		
		if (aMaxCount == 0)
			aMaxCount = 1;
		
		return random.nextInt(aMaxCount);
	}
	
	public static boolean nextRandomBoolean() {
		return random.nextBoolean();
	}
	
	//Extra functions
	public static boolean isPointInsideRect(Point aPoint, int aPosX, int aPosY, int aWidth, int aHeight) {
		// Half-open test: with aPosX 10 and aWidth 5, x from 10 to 14 is inside and 15 is not.
		return (aPoint.x >= aPosX) && (aPoint.x < (aPosX + aWidth)) && 
				(aPoint.y >= aPosY) && (aPoint.y < (aPosY + aHeight));
	}


}
