package com.calvalio.themonsteronefree.actors;

/**
 * Called from GameCounter.update after the count has already been reset to zero.
 */
public interface CounterListener {

    /**
     * Executed once a counter was triggered
     * @param counter the GameCounter instance
     */
    void counterTriggered(GameCounter counter);
}
