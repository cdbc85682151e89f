/*
 * Sets one fixed death description on the given level; the text does not depend on any of the
 * level's own fields.
 */
package com.calvalio.themonsteronefree.map;

public class DeathTextGenerator {
	public static void setLevelDeathTexts(GameLevel level) {
		String deathText = "The Monster ate your body, and now you are sentenced to roam the maze forever. You can use the power of the spirits of the maze to get another chance.";
		level.setDeathDescription(deathText);
	}
}
