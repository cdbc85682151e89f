/*
 * Callbacks for combat gesture outcomes: critical hits, counter attacks and fatigue.
 */
package com.calvalio.themonsteronefree.actors;

public interface CombatGestureListener {

	void onCriticalHit();
	void onCriticalCounterAttack();
	void onCounterAttack();
	void onFatique();
}
