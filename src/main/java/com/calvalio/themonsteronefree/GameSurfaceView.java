/*
 * Turns touch and D-pad input into movement requests for the GameLoop by writing its public
 * fields, and records each touch path for swipe handling. On a drag, the offset since the last
 * accepted point is divided by the negated screen diagonal and becomes touchTurn (horizontal) or
 * touchTurnUp (vertical) once it exceeds 0.05. On release or cancel it clears the loop's input and
 * hands the collected points to GameLoop.swipeEnd. Events are ignored until setGameLoop has been
 * called, and while the game is paused.
 */
package com.calvalio.themonsteronefree;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.threed.jpct.Logger;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GameSurfaceView extends GLSurfaceView {

	private final static String TAG = "GameSurfaceView";
	GameLoop mGameLoop = null;
	
	/**
	 * -1 marks that no touch is in progress.
	 */
	private float xpos = -1;
	private float ypos = -1;
	private float lastMoveX = -1;
	private float lastMoveY = -1;
	
	private ArrayList<Point> swipeList;
	
	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		build();
	}
	
	public void setGameLoop(GameLoop loop) {
		mGameLoop = loop;
	}
	
	public boolean onTouchEvent(MotionEvent me) {
		
		boolean ret = false;
		
		if(mGameLoop == null) {
			Logger.log("onTouchEvent: mGameLoop is null", 1);
			return ret;
		}
		
		if(mGameLoop.gamePaused) return false;
		
		if(!hasFocus()) requestFocus();
		
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			
			xpos = me.getX();
			ypos = me.getY();
			mGameLoop.xpos = xpos;
			mGameLoop.ypos = ypos;
			lastMoveX = xpos;
			lastMoveY = ypos;
			
			swipeList.add(new Point((int)xpos, (int)ypos));
			
			ret = true;
		} else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
			
			xpos = me.getX();
			ypos = me.getY();
			
			// 위 구문후에 아래를 이용해서 Point Object를 만들어주고
			// swipeList에 추가해준다.
			
			swipeList.add(new Point((int)xpos, (int)ypos));
			
			xpos = -1;
			ypos = -1;
			lastMoveX = -1;
			lastMoveY = -1;
			mGameLoop.xpos = xpos;
			mGameLoop.ypos = ypos;
			mGameLoop.touchTurn = 0;
			mGameLoop.touchTurnUp = 0;
			mGameLoop.moveX = 0;
			mGameLoop.moveY = 0;
			mGameLoop.moveZ = 0;
			
			mGameLoop.swipeEnd(swipeList);
			
			// The list is cleared after it is handed over, so each gesture starts a new path.
			swipeList.clear();
			
			ret = true;
		} else if(me.getAction() == MotionEvent.ACTION_MOVE) {
			
			float mw = getWidth();
			float mh = getHeight();
			// Example: on a 480x800 view the diagonal is about 933, so a 50 px rightward drag
			// gives about -0.054, just past the threshold; a leftward drag gives a positive value.
			float md = (float)Math.sqrt(mw * mw + mh * mh);
			
			// Diff
			float dx = me.getX() - lastMoveX;
			float dy = me.getY() - lastMoveY;
			
			xpos = me.getX();
			ypos = me.getY();
			mGameLoop.xpos = xpos;
			mGameLoop.ypos = ypos;
			
			// Movement relative to the screen diagonal
			dx = dx / -md;
			dy = dy / -md;
			
			// positive is left
			if(Math.abs(dx) > 0.05) {
				mGameLoop.touchTurn = dx;
				
				// The reference point moves only when a threshold is passed, so slow drags add up
				// until they count.
				lastMoveX = xpos;
				lastMoveY = ypos;
			}
			// negative is in front
			if(Math.abs(dy) > 0.05) {
				mGameLoop.touchTurnUp = dy;
				lastMoveX = xpos;
				lastMoveY = ypos;
			}
			
			swipeList.add(new Point((int)xpos, (int)ypos));
			
			ret = true;
		} else {
			try {
				Thread.sleep(50);
			} catch(Exception e) {
				
			}
			ret = super.onTouchEvent(me);
		}
		return ret;
	}
	
	/**
	 * D-pad up and down request a forward or backward step, left and right request a turn, and A
	 * and Z set moveZ; only these keys are consumed.
	 */
	public boolean onKeyDown(int key, KeyEvent event) {
		
		boolean ret = false;
		
		if(mGameLoop == null) {
			Logger.log("onTouchEvent: mGameLoop is null", 1);
			return ret;
		}
		
		if(mGameLoop.gamePaused) return ret;
		
		switch(key) {
		case KeyEvent.KEYCODE_DPAD_UP:
			mGameLoop.moveY = -1;
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mGameLoop.moveY = 1;
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mGameLoop.moveX = -1;
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mGameLoop.moveX = 1;
			ret = true;
			break;
		case KeyEvent.KEYCODE_A:
			mGameLoop.moveZ = 1;
			ret = true;
			break;
		case KeyEvent.KEYCODE_Z:
			mGameLoop.moveZ = -1;
			ret = true;
			break;
		}
		
		return ret;
	}
	
	public boolean onKeyUp(int key, KeyEvent event) {
		boolean ret = false;
		
		if(mGameLoop == null) {
			Logger.log("onTouchEvent: mGameLoop is null", 1);
			return ret;
		}
		
		// Any key release clears all three axes, whichever key was let go; returning false leaves
		// the event to default handling.
		mGameLoop.moveX = 0;
		mGameLoop.moveY = 0;
		mGameLoop.moveZ = 0;
		return ret;
	}
	
	private void build() {
		
		swipeList = new ArrayList<Point>();
		
		setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				
				// Asks EGL for a config with at least 16 depth bits and takes the first match.
				int[] configSpec = new int[] {
						EGL10.EGL_DEPTH_SIZE, 16,
						EGL10.EGL_NONE
				};
				
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				egl.eglChooseConfig(display, configSpec, configs, 1, result);
				return configs[0];
			}
		});
		
		super.setId(999999);
		requestFocus();
		setFocusableInTouchMode(true);
	}
}
