/*
 * Builds enemies for map tiles. Whatever type is asked for, it makes a Monster named Demon at the
 * given grid cell, with close-player movement, random health, a move counter limit of 10 and the
 * monster texture.
 */
package com.calvalio.themonsteronefree.map;

import android.graphics.PointF;

import com.threed.jpct.Object3D;
import com.calvalio.resource.GameResource;
import com.calvalio.resource.TextureResource;
import com.calvalio.themonsteronefree.CommonData;
import com.calvalio.themonsteronefree.R;
import com.calvalio.themonsteronefree.actors.Enemy;
import com.calvalio.themonsteronefree.actors.GameCounter;

public class EnemyCreationFactory {
	
	/**
	 * The level is not used; Monster is returned for every level.
	 */
	public static MapTile.TileType getRandomEnemy(final int level) {
		return MapTile.TileType.Monster;
	}
	
	public static Enemy createEnemy(Object3D model, MapTile.TileType enemyType, int x, int y, int level) {
		Enemy.EnemyMovementLogic logic;
		Enemy enemy = null;
		int stat = 0;
		
		// the passed-in type is ignored; the enemy type is always chosen here
		enemyType = getRandomEnemy(level);
		switch(enemyType) {
		case Monster:
			logic = Enemy.EnemyMovementLogic.ClosePlayer;
			// stat is shared by both damage values, which are each stat plus 20.
			stat = CommonData.nextRandomInt(25);
			enemy = new Enemy(enemyType, logic);
			enemy.obj3d = model;
			// Health is 250 plus a draw bounded by 350; a draw of 100 gives 350.
			initHealth(enemy, CommonData.nextRandomInt(350)+250);
			initCombatDamage(enemy, stat+20, stat+20);
			enemy.setName("Demon");
			enemy.setPosition(new PointF(x, y));
			// Previous and current position start equal.
			enemy.setPrevPosition(new PointF(x, y));
			enemy.setCounterLimit(GameCounter.CounterType.MoveCounter, 10.0F);
			enemy.addResource(new TextureResource(GameResource.ResourceType.EnemyNormalTexture, R.raw.monster, "monster"));
			break;
		
		default:
			break;
		}
		
		return enemy;
	}
	
	private static void initHealth(Enemy enemy, final int health) {
		enemy.setHealth(health);
	}
	
	private static void initCombatDamage(Enemy enemy, final int meleeDamage, final int rangedDamage) {
	}
	
}
