/*
 * Describes one game asset by type, numeric id and name. Each subclass loads the asset with an
 * Android Context and unloads it against a jPCT FrameBuffer.
 */
package com.calvalio.resource;

import android.content.Context;

import com.threed.jpct.FrameBuffer;

import java.io.Serializable;

/*
 * Base class for a game resource.
 */
public abstract class GameResource implements Serializable {
	private static final long serialVersionUID = -3140244759454324760L;

	public enum ResourceType
	{
		Notype,
		WallTexture,
		FloorTexture,
		CeilingTexture,
		DownstairsTexture,
		EnemyNormalTexture,
		SwipeLineTexture,
		SwipeLineTextureHit,
		SquareObstacleTexture,
		EnemyMoveSound,
		PlayerMoveSound,
		PlayerSwipeSound,
		Music
	}

	/**
	 * Stays -1 unless the constructor sets it. TextureResource skips loading for any negative id.
	 */
	private int mId = -1;
	private ResourceType mType = ResourceType.Notype;
	private String mName;

	public GameResource(ResourceType aType, int aId, String aName) {
		mType = aType;
		mId = aId;
		mName = aName;
	}

	
	public int getId() { return mId; }
	public String getName()	{ return mName; }
	public ResourceType getType() { return mType; }
	
	public abstract void loadResource(Context context);
	public abstract void unloadResource(FrameBuffer buf);
};
