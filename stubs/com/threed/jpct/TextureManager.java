// Stand-in for jPCT-AE's TextureManager (jPCT-AE is served by no registry): keeps textures by name.
package com.threed.jpct;

import java.util.HashMap;

public class TextureManager {
    private static final TextureManager sInstance = new TextureManager();

    private final HashMap<String, Texture> mTextures = new HashMap<String, Texture>();

    public static TextureManager getInstance() {
        return sInstance;
    }

    public synchronized boolean containsTexture(String name) {
        return mTextures.containsKey(name);
    }

    public synchronized void addTexture(String name, Texture texture) {
        mTextures.put(name, texture);
    }

    public synchronized Texture getTexture(String name) {
        return mTextures.get(name);
    }

    /**
     * Drops only the map entry; jPCT-AE also unloads the texture from the graphics memory of the
     * buffer.
     */
    public synchronized void removeAndUnload(String name, FrameBuffer buffer) {
        mTextures.remove(name);
    }

    public synchronized void flush() {
        mTextures.clear();
    }

    public void preWarm(FrameBuffer buffer) {
    }
}
