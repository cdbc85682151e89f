/*
 * One grid cell of a level: reset turns a level-string character into a TileType, with unknown
 * characters becoming Floor. GameLevel.setLevel then gives the cell its grid position, and
 * isBlocked decides whether the player or an enemy may enter.
 */
package com.calvalio.themonsteronefree.map;

import android.graphics.Point;

import java.io.Serializable;

public class MapTile implements Serializable {
	private static final long serialVersionUID = -6842326778563975071L;
	private int mX = 0;
	private int mY = 0;
	/**
	 * 1 for walls read from '1'; a new tile otherwise has 0.
	 */
	private int mSpecialTextureNbr = 0;
	private char mCharacter = ' ';
	private int mLevel = 0;
	private TileType mType;

	/**
	 * Gives a Floor tile with character ' ', while reset(' ') gives Empty.
	 */
	MapTile() {
        mType = TileType.Floor;
	}

    public MapTile(final char character, final int level) {
        reset(character, level);
	}
	
	/**
	 * True only for Monster tiles.
	 */
	public boolean isEnemy() {
		boolean isEnemy = false;
        switch (getType()) {
			case Monster:
                isEnemy = true;
                break;

			default:
                break;
		}
        return isEnemy;
	}

    /**
     * mSpecialTextureNbr is set only for '1' and is not cleared here, so a tile reset from '1' to
     * another character keeps 1.
     */
    public void reset(char character, int level) {
        mCharacter = character;
        mLevel = level;

		switch (character) {
		case '.':
    			mType = TileType.Floor;
			break;
		case '@':
    			mType = TileType.Player;
			break;
		case 'M':
                mType = TileType.Monster;
			break;
		case '#':
    			mType = TileType.Wall;
			break;
		case '1':
    			mType = TileType.Wall;
			mSpecialTextureNbr = 1;
			break;
		case '=':
    			mType = TileType.SquareObstacle;
			break;
		case '%':
    			mType = TileType.Floor;
			break;
		case '-':
    			mType = TileType.Floor;
			break;
		case 'i':
    			mType = TileType.Floor;
			break;
		case '>':
    			mType = TileType.Stairs_Down;
			break;
		case '<':
    			mType = TileType.Stairs_Up;
			break;
		case '!':
    			mType = TileType.Floor;
			break;
        case ',':
                mType = TileType.Light;
                break;
		case '[':
    			mType = TileType.Floor;
			break;
		case ' ':
    			mType = TileType.Empty;
			break;
		case 'h':
    			mType = TileType.Floor;
			break;
		case 'p':
    			mType = TileType.Floor;
			break;
		default:
    			mType = TileType.Floor;
			break;
		}
	}
	
	public char getCharacter() {
		return mCharacter;
	}

    public int getLevel() {
        return mLevel;
    }
	
	public int getSpecialTextureNbr() {
		return mSpecialTextureNbr;
	}
	
	public void setPos(final Point p) {
		mX = p.x;
		mY = p.y;
	}

    public void setPos(final int x, final int y) {
        this.mX = x;
        this.mY = y;
    }
	
	/**
	 * Returns a new Point each call; changing it does not move the tile.
	 */
	public Point getPos() {
		return new Point(mX, mY);
	}

    public TileType getType() {
        return mType;
    }

    public void setType(final TileType type) {
        mType = type;
    }

    /**
     * For the player only Wall and SquareObstacle block; for an enemy, stairs and Monster tiles
     * block too. Stairs_Down, for example, gives false for the player and true for an enemy.
     */
    public boolean isBlocked(boolean enemy) {
        boolean isBlocked = false;

		switch (mType) {
            case Wall:
                isBlocked = true;
                break;
            case Stairs_Down:
                isBlocked = enemy;
                break;
            case Stairs_Up:
                isBlocked = enemy;
                break;
            case SquareObstacle:
                isBlocked = true;
                break;
            default:
                break;
		}

        // The Monster check applies only when the terrain itself does not already block.
        if (enemy && isBlocked == false) {
            isBlocked = isEnemy();
        }

        return isBlocked;
	}

	public static enum TileType {
		Empty,
		Floor,
		Wall,
		Stairs_Up,
		Stairs_Down,
		Player,
		Light,
		SquareObstacle,
        Monster
    }
}
