package com.calvalio.themonsteronefree;

import android.util.Log;

import java.util.LinkedList;
import java.util.Random;

/**
 * Builds a perfect maze by depth-first backtracking, then renders it as a grid of "#" walls and
 * "." floors. All state is static, so calls share the size fields and the Random.
 */
public class MazeGenLestat {
	static int mazewidth;
	static int mazeheight;
	static Random rand = new Random();
	
	//Algorithm. Generates maze. Does it in the format of a 2d Array of maze cells then converts to a string
	public static String generateMaze(int xwidth, int zwidth) {
		// converToCharsFormat, spawnCharAndMonsterandExit and converToString read these fields, so
		// they only use the right size after this call has set it.
		mazewidth = xwidth;
		mazeheight = zwidth;
		MazeCellLestat cell[][] = new MazeCellLestat[mazewidth][mazeheight];

		for (int i = 0; i < mazewidth; i++) {
			for (int j = 0; j < mazeheight; j++) {
				cell[i][j] = new MazeCellLestat(i, j);
				// Border flags mark the grid edges. The neighbour checks below test them before
				// indexing, which keeps x-1, x+1, y-1 and y+1 in range.
				if (i == 0) {
					cell[i][j].hasborderwest = true;
				} else if (i == mazewidth - 1) {
					cell[i][j].hasbordereast = true;
				}
				if (j == 0)
					cell[i][j].hasbordernorth = true;
				else if (j == mazeheight - 1)
					cell[i][j].hasbordersouth = true;
			}
		}

		LinkedList<CellPositionLestat> cellpositions = new LinkedList<CellPositionLestat>();
		int totalcells = mazewidth * mazeheight;
		// Counts only newly reached cells, starting with the start cell. Popping back along the
		// path never raises it.
		int visitedcells = 1;
		MazeCellLestat currentcell = cell[rand.nextInt(mazewidth)][rand
				.nextInt(mazeheight)];
		currentcell.visited = true;

		while (visitedcells < totalcells) {
			boolean hasunvisitedneighbors = false;
			if (!currentcell.hasbordernorth
					&& !cell[currentcell.gridpositionx][currentcell.gridpositiony - 1].visited)
				hasunvisitedneighbors = true;
			if (!currentcell.hasbordersouth
					&& !cell[currentcell.gridpositionx][currentcell.gridpositiony + 1].visited)
				hasunvisitedneighbors = true;
			if (!currentcell.hasborderwest
					&& !cell[currentcell.gridpositionx - 1][currentcell.gridpositiony].visited)
				hasunvisitedneighbors = true;
			if (!currentcell.hasbordereast
					&& !cell[currentcell.gridpositionx + 1][currentcell.gridpositiony].visited)
				hasunvisitedneighbors = true;

			if (hasunvisitedneighbors) {
				boolean selectedcorrect = false;
				int towhere = 0;
				// This ends because the check above found at least one valid direction. Random
				// retries pick evenly among the valid ones.
				while (!selectedcorrect) {
					switch (rand.nextInt(4)) {

					case 0:
						if (!currentcell.hasbordernorth
								&& !cell[currentcell.gridpositionx][currentcell.gridpositiony - 1].visited) {
							selectedcorrect = true;
							towhere = 0;
						}
						break;
					case 1:
						if (!currentcell.hasbordersouth
								&& !cell[currentcell.gridpositionx][currentcell.gridpositiony + 1].visited) {
							selectedcorrect = true;
							towhere = 1;
						}
						break;
					case 2:
						if (!currentcell.hasborderwest
								&& !cell[currentcell.gridpositionx - 1][currentcell.gridpositiony].visited) {
							selectedcorrect = true;
							towhere = 2;
						}
						break;
					case 3:
						if (!currentcell.hasbordereast
								&& !cell[currentcell.gridpositionx + 1][currentcell.gridpositiony].visited) {
							selectedcorrect = true;
							towhere = 3;
						}
						break;
					}
				}
				// Push before moving, so a dead end can pop back to this cell.
				cellpositions.addLast(new CellPositionLestat(
						currentcell.gridpositionx, currentcell.gridpositiony));
				switch (towhere) {

				case 0:
					currentcell.haswallnorth = false;
					cell[currentcell.gridpositionx][currentcell.gridpositiony - 1].haswallsouth = false;
					currentcell = cell[currentcell.gridpositionx][currentcell.gridpositiony - 1];
					currentcell.visited = true;
					break;
				case 1:
					currentcell.haswallsouth = false;
					cell[currentcell.gridpositionx][currentcell.gridpositiony + 1].haswallnorth = false;
					currentcell = cell[currentcell.gridpositionx][currentcell.gridpositiony + 1];
					currentcell.visited = true;
					break;
				case 2:
					currentcell.haswallwest = false;
					cell[currentcell.gridpositionx - 1][currentcell.gridpositiony].haswalleast = false;
					currentcell = cell[currentcell.gridpositionx - 1][currentcell.gridpositiony];
					currentcell.visited = true;
					break;
				case 3:
					currentcell.haswalleast = false;
					cell[currentcell.gridpositionx + 1][currentcell.gridpositiony].haswallwest = false;
					currentcell = cell[currentcell.gridpositionx + 1][currentcell.gridpositiony];
					currentcell.visited = true;
					break;
				}
				visitedcells++;
			} else {
				CellPositionLestat cellposition = cellpositions.removeLast();
				currentcell = cell[cellposition.x][cellposition.y];
				currentcell.visited = true;
			}
		}
		String[][] maze = converToCharsFormat(cell);
		return converToString(maze);
	}
	public static String[][] converToCharsFormat(MazeCellLestat cell[][]) {
		// Each cell gets a slot, plus a wall slot between neighbours, plus the outer border. Width
		// 5 gives 5*2-1+2 = 11 columns.
		int numcellswidth=(mazewidth*2-1) +2;
		int numcellsheight = (mazeheight*2-1)+2;
		String[][] maze = new String[numcellswidth][numcellsheight];

		
//First we set the whole maze to wall
		for(int h=0; h<numcellswidth;h++){
			for(int k=0; k<numcellsheight;k++){
				maze[h][k]="#";
			}
		}
//Next we add in the floor markers depending on if there is a wall between the cardinal directions or not
		int counteri=0;
		for (int i = 0; i < mazewidth; i++) {
			int counterj=0;
			for (int j = 0; j < mazeheight; j++) {
				// counteri equals i, so cell (i,j) lands at (2i+1, 2j+1), with its east wall at
				// column 2i+2 and its south wall at row 2j+2.
				maze[i+counteri+1][j+counterj+1]=".";
				if(i+1<mazewidth){
					if(cell[i][j].haswalleast){
						maze[i+counteri+1+1][j+counterj+1]="#";
					}
					else{
						maze[i+counteri+1+1][j+counterj+1]=".";
					}
					
				}
				if(j+1<mazeheight){
					if(cell[i][j].haswallsouth){
						maze[i+counteri+1][j+counterj+1+1]="#";
					}
					else{
						maze[i+counteri+1][j+counterj+1+1]=".";
					}
				}
				counterj++;
			}
			counteri++;
		}
		
//Finally, we remove a random number of walls, but only walls that are adjacent to two floors. This helps prevent a really 'blocky' looking maze
//without having to modify the maze generation.   		
		int wallstoopen=mazeheight*mazewidth;
		// Each try picks one random spot, so at most mazewidth*mazeheight walls open, usually far
		// fewer.
		for(int u=0; u<wallstoopen; u++){
			int randomx=rand.nextInt(numcellswidth);
			int randomy=rand.nextInt(numcellsheight);
			if(maze[randomx][randomy]=="#"){
						// Only straight wall pieces with floor on both sides open. The bound
						// checks also keep index 0 and the last row or column from ever opening,
						// so the outer border stays closed.
						if((randomx-1 > 0 && maze[randomx-1][randomy]=="#" && randomx+1 < numcellswidth && maze[randomx+1][randomy]=="#" && randomy-1 > 0 && maze[randomx][randomy-1]=="." && randomy+1 < numcellsheight && maze[randomx][randomy+1]==".") || (randomx-1 > 0 && maze[randomx-1][randomy]=="." && randomx+1 < numcellswidth && maze[randomx+1][randomy]=="." && randomy-1 > 0 && maze[randomx][randomy-1]=="#" && randomy+1 < numcellsheight && maze[randomx][randomy+1]=="#")){
							maze[randomx][randomy]=".";
						}
					}
				}
		
		return spawnCharAndMonsterandExit( maze);
	}

