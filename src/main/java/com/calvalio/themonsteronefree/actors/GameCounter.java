/*
 * GameCounter counts update calls and fires when the count reaches its limit, then restarts from
 * zero. The caller drives it one step per call, for example from an enemy state update. A trigger
 * is reported both through the boolean return value and through the optional listener. The active
 * flag is stored alongside, but update does not read it.
 */
package com.calvalio.themonsteronefree.actors;

import java.io.Serializable;

public class GameCounter implements Serializable {

    private static final long serialVersionUID = 5804774120140765182L;

    public enum CounterType {
        MoveCounter
    }

    /**
     * Toggled only through setActive; update counts regardless of it.
     */
    private boolean         mIsActive = false;
    private CounterType     mType = CounterType.MoveCounter;
    private float           mCounterValue = 0f;
    private float           mCounterLimit = 0f;
    private CounterListener mCounterListener = null;

    public GameCounter(CounterType type, float counterLimit) {
        mType = type;
        mCounterLimit = counterLimit;
    }

    /**
     * Clears progress without notifying the listener.
     */
    public void reset() {
        mCounterValue = 0f;
    }

    public CounterType getType() {
        return mType;
    }

    public float getLimit() {
        return mCounterLimit;
    }

    /**
     * Lowering the limit to or below the current count makes the next update trigger.
     */
    public void setLimit(float limit) {
        mCounterLimit = limit;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean status) {
        mIsActive = status;
    }

    public void setCounterListener(CounterListener listener) {
        mCounterListener = listener;
    }

    /**
     * Advance the counter by one step, resetting it and notifying the listener once the limit is reached
     * @return true if the counter was triggered
     */
    public boolean update() {

        // With a limit of 30, calls 1 to 29 return false and call 30 returns true; counting then
        // restarts. A limit of 1 or less triggers on every call.
        mCounterValue += 1.0f;

        if (mCounterValue >= mCounterLimit) {
            mCounterValue = 0f;
            if (mCounterListener != null) {
                mCounterListener.counterTriggered(this);
            }
            return true;
        }
        return false;
    }
}
