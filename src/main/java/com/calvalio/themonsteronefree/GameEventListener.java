package com.calvalio.themonsteronefree;

/*
 * An interface that represents different actions that can occur in the game
 */
public interface GameEventListener {
	/**
	 * Callbacks for level changes, movement and player death; none take arguments.
	 */
	public void loadNextLevel();
	public void loadPrevLevel();
	public void playerMoved();
	public void playerDied();
	public void enemyMoved();
}
