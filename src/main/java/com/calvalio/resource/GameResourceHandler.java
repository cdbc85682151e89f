/*
 * Keeps the loaded resources in load order. Each resource is loaded before it is added to the
 * list. Lookups scan that list by type, and unloadResources tears everything down at once.
 */
package com.calvalio.resource;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.TextureManager;
import com.calvalio.resource.GameResource.ResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameResourceHandler {
	private ArrayList<GameResource> mResources = new ArrayList<GameResource>();
	private Context mContext = null;
	
		
	public GameResourceHandler(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns the live list, so any change the caller makes affects the handler.
	 */
	public ArrayList<GameResource> getResources() {
		return mResources;
	}
	
	/**
	 * Returns the first match in load order, or null if no resource has the type.
	 */
	public GameResource getSingleResource(ResourceType type) {
		GameResource res = null;
		boolean found = false;
		
		for (int i = 0; !found && i < mResources.size(); ++i) {
			res = mResources.get(i);
			if (res.getType() == type) {
				found = true;
			}
		}
		return found?res:null;
	}

	/**
	 * Gathers every match, so several hit textures of one type can be picked from at random.
	 */
	public ArrayList<GameResource> getResourceByType(ResourceType type) {
		ArrayList<GameResource> res = new ArrayList<GameResource>();
		
		for (int i = 0; i < mResources.size(); ++i) {
			GameResource resource = mResources.get(i);
			if (resource.getType() == type) {
				res.add(resource);
			}
		}
		
		return res;
	}
	
	/**
	 * Loads before adding, so a resource whose load throws is never listed. Adding the same object
	 * twice lists it twice.
	 */
	public void loadResource(GameResource res) {
		res.loadResource(mContext);
		mResources.add(res);
	}
	
	/**
	 * The map holds one resource per type, and HashMap iteration order is unspecified, so the load
	 * order here is too.
	 */
	public void loadResources(HashMap<ResourceType, GameResource> newResources) {
		Iterator<Map.Entry<ResourceType, GameResource>> it = newResources.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ResourceType, GameResource> pairs = it.next();
			GameResource res = pairs.getValue();
			res.loadResource(mContext);
			mResources.add(res);
		}
	}
	
	public void loadResources(ArrayList<GameResource> newResources) {
		for (int i = 0; i < newResources.size(); ++i) {
			GameResource res = newResources.get(i);
			res.loadResource(mContext);
			mResources.add(res);
		}
	}
	
	/**
	 * Each resource unloads itself first. The list is then cleared, and the texture manager is
	 * flushed for any texture still registered.
	 */
	public void unloadResources(FrameBuffer buf) {
		for (int i = 0; i < mResources.size(); ++i) {
			GameResource res = mResources.get(i);
			res.unloadResource(buf);
		}
		mResources.clear();
		TextureManager.getInstance().flush();
		System.gc();
	}
}
