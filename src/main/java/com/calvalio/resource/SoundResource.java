package com.calvalio.resource;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.calvalio.themonsteronefree.SoundHandler;

/*
 * A resource that can be used to get a sound used by the game during rendering
 */
public class SoundResource extends GameResource {
	private static final long serialVersionUID = 221138709044418376L;

	public SoundResource(ResourceType aType, int aId, String aName) {
		super(aType, aId, aName);
	}
	
	/**
	 * Music is never registered here; other sounds are added once per name, so a repeat load does
	 * nothing.
	 */
	public void loadResource(Context context) {
		//only load sound if it is not music
		if (this.getType() != ResourceType.Music) {
			Logger.log("loading sound resource name:" + this.getName() + " id :" + this.getId());
			
			if (!SoundHandler.getInstance().containsSound(this.getName()))
				SoundHandler.getInstance().addSound(this.getName(), this.getId());
		}
	}
	
	@Override
	public void unloadResource(FrameBuffer buf) {
		// Runs for every type; the check makes a second unload do nothing.
		if (SoundHandler.getInstance().containsSound(this.getName()))
			SoundHandler.getInstance().removeSound(this.getName(), this.getId());		
	}
}
