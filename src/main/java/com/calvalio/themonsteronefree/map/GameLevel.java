/*
 * Holds one maze level: rows of MapTile, a parallel grid of per-tile visibility values, RGB light
 * and ambient colours, names, death texts and a list of resources. The constructor picks random
 * light colours. generateLevelFromVariables then builds the grid from a ';'-separated level
 * string, applies the death text and tile-set textures, and adds one music track. Callers set the
 * level string, tile set and music choice before that call, since it reads them.
 */
package com.calvalio.themonsteronefree.map;

import com.threed.jpct.Logger;
import com.calvalio.resource.GameResource;
import com.calvalio.resource.SoundResource;
import com.calvalio.themonsteronefree.CommonData;
import com.calvalio.themonsteronefree.R;

import java.io.Serializable;
import java.util.ArrayList;

public class GameLevel implements Serializable {
    public static final int GAMELEVEL_MAX_WIDTH = 25;
    public static final int GAMELEVEL_MAX_HEIGHT = 25;
    private static final long serialVersionUID = 4016046897873858115L;
    private int mLevelNumber = 0;
    /**
     * Outer list is rows (y), inner list is columns (x); rows may differ in length.
     */
    private ArrayList<ArrayList<MapTile>> mLevel;
    private ArrayList<GameResource> mResources;
    /**
     * Same shape as mLevel; setLevel rebuilds it with every entry 0.
     */
    private ArrayList<ArrayList<Integer>> mVisibleTiles;
    private ArrayList<Integer> mLevelChangePictures;
    int[] mLevelLights = new int[3];
    int[] mAmbientLight = new int[3];
    private String mLevelName = "";
    private boolean mSkyBox = false;
    private String deathDescription = "";
    private String purityDeathDescription = "";
    /**
     * Tile characters row by row, each row ended by ';'.
     */
    private String mLevelString = "";
    /**
     * 0 to 6 picks a fixed track; any other value is replaced by a random pick.
     */
    private int mMusicSelection = 0;
    private int mTileSet = EnemyGroups.LEVELTYPE_SMOOTHWALL;

    public GameLevel(final int levelNumber) {
        mLevel = new ArrayList<>();
        mResources = new ArrayList<>();
        mVisibleTiles = new ArrayList<>();
        mLevelChangePictures = new ArrayList<>();
        // The three light channels share a budget of 155 above a base of 100; if nextRandomInt
        // returns 59 then 29, the channels are 160, 130 and 165.
        int lightRange = 155;
        int light = CommonData.nextRandomInt(lightRange) + 1;
        mLevelLights[0] = light + 100;
        lightRange -= light;
        // If the first draw took the whole budget, the bound becomes 1 so the second draw still
        // has a positive bound.
        if (lightRange == 0) {
            lightRange = 1;
        }
        light = CommonData.nextRandomInt(lightRange) + 1;
        mLevelLights[1] = light + 100;
        lightRange -= light;
        mLevelLights[2] = lightRange + 100;
        // Ambient light starts as a grey of 110 on each channel.
        mAmbientLight[0] = 110;
        mAmbientLight[1] = 110;
        mAmbientLight[2] = 110;
        mLevelNumber = levelNumber;
    }

    public void generateLevelFromVariables() {
        Logger.log("generateLevelFromVariables");
        ArrayList<ArrayList<MapTile>> aLevel = new ArrayList<>();
        ArrayList<MapTile> row = new ArrayList<>();
		// Characters after the last ';' never form a row, so the string must end with ';'; an
		// empty string gives an empty grid.
		for (int i = 0; i < mLevelString.length(); i++) {
			if (mLevelString.charAt(i) == ';') {
                aLevel.add(row);
                row = new ArrayList<>();
			} else {
				// Every tile gets this level's number here, and its position later from setLevel.
				MapTile tile = new MapTile(mLevelString.charAt(i), mLevelNumber);
				row.add(tile);
			}							
		}
        // Assigns tile positions and rebuilds the visibility grid for the new rows.
        setLevel(aLevel);

        DeathTextGenerator.setLevelDeathTexts(this);
        GameLevelCreationFactory.setDungeonTextureSet(this, mTileSet);

        // Out-of-range choices such as -1 or 7 are replaced by a random choice, and the new value
        // is kept in the field.
        if (mMusicSelection < 0 || mMusicSelection > 6)
            mMusicSelection = CommonData.nextRandomInt(7);

        // Each call appends a music resource; calling this twice leaves two tracks in the list.
        switch (mMusicSelection) {
            case 0:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.soundeffectsscaryambience, "soundeffectsscaryambience"));
                break;