	public static String[][] spawnCharAndMonsterandExit(String[][] maze){
		//Char spawns at a random cell inside the border
		final int playerX=rand.nextInt(mazewidth*2-1)+1;
		final int playerY=rand.nextInt(mazeheight*2-1)+1;
		maze[playerX][playerY]="@";
		
		//Monster spawns in the half of the maze opposite to the char
		int y=rand.nextInt(mazeheight*2-1)+1;
		int x;
		// With mazewidth 5, a playerX above 5 puts the monster in columns 1 to 5, otherwise in
		// columns 4 to 8.
		if(playerX>mazewidth)
			x=rand.nextInt(mazewidth-1+1)+1; //1 to mazewidth
		else{
			x=rand.nextInt(mazewidth-1+1)+(mazewidth-1);	//mazewidth-1 to end
		}
		// The two column ranges meet at mazewidth-1 and mazewidth, so the row is drawn again
		// while the monster would stand on the player.
		while(x==playerX && y==playerY){
			y=rand.nextInt(mazeheight*2-1)+1;
		}
		maze[x][y]="M";
		
		//Level end replaces a random wall inside the border
		String picked="M";
		while(picked!="#"){
			x=rand.nextInt(mazewidth*2-1)+1;
			y=rand.nextInt(mazeheight*2-1)+1;
			picked=maze[x][y];
		}
		maze[x][y]=">";
	
		
		return maze;
	}
	public static String converToString(String[][] grid){
		String maze="";
		// Rows run along y, and each ends with ";". A 2 by 2 maze gives five rows of five
		// characters, 30 characters in all.
		for(int k=0; k<(mazeheight*2-1) +2;k++){
			String row="";
			for(int h=0; h<(mazewidth*2-1) +2;h++){
				maze+=grid[h][k];
				row+=grid[h][k];
			}
			Log.w("Monles", row);
			maze+=";";
			
		}
		return maze;
	}

	
}
