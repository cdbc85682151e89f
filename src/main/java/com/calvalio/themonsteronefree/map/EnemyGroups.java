/*
 * Numeric ids for level tile sets, 0 to 9; GameLevel keeps one of them as its tile set, defaulting
 * to LEVELTYPE_SMOOTHWALL.
 */
package com.calvalio.themonsteronefree.map;

import java.io.Serializable;

public class EnemyGroups implements Serializable {
	//don't forget to change LEVELTYPES_SIZE after modifying
	public static final int LEVELTYPE_PARK = 0;
	public static final int LEVELTYPE_FOREST = 1;
	public static final int LEVELTYPE_DUNGEON = 2;
	public static final int LEVELTYPE_ROCKWALL = 3;
	public static final int LEVELTYPE_ROCKWALL3 = 4;
	public static final int LEVELTYPE_CRYPT = 5;
	public static final int LEVELTYPE_ROUGHB = 6;
	public static final int LEVELTYPE_LIGHTSLAB = 7;
	public static final int LEVELTYPE_SMOOTHWALL = 8;
	public static final int LEVELTYPE_HELL = 9;
	/**
	 * Count of the ids above, one more than the largest id, 9.
	 */
	public static final int LEVELTYPES_SIZE = 10;
	private static final long serialVersionUID = 9070101019025934729L;

	public EnemyGroups() {
	}
}