            case 1:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.scarysound_mark_diangelo, "scarysound_artist_a"));
                break;

            case 2:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.scarydemonhaunting_adam_webb, "scarydemonhaunting_artist_b"));
                break;

            case 3:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.scaryambience, "scaryambience"));
                break;

            case 4:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.ominousnoises, "ominousnoises"));
                break;

            case 5:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.hauntedasylum, "hauntedasylum"));
                break;

            case 6:
                addResource(new SoundResource(GameResource.ResourceType.Music, R.raw.eeriesounds, "eeriesounds"));
                break;

            default:
                break;
        }
    }

    /**
     * Returns the live list, not a copy; changes made by callers alter the level.
     */
    public ArrayList<Integer> getLevelChangePictures() {
        return mLevelChangePictures;
    }

    public void addLevelChangePicture(final int image) {
        mLevelChangePictures.add(image);
    }

    public void setLevelName(final String name) {
		mLevelName = name;
	}

    public void setAmbientLight(final int r, final int g, final int b) {
        mAmbientLight[0] = r;
        mAmbientLight[1] = g;
        mAmbientLight[2] = b;
    }

    public void setLevelLights(final int r, final int g, final int b) {
        mLevelLights[0] = r;
        mLevelLights[1] = g;
        mLevelLights[2] = b;
    }

    /**
     * Takes the given grid as is. Each tile's position is set to its column and row, so the third
     * tile of the second row gets (2, 1), and all visibility values start at 0.
     */
    public void setLevel(ArrayList<ArrayList<MapTile>> level) {
        mLevel = level;
        mVisibleTiles = new ArrayList<>();
		for (int y = 0; y < level.size(); y++) {
			ArrayList<MapTile> row = level.get(y);
			ArrayList<Integer> vrow = new ArrayList<>();
            mVisibleTiles.add(vrow);
			for (int x = 0; x < row.size(); x++) {
					MapTile tile = row.get(x);
					tile.setPos(x, y);
					vrow.add(0);
			}
		}
	}

    public ArrayList<ArrayList<Integer>> getVisibleTiles() {
        return mVisibleTiles;
    }

    /**
     * Replaces the visibility grid without checking it against the tile grid's shape.
     */
    public void setVisibleTiles(ArrayList<ArrayList<Integer>> mVisibleTiles) {
        this.mVisibleTiles = mVisibleTiles;
    }

    /**
     * Returns the backing array, so writes by callers change this level's colours.
     */
    public int[] getAmbientLight() {
        return mAmbientLight;
    }

    public int[] getLevelLights() {
        return mLevelLights;
    }

    public ArrayList<ArrayList<MapTile>> getLevel() {
        return mLevel;
    }

    public int getLevelNumber() {
        return mLevelNumber;
    }

    public void addResource(final GameResource resource) {
        mResources.add(resource);
    }

    public ArrayList<GameResource> getResources() {
        return mResources;
    }

    public String getLevelName() {
        return mLevelName;
    }

    public boolean useSkyBox() {
        return mSkyBox;
    }

    public void setSkyBox(final boolean value) {
        mSkyBox = value;
    }
	
	public String getPurityDeathDescription() {
        return purityDeathDescription;
    }

    public void setPurityDeathDescription(final String text) {
        purityDeathDescription = text;
    }

    public String getDeathDescription() {
        return deathDescription;
    }

    public void setDeathDescription(String text) {
        deathDescription = text;
    }

    public String getLevelString() {
        return mLevelString;
    }

    public void setLevelString(String mLevelString) {
        this.mLevelString = mLevelString;
    }

    public int getMusicSelection() {
        return mMusicSelection;
    }

    public void setMusicSelection(int mMusicSelection) {
        this.mMusicSelection = mMusicSelection;
    }

    public int getTileSet() {
        return mTileSet;
    }

    public void setTileSet(int mTileSet) {
        this.mTileSet = mTileSet;
    }
}
