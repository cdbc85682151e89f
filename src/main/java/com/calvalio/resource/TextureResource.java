/*
 * Loads a raw Android resource by id into a jPCT texture, compresses it and registers it under the
 * resource name. Unloading removes that name from the texture manager.
 */
package com.calvalio.resource;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

/*
 * A resource that can be used to get textures used by the game during rendering
 */
public class TextureResource extends GameResource {
	private static final long serialVersionUID = -4032922029934745367L;

	public TextureResource(ResourceType aType, int aId, String aName) {
		super(aType, aId, aName);
	}
	
	/**
	 * Skips negative ids. Also skips names already registered, so resources sharing a name share
	 * one texture.
	 */
	public void loadResource(Context context) {
		//only load texture if it does not already exist
		if (getId() >= 0 && !TextureManager.getInstance().containsTexture(this.getName())) {
			Logger.log("loading texture resource name:" + this.getName() + " id :" + this.getId());
			
			try {
				Texture texture = new Texture(context.getResources().openRawResource(getId()), true);
				texture.compress();
				TextureManager.getInstance().addTexture(getName(), texture);
			}
			catch (Exception e) {
				Logger.log("Error while loading resource" + this.getName());
			}
		}
	}
	
	@Override
	public void unloadResource(FrameBuffer buf) {
		if (TextureManager.getInstance().containsTexture(this.getName())) {
			Logger.log("unloading texture resource name:" + this.getName() + " id :" + this.getId());
			// The framebuffer is passed so the texture can be released from the GL context as well
			// as removed.
			TextureManager.getInstance().removeAndUnload(this.getName(), buf);
		}
	}
}
