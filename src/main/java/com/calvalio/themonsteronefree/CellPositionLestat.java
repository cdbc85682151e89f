package com.calvalio.themonsteronefree;

/*
 * Class that holds a cell position
 */
public class CellPositionLestat {
	/**
	 * Plain mutable pair with package access; no bounds are checked.
	 */
	int x = 0; // cell position x
	int y = 0; // cell position y
	
	/*
	 * Initialise cell position
	 */
	public CellPositionLestat(int aX, int aY) {
		x = aX;
		y = aY;
	}
}
