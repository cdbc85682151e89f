/*
 * Callbacks for an actor's health, attack start, attributes, purity and damage rating changes.
 */
package com.calvalio.themonsteronefree.actors;

public interface GameActorListener {

    void healthChanged(GameActor actor, int health);

    void attackStart(Enemy enemy);

    void attributeChanged(int attributeId, int attributeValue);

    void purityChanged(int purity);

    void effectiveDamageRatingChanged(int previous, int current);
}
