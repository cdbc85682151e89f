/*
 * Renders the jPCT world on the GL thread and moves the camera in response to calls from the game.
 * updateMove adds a step or turn to a staging camera and sets a flag. On the next frame,
 * updateCamera copies that into the world camera. With no move pending, fixCameraPosition snaps
 * the camera onto the idle character's cell. Surface callbacks reset readiness and request a
 * texture prewarm. onDrawFrame then draws, overlays swipe points in fight mode, caps frame time
 * and notifies the listener once ready.
 */
package com.calvalio.themonsteronefree;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.calvalio.resource.GameResource;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameGLRenderer implements GLSurfaceView.Renderer {
	public FrameBuffer fb = null;
	
	private GameData mGameData = null;
	private World mWorld = null;
	
	private RGBColor back = new RGBColor(0, 0, 0);
	public boolean drawHit = false;

	public int fps = 0;
	private long time = System.currentTimeMillis();
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	
	/**
	 * Set false by both surface callbacks and set true again after the first complete frame that
	 * follows.
	 */
	private volatile boolean mIsReady = false;
	private boolean mDrawSwipes = true;

	/**
	 * Holds the pending camera position between updateMove and the next updateCamera.
	 */
	private Camera tmpCamera = new Camera();
	/**
	 * Pending yaw in radians, applied once and then reset to zero.
	 */
	private float rotate = 0.0f;
	private boolean updatePos = false;
	
	private ArrayList<Point> lastSwipeList;
	
	private GLRendererListener mListener = null;
	private boolean doPreWarm = false;
	/**
	 * Counts seconds whose frame count stayed below 10. It is not reset by faster seconds, so the
	 * sixth slow second triggers a compaction.
	 */
	private int memoryFreeCounter = 0;
	
	public GameGLRenderer(GLRendererListener listener) {
		drawHit = false;
		mIsReady = false;
		lastSwipeList = new ArrayList<Point>();
		mListener = listener;
		mDrawSwipes = true;
	}
	
	public synchronized void setGameData(GameData gameData) {
		mGameData = gameData;
		mWorld = mGameData.getWorld();
	}

	public synchronized boolean isReady() {
		return mIsReady;
	}

	public void cleanup() {
		// Clean up
		if (fb != null) {
			fb.dispose();
			fb = null;
		}
		lastSwipeList.clear();
		mWorld = null;
	}	

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger.log("onSurfaceCreated");
		
		mIsReady = false;
		if (mListener!=null) mListener.rendererLoading();

		// A new buffer is built here only when one already existed, and it uses the last stored
		// size. onSurfaceChanged always builds one.
		if (fb != null) {
			fb.dispose();
			fb = new FrameBuffer(gl, mScreenWidth, mScreenHeight);
		}

		doPreWarm = true;
		
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Logger.log("onSurfaceChanged");
		mIsReady = false;
		if (mListener!=null) mListener.rendererLoading();

		if (fb != null) {
			fb.dispose();			
		}

		fb = new FrameBuffer(gl, w, h);

		mScreenWidth = w;
		mScreenHeight = h;
		
		doPreWarm = true;
		
	}
	
	/**
	 * Rereads the world from game data every call, replacing whatever setWorld stored.
	 */
	public synchronized World getWorld() {
		mWorld = mGameData.getWorld();
		return mWorld;
	}
	
	public synchronized void setWorld(World world) {
		mWorld = world;

		if (world !=null) {
			Camera c = world.getCamera();
			// Seeds the staging camera from the current camera so the first move starts from where
			// the view already is.
			tmpCamera.setPosition(c.getPosition());
		}
	}
	
	public void onDrawFrame(GL10 gl) {

		if (fb == null) {
			Logger.log("framebuffer is null", 1);
			return;
		}
		
		if (mGameData == null) {
			Logger.log("onDrawFrame: mGameData is null", 1);
			return;
		} else if (!mGameData.worldBuilt) {
			return;
		}
		
		World world = getWorld();
		if (world == null) {
			Logger.log("onDrawFrame: world is zero", 1);
			return;
		}

		long startTime = System.currentTimeMillis();
		
		updateCamera();
		
		//Prewarm
		if (doPreWarm) {
			// Runs on the first drawn frame after a surface change, so textures are uploaded
			// before rendering.
			TextureManager.getInstance().preWarm(fb);
			MemoryHelper.compact();
			doPreWarm = false;
		}

		// Draw
		
		try {
			fb.clear(back);
			world.renderScene(fb);
			world.draw(fb);
		}
		catch(Exception e) {
					
		}
		
		if (mGameData.fightMode && mDrawSwipes) {
			drawSwipe();
		}
		
		fb.display();
		
		// Counts frames per one-second window, then starts a new window.
		if (System.currentTimeMillis() - time >= 1000) {
			if (fps < 10) {
				memoryFreeCounter++;
				if (memoryFreeCounter > 5) {
					MemoryHelper.compact();
					System.gc();
					memoryFreeCounter = 0;
				}
			}
				
			fps = 0;
			time = System.currentTimeMillis();
		}
		fps++;
		
		/*
		 * Cap the frame rate at roughly 30 frames per second.
		 * 
		 * With maxMoveFrames at 15 a player move takes about half a second.
		 */
		long endTime = System.currentTimeMillis() - startTime;
		// Pads each frame to about 35 ms. For example, a 20 ms frame sleeps 15 ms, giving roughly
		// 28 frames per second.
		if (endTime < 35) {
			try {
				Thread.sleep(35 - endTime);
			} catch (InterruptedException ignored) {
			}
		}

		// The listener is told once per surface setup, not on every frame.
		if (!mIsReady) {
			mIsReady = true;	
			if (mListener!=null) mListener.rendererReady();			
		}	

	}

	public synchronized void updateCamera() {
		World world = getWorld();
		
		if (world !=null) {
			if (updatePos) {
				Camera c = world.getCamera();
				c.setPosition(tmpCamera.getPosition());
				c.rotateY(rotate);
				rotate = 0f;
				updatePos = false;
			} else {
				fixCameraPosition();
			}
		}
		
	}
	
	/**
	 * Snaps the camera to the character's position while the character is not moving.
	 */
	public synchronized void fixCameraPosition() {
		World world = getWorld();
		
		if (world != null) {			
			Camera camera = world.getCamera();
			
			if (mGameData != null && mGameData.mCharacter != null && !mGameData.mCharacter.isMoving()) {
				PointF pos = mGameData.mCharacter.getPosition();
				
				SimpleVector cpos = camera.getPosition();
				
				// Character x maps to camera z and character y to camera x. For example, cell (2,
				// 5) puts the camera at (15, 0, 6).
				float adjustedX = pos.x * CommonData.boxSize;
				float adjustedY = pos.y * CommonData.boxSize;
				
				// The position is written only when it differs, so an idle camera is not reset
				// every frame.
				if (cpos.x != adjustedY || cpos.z != adjustedX) {
					tmpCamera.setPosition(adjustedY, 0f, adjustedX);
					camera.setPosition(adjustedY, 0f, adjustedX);
				}
			}
		}
	}
	
	public synchronized void updateMove(final float nowMoveX, final float nowMoveY) {
		World world = getWorld();
		
		if (world != null) {
			
			Camera camera = world.getCamera();
			
			SimpleVector direction = camera.getDirection();

			// Negative y steps along the view direction and positive y steps against it. The
			// direction is flattened to the ground plane and applied at 1/15 per call, so 15 calls
			// cover one 3-unit cell.
			if (nowMoveY < 0) {
				direction.scalarMul(CommonData.boxSize);
				direction.set(direction.x, 0f, direction.z);
				tmpCamera.moveCamera(direction, 1f / CommonData.maxMoveFrames);
			} else if (nowMoveY > 0) {
				direction.scalarMul(-CommonData.boxSize);
				direction.set(direction.x, 0f, direction.z);
				tmpCamera.moveCamera(direction, 1f / CommonData.maxMoveFrames);
			} else {
				if (nowMoveX < 0) {
					// Each call turns by pi/30, so 15 calls make a quarter turn, matching the 15
					// frames of a step.
					rotate += (float) Math.PI / CommonData.GAMELOOP_SECOND_MULTIPLIER;
				} else if (nowMoveX > 0) {
					rotate -= (float) Math.PI / CommonData.GAMELOOP_SECOND_MULTIPLIER;
				}
			}
			
			updatePos = true;
		}
	}

	public synchronized void clearLastSwipeList() {
		lastSwipeList.clear();
	}
	
	/**
	 * Copies the points, so later changes to the caller's list do not affect drawing.
	 */
	public synchronized void setLastSwipeList(ArrayList<Point> aValue) {
		lastSwipeList.clear();
		lastSwipeList.addAll(aValue);
	}
	
	public void setDrawSwipes(boolean aValue) {
		mDrawSwipes = aValue;
	}
	
	public synchronized void drawSwipe() {
		if (mGameData != null && mDrawSwipes) {
			GameResource res = mGameData.mResourceHandler.getSingleResource(GameResource.ResourceType.SwipeLineTexture);
			
			if (res != null) {
				try 
				{
					String swipeName = res.getName();
					
					if (drawHit == false)
					{
						for (int i = 0; i < lastSwipeList.size(); i++)
						{
							// Draws an 8x8 patch taken from offset (8, 8) of the swipe texture at
							// each recorded point.
							fb.blit(	TextureManager.getInstance().getTexture(swipeName),
										8, 8, 
										lastSwipeList.get(i).x, lastSwipeList.get(i).y,
										8, 8, true);		
						}
					}
					else
					{						
						for (int i = 0; i < lastSwipeList.size(); i++)
						{
							// A hit texture is chosen at random for each point, so the hit trail
							// mixes the loaded variants.
							ArrayList<GameResource> textures = mGameData.mResourceHandler.getResourceByType(GameResource.ResourceType.SwipeLineTextureHit);
							
							String bloodySwipeName = textures.get(CommonData.nextRandomInt(textures.size())).getName();
							
							Texture t = TextureManager.getInstance().getTexture(bloodySwipeName);
							
							fb.blit(	TextureManager.getInstance().getTexture(bloodySwipeName), 
										t.getWidth(), t.getHeight(), 
										lastSwipeList.get(i).x, lastSwipeList.get(i).y,
										t.getWidth(), t.getHeight(), true);		
						}
					}
				} catch(Exception e) {
					//ignore
				}
			}
		}
	}
}
