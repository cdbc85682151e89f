package com.calvalio.themonsteronefree;

/*
 * Class that holds one cell of the maze: its grid position, whether the generator has reached it,
 * which edges of the grid it lies on and which of its walls still stand
 */
public class MazeCellLestat {
	int gridpositionx = 0; // cell position x
	int gridpositiony = 0; // cell position y
	boolean visited = false;
	boolean hasbordernorth = false;
	boolean hasbordersouth = false;
	boolean hasbordereast = false;
	boolean hasborderwest = false;
	// every wall stands until the generator knocks it down
	boolean haswallnorth = true;
	boolean haswallsouth = true;
	boolean haswalleast = true;
	boolean haswallwest = true;
	
	/*
	 * Initialise cell position
	 */
	public MazeCellLestat(int aX, int aY) {
		gridpositionx = aX;
		gridpositiony = aY;
	}
}
