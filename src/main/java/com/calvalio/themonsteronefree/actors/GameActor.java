/*
 * GameActor is the base actor state: health, grid position and previous position, a resource map
 * keyed by type, and health listeners. Listeners and positions are transient, so after
 * deserialization they are absent until initialize rebuilds them. initialize must run before
 * setHealth or addListener on a deserialized actor. Each position change first copies the current
 * position into the previous one.
 */
package com.calvalio.themonsteronefree.actors;

import android.graphics.PointF;

import com.calvalio.resource.GameResource;
import com.calvalio.resource.GameResource.ResourceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class to represent actors
 */
public class GameActor implements Serializable {

    private static final long serialVersionUID = -2419220812680686350L;

    /**
     * Current hit points
     */
    private int mHealth;
    /**
     * Actual position
     */
    private transient PointF mPosition = new PointF();

    /**
     * Holds a copy of the coordinates, never a shared reference to mPosition.
     */
    private transient PointF mPrevPosition = new PointF();

    /**
     * Actor resources collection
     */
    private HashMap<ResourceType, GameResource> mResources = new HashMap<ResourceType, GameResource>();

    private transient ArrayList<GameActorListener> mListeners = new ArrayList<GameActorListener>();

    /**
     * Discards all listeners and resets both positions to (0,0).
     */
    public void initialize() {
        mListeners = new ArrayList<GameActorListener>();
        mPosition = new PointF();
        mPrevPosition = new PointF();
    }

    public void addListener(GameActorListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(GameActorListener listener) {
        mListeners.remove(listener);
    }

    protected ArrayList<GameActorListener> getListeners() {
        return mListeners;
    }

    /**
     * Add a resource to the actor collection
     */
    public void addResource(GameResource resource) {
        // Only one resource per type is kept; adding another of the same type replaces the earlier
        // one.
        mResources.put(resource.getType(), resource);
    }

    public HashMap<ResourceType, GameResource> getResources() {
        return mResources;
    }

    public GameResource getResource(ResourceType type) {
        return mResources.get(type);
    }

    public int getHealth() {
        return mHealth;
    }

    public void setHealth(int health) {
        mHealth = health;

        // Listeners are notified on every call, even when the value is unchanged.
        for (int i = 0; i < mListeners.size(); ++i) {
            mListeners.get(i).healthChanged(this, mHealth);
        }
    }

    public PointF getPosition() {
        return mPosition;
    }

    public void setPosition(PointF position) {
        // The passed point itself becomes the position, so later changes to that object by the
        // caller move the actor.
        setPrevPosition(mPosition);
        mPosition = position;
    }

    public void setPosition(int x, int y) {
        setPrevPosition(mPosition);
        // Mutates the existing point in place rather than replacing it.
        mPosition.set(x, y);
    }

    public void setPosition(float x, float y) {
        setPrevPosition(mPosition);
        mPosition.set(x, y);
    }

    public PointF getPrevPosition() {
        return mPrevPosition;
    }

    public void setPrevPosition(PointF pos) {
        // Copies coordinates so the previous position stays fixed when the current one is mutated
        // in place.
        mPrevPosition.set(pos.x, pos.y);
    }

    public void setPrevPosition(int x, int y) {
        mPrevPosition.set(x, y);
    }

    public void setPrevPosition(float x, float y) {
        mPrevPosition.set(x, y);
    }
}
