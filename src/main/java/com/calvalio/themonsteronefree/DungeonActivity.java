/*
 * Runs the game screen: a landscape, full-screen activity whose ViewFlipper switches between a
 * loading screen, the jPCT game surface and a text map of the level. Starting a game goes newGame,
 * then InitStuffTask, which builds GameData, sound, renderer bindings and the game loop on a
 * worker thread in 8 reported steps, then LoadLevelTask, which builds the level World, then
 * levelLoaded, which starts the loop's game task. Level changes from the game-event listener go
 * through openNewLevel and another LoadLevelTask. After a load, the loop is unpaused by
 * showGameView when the renderer is already ready, or by RendererListener once it is ready and
 * Ready was pressed; mReadyPressed links the two. Lifecycle callbacks, the quit and death dialogs
 * and cleanUp pause, resume or free the shared GameData, renderer and sound singleton, and
 * worker-thread UI changes go through Handlers or runOnUiThread.
 */
package com.calvalio.themonsteronefree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.threed.jpct.Config;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.Texture;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.calvalio.resource.GameResource;
import com.calvalio.themonsteronefree.CommonData.GameProgression;
import com.calvalio.themonsteronefree.actors.Character;
import com.calvalio.themonsteronefree.actors.Enemy;
import com.calvalio.themonsteronefree.actors.GameActor;
import com.calvalio.themonsteronefree.actors.GameActorListener;
import com.calvalio.themonsteronefree.map.GameLevel;
import com.calvalio.themonsteronefree.map.MapTile;
import com.calvalio.themonsteronefree.utils.DialogFactory;

import java.util.ArrayList;

public class DungeonActivity extends Activity {

 // INFO LISTA DE VARIABLES IMPORTANTES:
	
	// mFlipper -> Maneja las 3 pantallas diferentes que hay (carga, juego y mapa).
	
	// mLoadingScreen ->  pantalla de carga (LoadingScreen)
	// mCharacterStats -> vida y pureza del personaje (CharacterStats)
	// mLoadingBox -> cuadro de texto de carga
	// mTauntBox -> cuadro de texto de informacion
	// mMiniMap -> minimapa
	// mLargeMap -> mapa completo
	
	    // mGLView -> GLView (para jPCT)
		// mRenderer -> renderer (para jPCT) que va dentro de mGLView
		// mGameLoop -> bucle principal del juego
	
	// mGameData -> todos los datos del juego
	// mEditorLevels -> los mapas creados en el editor
	
 // INFO LISTA DE MIS FUNCIONES IMPORTANTES:
 
	// updatePreferences -> aplica los valores guardados en las preferencias
	// showtext -> muestra un cuadro con un texto, ej: showtext("hola")
  
    public void callAppnextBubble(){
    }
    
    
private static final String TAG = "DungeonActivity";
    
    /**
     * Child positions inside mFlipper passed to setDisplayedChild; onKeyDown compares the
     * displayed child with the game index to decide whether movement keys apply.
     */
    private static final int sLoadingScreenIndex = 0;

    private static final int sGameViewIndex = 1;

    private static final int sMapViewIndex = 2;
    
    private ViewFlipper mFlipper;
    
    private LoadingScreen mLoadingScreen;
    
    private CharacterStats mCharacterStats;
    
    private InfoBox mLoadingBox;
    
    private TauntBox mTauntBox;
    
    private MapArea mMiniMap;
    
    private MapArea mLargeMap;
    
    /**
     * Taken from the layout in onCreate and nulled by cleanUp, so most uses check it for null in
     * case a callback arrives after teardown.
     */
    private GameSurfaceView mGLView = null;

    private GameGLRenderer mRenderer = null;
    
    /**
     * Replaced by each InitStuffTask run on its worker thread and nulled by cleanUp; UI-thread
     * code reads it, so it can be null before init finishes or after teardown.
     */
    private GameData mGameData = null;
    
    /**
     * Kept so cleanUp can cancel the running tasks and wait on their locks; levelLoaded clears the
     * level-task reference once the level is in place.
     */
    private LoadLevelTask mLoadLevelTask = null;
    private InitStuffTask mInitStuffTask = null;
    
    /**
     * Rebuilt by each newGame with a fresh event listener; the previous loop is only told to stop
     * running.
     */
    private GameLoop mGameLoop = null;
    
    private boolean rendererSet = false;
    
    /**
     * Tells LoadLevelTask which level to build: InitStuffTask sets NewGame or LoadGame, and the
     * game-event listener sets NextLevel or PreviousLevel before calling openNewLevel.
     */
    private GameProgression mProgression = GameProgression.NewGame;
    
    /** True while the game is paused by the activity. */
	private boolean mActivityStatePause = false;
    
    /** True if the 'I'm Ready' button has been pressed. */
    private boolean mReadyPressed = false;

    /**
     * The level to open when starting a new game.
     */
    private int mNewGameLevel = 0;
    
    /** TRUE if minimap should be shown, false otherwise. */
    private boolean mShowMiniMap = true;
    
    /**
     * Levels passed in the intent under "EditedLevels"; when present and non-empty, InitStuffTask
     * builds the game from them instead of reading a save.
     */
    private ArrayList<GameLevel> mEditorLevels = null;
    Activity thisactivity=this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // jPCT engine globals, set before the renderer or any World exists: at most 5000 visible
        // polygons, far clip plane at 100, and a transparency multiplier and offset of 0.1.
        Config.maxPolysVisible = 5000;
        Config.farPlane = 100.0f;
        Config.glTransparencyMul = 0.1f;
        Config.glTransparencyOffset = 0.1f;
        Config.glIgnoreNearPlane = false;
        mEditorLevels = null;
        
        Logger.setLogLevel(1);
        
        // The title feature must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rendererSet = false;
       
        setContentView(R.layout.da_mainairpush);
        
        // The text and sound singletons and the save handler get this activity as context before
        // newGame starts InitStuffTask, whose worker thread uses the sound singleton.
        Vibrator vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        GameTextHandler.getInstance().initContext(this, vibra);
        SoundHandler.getInstance().initHandler(this);
        
        SaveGameHandler.getInstance().init(this);

        // These helpers look up their views in the layout just set, so they must be built after
        // setContentView; they keep those views for the activity's life.
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        mLoadingScreen = new LoadingScreen(this);
        mCharacterStats = new CharacterStats(this);
        mLoadingBox = new InfoBox(this);
        mTauntBox = new TauntBox(this);
        mMiniMap = createMiniMap();
        mLargeMap = createLargeMap();
        
        
        
        // set up OPENGL
        if (!rendererSet) {
			// Because rendererSet was cleared just above, this branch runs on each onCreate,
			// making a fresh renderer and binding it to the layout's surface view.
			rendererSet = true;
			mRenderer = new GameGLRenderer(new RendererListener());
			mGLView = (GameSurfaceView) findViewById(R.id.da_game_surface_view);
			mGLView.setRenderer(mRenderer);
		} else {
			Logger.log("renderer is set", 1);
		}
        
        
        
        // A present "EditedLevels" list forces loadGame to true, which sends InitStuffTask down
        // its editor-level branch rather than loading a save.
        boolean loadGame = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loadGame = bundle.getBoolean("LoadGame");
            ArrayList<GameLevel> levels = (ArrayList<GameLevel>) bundle.getSerializable("EditedLevels");
            if (levels != null) {
                mEditorLevels = levels;
                Logger.log("LOAD Editor Level", 1);
                loadGame = true;
            }
        }
        
        newGame(loadGame);        
    }

    /**
     * Puts text in the taunt box with no timed hide; it stays until TauntBox.hide runs or another
     * showtext replaces it.
     */
    public void showtext(String text){
		mTauntBox.showText(text); 
	}
	
    
    /**
     * Reads the "the_monster" preferences and pushes them into the minimap, sound and text
     * singletons, the game loop and jPCT's defaults. It is called from onResume, openNewLevel and
     * InitStuffTask's worker thread, which is why only the minimap view change is moved to the UI
     * thread. Missing keys fall back to the defaults written here.
     */
    public void updatePreferences() {
        SharedPreferences sharedPrefs = getSharedPreferences("the_monster", Context.MODE_PRIVATE);
        
        mShowMiniMap = sharedPrefs.getBoolean("show_map", false);
        if (mMiniMap != null) {
            // InitStuffTask calls this from its background thread, and views change only on the
            // UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mShowMiniMap) {
                        mMiniMap.showMap();
                    } else {
                        mMiniMap.hideMap();
                    }
                }
            });
        }
        
        boolean music = sharedPrefs.getBoolean("music", true);
        SoundHandler.getInstance().setNoMusic(!music);
        boolean sounds = sharedPrefs.getBoolean("sounds", true);
        SoundHandler.getInstance().setNoSound(!sounds);
        boolean vibra = sharedPrefs.getBoolean("vibrator", true);
        GameTextHandler.getInstance().setVibraEnabled(vibra);
        
        // Control inversion is kept on the game loop as a sign, -1 or 1; with no loop yet it is
        // skipped and applied by the next call, such as the one InitStuffTask makes after
        // initializing the loop.
        boolean invert_horizontal = sharedPrefs.getBoolean("invert_horizontal", false);
        if (invert_horizontal) {
            if (mGameLoop != null) {
                mGameLoop.horizontalDirection = -1;
            }
        } else {
            if (mGameLoop != null) {
                mGameLoop.horizontalDirection = 1;
            }
        }
        
        boolean invert_vertical = sharedPrefs.getBoolean("invert_vertical", false);
        if (invert_vertical) {
            if (mGameLoop != null) {
                mGameLoop.verticalDirection = -1;
            }
        } else {
            if (mGameLoop != null) {
                mGameLoop.verticalDirection = 1;
            }
        }
        
        // The start level is stored as a string: "3" gives 3, while a missing or unparseable value
        // such as "abc" gives 0. LoadLevelTask passes it to GameData.createLevel.
        mNewGameLevel = 0;
        String value = sharedPrefs.getString("new_level_start", null);
        if (value != null) {
            try {
                mNewGameLevel = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                mNewGameLevel = 0;
            }
        }
        
        // GL
        
        boolean defaultTo4bpp = sharedPrefs.getBoolean("defaultTo4bpp", false);
        // These are jPCT static defaults, so they govern what is created after this call, such as
        // the next level's textures.
        Texture.defaultTo4bpp(defaultTo4bpp);
        
        boolean defaultToMipmapping = sharedPrefs.getBoolean("default_to_mipmapping", true);
        Texture.defaultToMipmapping(defaultToMipmapping);
        
        boolean useVBO = sharedPrefs.getBoolean("use_vbo", false);
        Config.useVBO = useVBO;
    }
    
    protected boolean isFullscreenOpaque (){
        return false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Restarts from scratch: stops the current loop and GL view, resets the loading screen to two
     * help slides, then replaces the game loop and runs InitStuffTask, which chains into
     * LoadLevelTask. Used from onCreate and from the death dialog's OK button.
     */
    private void newGame(boolean loadGame) {
        Log.i(TAG, "newGame() - load: "  + loadGame);
        
        if (mGLView != null) {
            mGLView.onPause();
        }
        if (mGameLoop != null) {
            mGameLoop.running = false;
        }
        
        // reset clears the slides and sets the bar maximum to 0; the prepareProgress below is
        // posted, so it runs afterwards on the UI thread and sets the real maximum.
        mLoadingScreen.reset();
        
        ArrayList<Integer> images = new ArrayList<Integer>();
        images.add(R.raw.help1);
        images.add(R.raw.help2);
        mLoadingScreen.setImages(images);
        
        mLoadingScreen.prepareButtons();
        
        // newGame tasks
        int taskCount = 8;
        // 8 matches InitStuffTask's publishProgress steps 1 to 8, so the bar is full exactly when
        // init succeeds.
        mLoadingScreen.prepareProgress(taskCount);
        
        mFlipper.setDisplayedChild(sLoadingScreenIndex);     
     
        InitStuffTask initstuff=new InitStuffTask(loadGame);
        
        // The new loop must be in the field before the task starts, because doInBackground hands
        // it to the GL view and initializes it.
        mGameLoop = new GameLoop(createGameEventListener());
        
        mInitStuffTask = initstuff;
        initstuff.execute();
    }
    
    /**
     * Frees the current level and starts LoadLevelTask for mProgression. A previous level or a
     * normal next level shows auto-flipping preview slides; gameEnd shows no slides and end
     * buttons, so loadFinished leaves Ready disabled. Runs from the game-event listener.
     */
    private void openNewLevel(boolean previous, boolean gameEnd) {
        Log.i(TAG, "openNewLevel()");
        // Cleared so rendererReady does not unpause the new level before the player presses Ready
        // again.
        mReadyPressed = false;
        if (mGLView != null) {
            mGLView.onPause();
        }
        if (mGameLoop != null) {
            mGameLoop.gamePaused = true;
        }
        
        // GameData cleanup needs the renderer's frame buffer, so it runs before the renderer's own
        // cleanup; gc and compaction then reclaim that memory before the next level is built.
        mGameData.cleanup(mRenderer.fb);
        SoundHandler.getInstance().cleanup();
        mRenderer.cleanup();
        
        System.gc();
        
        MemoryHelper.compact();
        
        mFlipper.setDisplayedChild(sLoadingScreenIndex);
        // Sound is reinitialized and basic resources reloaded after the cleanup, and the renderer
        // gets the current world so it has one to hold until LoadLevelTask sets the new world.
        SoundHandler.getInstance().initHandler(this);
        mGameData.loadBasicGameResources();
        if (mRenderer != null && mGameData != null) {
            mRenderer.setWorld(mGameData.getWorld());
        }
        mGameLoop.running = false;
        mGameLoop.gamePaused = true;
        
        // Reapplies stored settings, including the texture defaults, before the new level's
        // textures are created.
        updatePreferences();
        
        mLoadingScreen.reset();

        // Both of the first two branches show preview images generated for the current map's level
        // number; with autoflip on, the flipper stays hidden until prepareProgress makes it
        // visible and starts flipping.
        if (previous) {
            int [] images = PreviewImageGenerator.generatePreviewImages(mGameData.getCurrentMap().getLevelNumber());
            
            ArrayList<Integer> monsterimages = new ArrayList<Integer>();
            for (int i = 0; i < images.length; i++) {
                monsterimages.add(images[i]);
            }
            mLoadingScreen.setImages(monsterimages);
            mLoadingScreen.setAutoFlip(true);
            
            mLoadingScreen.prepareButtons();
            
        } else if (!gameEnd) {
            int [] images = PreviewImageGenerator.generatePreviewImages(mGameData.getCurrentMap().getLevelNumber());
            
            ArrayList<Integer> monsterimages = new ArrayList<Integer>();
            for (int i = 0; i < images.length; i++) {
                monsterimages.add(images[i]);
            }
            mLoadingScreen.setImages(monsterimages);
            mLoadingScreen.setAutoFlip(true);
          
            mLoadingScreen.prepareButtons();
        } else {
            // End of game: an empty slide set, manual buttons, and prepareEndButtons sets
            // mReadyOnLastImage so Ready is not enabled on load.
            ArrayList<Integer> endimages = new ArrayList<Integer>();
            mLoadingScreen.setImages(endimages);
            mLoadingScreen.setAutoFlip(false);
            mLoadingScreen.prepareEndButtons();
        }
        
        mLoadLevelTask = new LoadLevelTask();
        mLoadLevelTask.execute(mProgression);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("onStart()");
        // Gives the renderer the current world again when the activity becomes visible; skipped
        // before init has created GameData.
        if (mRenderer != null && mGameData != null) {
            mRenderer.setWorld(mGameData.getWorld());
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("onPause()");
        pauseGame();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("onResume()");
        
        // Preferences are read first so changes made in SettingsActivity apply before resuming;
        // stats and minimap are refreshed only once a loop, data and character all exist.
        updatePreferences();
        
        resumeGame();
        
        if (mGameLoop != null && mGameData != null && mGameData.mCharacter != null) {
        
            if (mCharacterStats != null) {
                mCharacterStats.updateHealth(mGameData.mCharacter);
                mCharacterStats.updatePurity(mGameData.mCharacter);
            }
            if (mShowMiniMap) {
                mMiniMap.showMap();
            } else {
                mMiniMap.hideMap();
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Only the loop is paused here; the surface and music were already handled by onPause.
        if (mGameLoop != null) {
            mGameLoop.gamePaused = true;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy()");
        
        cleanUp();
    }
    
    /**
     * The init and level tasks are cancelled before data and renderer are freed, so neither goes
     * on to build a level. Their doInBackground holds the task's lock, so a task still running
     * is waited for before anything it uses is freed. The fields are nulled afterwards, so later
     * callbacks find them empty.
     */
    private void cleanUp() {
        mGameLoop.running = false;
        
        if (mLoadLevelTask != null) {
            mLoadLevelTask.cancel(true);
            synchronized (mLoadLevelTask) { }
        }
        if (mInitStuffTask != null) {
            mInitStuffTask.cancel(true);
            synchronized (mInitStuffTask) { }
        }
        if (mGameLoop != null) {
            mGameLoop.running = false;
        }
        // GameData cleanup uses the renderer's frame buffer, so it must come before the renderer's
        // own cleanup and before the fields are nulled.
        if (mGameData != null) {
            mGameData.cleanup(mRenderer.fb);
        }
        
        SoundHandler.getInstance().cleanup();
        
        if (mRenderer != null) {
            mRenderer.cleanup();
        }

        System.gc();

        mGLView = null;
        mRenderer = null;
        mGameData = null;      
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // Off the game view only Back is handled. On it, keys are ignored while there is no loop
        // or it is paused; the arrow keys set moveX or moveY to -1 or 1, and Q and W give the loop
        // a synthetic swipe. Unhandled keys return false so the system can process them.
        boolean handled = true;
        if (mFlipper.getDisplayedChild() != sGameViewIndex) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
            } else {
                handled = false;
            }
            
        } else  {
            if (mGameLoop == null) {
                Logger.log("onTouchEvent: mGameLoop is null", 1);
                handled = false;
            } else if (mGameLoop.gamePaused) {
                handled = false;
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        onBackPressed();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mGameLoop.moveY = -1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mGameLoop.moveY = 1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        mGameLoop.moveX = -1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mGameLoop.moveX = 1;
                        break;
                    case KeyEvent.KEYCODE_Q: {
                        // keyboard shortcut for a horizontal swipe gesture
                        ArrayList<Point> swipeList = new ArrayList<Point>();
                        // Builds 20 points on the middle row, moving right to left; with width 800
                        // the step starts at 40 and grows by 40, so x runs 760, 720, ... down to
                        // 0.
                        int step = mGLView.getWidth() / 20;
                        for (int i = 0; i < 20; i++) {
                            swipeList.add(new Point(mGLView.getWidth() - step, mGLView.getHeight() / 2));
                            step = step + mGLView.getWidth() / 20;
                        }
                        mGameLoop.swipeEnd(swipeList); 
                        break;
                    }
                    case KeyEvent.KEYCODE_W: {
                        // keyboard shortcut for a vertical swipe gesture
                        ArrayList<Point> swipeList = new ArrayList<Point>();
                        // Builds 10 points on the middle column, moving upward; the step is a
                        // tenth of the width, so on 800 by 480 the y values run 400, 320, ... down
                        // to -320.
                        int step = mGLView.getWidth() / 10;
                        for (int i = 0; i < 10; i++) {
                            swipeList.add(new Point(mGLView.getWidth() / 2, mGLView.getHeight() - step));
                            step = step + mGLView.getWidth() / 10;
                        }
                        mGameLoop.swipeEnd(swipeList);
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
            }
        }
        
        return handled;
    }
        
    @Override
    public void onBackPressed() {
        // Paused first so the game does not run behind the quit dialog; its id maps to it in
        // onCreateDialog.
        pauseGame();
        showDialog(DialogFactory.DIALOG_ID_QUIT_GAME);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by the framework for showDialog ids; Android keeps the built dialog and reuses it
        // for later calls with the same id. An unknown id is logged and null is returned.
        Dialog dialog = null;
        
        switch (id) {
            case DialogFactory.DIALOG_ID_QUIT_GAME: {
                dialog = createQuitGameDialog();
                break;
            }
            case DialogFactory.DIALOG_ID_PLAYER_DIED: {
                dialog = createPlayerDiedDialog();
                break;
            }
            default: {
                Log.e(TAG, "onCreateDialog() - ERROR - invalid dialog id: " + id);
                break;
            }
        }
        
        return dialog;
    }

    /**
     * The slide handlers take a single View, the signature that layout onClick attributes call.
     */
    public void showNextSlide(View view) {
        mLoadingScreen.nextSlide();
    }
    
    public void showPreviousSlide(View view) {
        mLoadingScreen.previousSlide();
    }
    
    /**
     * Redraws the whole level into the large map, pauses the loop and switches to the map child;
     * showGameView switches back.
     */
    public void showMapView() {
        mLargeMap.update();
        mGameLoop.gamePaused = true;
        mFlipper.setDisplayedChild(sMapViewIndex);
    }
    
    public void showGameView(View view) {
        // Resetting also turns autoflip off and removes the slides, so nothing keeps cycling
        // behind the game view.
        mFlipper.setDisplayedChild(sGameViewIndex);
        mLoadingScreen.reset();

        // If the renderer is still loading, unpausing is left to RendererListener.rendererReady,
        // which checks mReadyPressed; so does every later surface rebuilt after a pause. Hiding
        // and then showing the box replays its slide-in animation.
        mReadyPressed = true;
        if (!mRenderer.isReady()) {
            mLoadingBox.show(false);
            mLoadingBox.show(true);
        } else {
            mGameLoop.gamePaused = false;
            
        }
    }
    
    /**
     * Both ending choices run the same steps; prepareEndButtons is posted, so it sees the flipper
     * after its views were removed.
     */
    public void endingSelectionStay (View view){
        mLoadingScreen.mFlipper.removeAllViews();
     	  
        ArrayList<Integer> endimages = new ArrayList<Integer>();
        mLoadingScreen.setImages(endimages);
                    
        mLoadingScreen.prepareEndButtons();
        
    }
    
    public void endingSelectionLeave (View view){
    
        mLoadingScreen.mFlipper.removeAllViews();
     	  
        ArrayList<Integer> endimages = new ArrayList<Integer>();
        mLoadingScreen.setImages(endimages);
                    
        mLoadingScreen.prepareEndButtons();
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();    
        inflater.inflate(R.menu.menu, menu);
        
        return true;
    }

    /**
     * The settings item opens SettingsActivity, and this activity's onResume reapplies any changed
     * preferences on return; other items go to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
         boolean mHandled = false;

         switch (item.getItemId()) 
         {
             case R.id.settings:;
             startActivity(new Intent(this, SettingsActivity.class));
             mHandled = true;
              break;
             
         } 
         
         if (!mHandled) 
         {
              mHandled = super.onOptionsItemSelected(item);
         }

         return mHandled;
    }
    
    /**
     * Marks the activity paused so LoadLevelTask does not resume the GL view while in the
     * background, then pauses the surface and the loop and stops music.
     */
    private void pauseGame() {
        mActivityStatePause = true;
        
        if (mGLView != null) {
            mGLView.onPause();
        }
        if (mGameLoop != null) {
            mGameLoop.gamePaused = true;
        }
        
        if (SoundHandler.getInstance().isMusicPlaying()) {
            SoundHandler.getInstance().stopMusic();
        }
    }
    
    /**
     * Resumes surface and music but leaves the loop paused: rendererReady unpauses it once the
     * surface is ready and Ready was pressed, or the quit dialog's cancel button does. The loading
     * box replays its animation and stays until rendererReady hides it.
     */
    private void resumeGame() {
        mActivityStatePause = false;
        
        if (mGLView != null) {
            mGLView.onResume();
            mGLView.requestFocus();
        }
        if (mGameLoop != null) {
            mLoadingBox.show(false);
            mLoadingBox.show(true);
        }
        if (mGameData != null) {
            // Plays the level's single Music resource when the resource handler has one.
            GameResource res = mGameData.mResourceHandler.getSingleResource(GameResource.ResourceType.Music);
            if (res != null) {
                Logger.log("calling playMusic");
                SoundHandler.getInstance().playMusic(res);
            }
        }
    }

    /**
     * Runs on the UI thread from LoadLevelTask.onPostExecute: starts the loop's game task, drops
     * the finished task, and shows the level name both as in-game text, skipped when empty, and as
     * the map view title.
     */
    private void levelLoaded(World world) {
        Log.i(TAG, "levelLoaded()");
            
       mGLView.requestFocus();            
        
        mGameLoop.startGameTask();
        
        mLoadLevelTask = null;

        System.gc();
        
        String levelName = mGameData.getCurrentMap().getLevelName();
        if (!"".equals(levelName)) {
            GameTextHandler.getInstance().putText(mGameData.getCurrentMap().getLevelName());
        }
                
        TextView mapTitle = (TextView) findViewById(R.id.map_name);
        mapTitle.setText(levelName);
    }
    
    /**
     * OK tears the game down and returns to LaunchGameActivity; Cancel resumes and then unpauses
     * the loop directly, since resumeGame alone leaves it paused.
     */
    private Dialog createQuitGameDialog() {
        Dialog dialog = DialogFactory.createQuitGameDialog(this);
        
        final Button ok_button;
        ok_button = (Button) dialog.findViewById(R.id.dialog_ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                pauseGame();
                cleanUp();
                startLaunchGameActivity();
            }});

        final Button cancel_button;
        cancel_button = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                resumeGame();
                mGameLoop.gamePaused = false;
            }});
        return dialog;
    }
    
    private Dialog createPlayerDiedDialog() {
        // The death description is read only when this dialog is first built for its id; later
        // deaths show the same text.
        Dialog dialog = DialogFactory.createPlayerDiedDialog(this, 
                mGameData.getCurrentMap().getDeathDescription());
        
        Button okButton = (Button) dialog.findViewById(R.id.dialog_ok_button);
        // OK starts a fresh game via newGame(false); Cancel leaves the game the same way the quit
        // dialog's OK does.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                newGame(false);
            }});

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                pauseGame();
                cleanUp();
                dialog.dismiss();
                startLaunchGameActivity();
            }});
        
        return dialog;
    }
    
    /**
     * Builds a listener that pauses, tears down, dismisses the given dialog and returns to
     * LaunchGameActivity.
     */
    private View.OnClickListener createReturnToPreviousActivityOnClickListener(final Dialog dialog) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                pauseGame();
                cleanUp();
                dialog.dismiss();
                startLaunchGameActivity();
            }
        };            
    }
    
    /**
     * Builds a listener that dismisses the given dialog and starts newGame(true), which takes the
     * save or editor-level path.
     */
    private View.OnClickListener createLoadGameOnClickListener(final Dialog dialog) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                newGame(true);
            }
        };        
    }
    
    /**
     * finish() removes this activity so Back from the launch screen does not return to a torn-down
     * game.
     */
    private void startLaunchGameActivity() {
        Intent i = new Intent(this, LaunchGameActivity.class);
        startActivity(i);
        finish();
    }
    
    /**
     * Called on InitStuffTask's worker thread after a successful load: publishes the character on
     * the application object, refreshes the stats through CharacterStats' posted updates, and
     * attaches the listener that keeps them current.
     */
    private void setCharacterAndInventory() {
        Character character = mGameData.mCharacter;
        
        DungeonApplication app = (DungeonApplication) getApplication();
        app.setCharacter(character);        
        
        mCharacterStats.updateHealth(character);
        mCharacterStats.updatePurity(character);

        character.addListener(createDefaultCharacterListener());
    }
        
    /**
     * Health, purity and attribute changes refresh the on-screen stats; the other callbacks do
     * nothing here.
     */
    private GameActorListener createDefaultCharacterListener() {
        GameActorListener listener = new GameActorListener() {
            public void healthChanged(GameActor actor, int health) {
                Character c = (Character) actor;
                mCharacterStats.updateHealth(c);
            }
            public void effectiveDamageRatingChanged(int damageMin, int damageMax) {
                
            }
            public void purityChanged(int purity) {
                mCharacterStats.updatePurity(mGameData.mCharacter);                
            }
            public void attackPlayer(GameActor attacker, int damage, boolean isPowerAttack, int purityDamage, boolean isCritical) {
            }
            public void attributeChanged(int attribute, int value) {
                mCharacterStats.update(mGameData.mCharacter);
            }
            public void attackStart(Enemy enemy) {
                
            }
        };
        return listener;
    }
    
    /**
     * Listener handed to each new GameLoop. Level changes set mProgression before openNewLevel,
     * because LoadLevelTask builds the level from it.
     */
    private GameEventListener createGameEventListener() {
        GameEventListener listener = new GameEventListener() {
        	
        	public void loadNextLevel() {
                runSmartWall();

                mProgression = GameProgression.NextLevel;
                openNewLevel(false,false);
            }
            
            public void loadPrevLevel() {
                runSmartWall();
                mProgression = GameProgression.PreviousLevel;
                openNewLevel(true,false);
            }
            
            public void playerDied() {
                showDialog(DialogFactory.DIALOG_ID_PLAYER_DIED);
                runSmartWall();
            }
            
            public void runSmartWall(){
            }

            // Refreshes the minimap and shows a warning in the taunt box based on how close the
            // first entry of mEnemies is to the character; the list must hold at least one entry,
            // and only that one is measured.
            public void enemyMoved() {

            	mMiniMap.update();
            	
            	// Each axis counts as near under 4 units and very near under 2, and equal
            	// coordinates count as both. Enemy at (5.5, 3) and player at (4, 6): dx 1.5 makes
            	// X very near, dy 3 makes Y only near, so the footsteps text is shown.
            	boolean nearX = false; // cerca en el eje X
            	boolean nearY = false; // cerca en el eje Y
            	boolean veryNearX = false; // muy cerca en el eje X
            	boolean veryNearY = false; // muy cerca en el eje Y
            	
            	boolean seen = false;
            		
            	Object3D eobject = mGameData.mEnemies.get(0);
            	Enemy enemy = (Enemy) eobject.getUserObject();
            	 	
            	// EJE X
            	if (enemy.getPosition().x > mGameData.mCharacter.getPosition().x){
            		if (enemy.getPosition().x - mGameData.mCharacter.getPosition().x < 4) {
                		nearX = true;}
            		if (enemy.getPosition().x - mGameData.mCharacter.getPosition().x < 2) {
                		veryNearX = true;}
            		} 
            	else if (enemy.getPosition().x < mGameData.mCharacter.getPosition().x){
            		if (mGameData.mCharacter.getPosition().x - enemy.getPosition().x < 4){
            			nearX = true;}
            		if (mGameData.mCharacter.getPosition().x - enemy.getPosition().x < 2){
            			veryNearX = true;}
            		}
            	else {nearX = true; 
            	        veryNearX = true;
            	      }
            		
            	//EJE Y
            	if (enemy.getPosition().y > mGameData.mCharacter.getPosition().y){
            		if (enemy.getPosition().y - mGameData.mCharacter.getPosition().y < 4){
            			nearY = true;}
            		if (enemy.getPosition().y - mGameData.mCharacter.getPosition().y < 2){
            			veryNearY = true;}
            		} 
            	else if (enemy.getPosition().y < mGameData.mCharacter.getPosition().y){
            		if (mGameData.mCharacter.getPosition().y - enemy.getPosition().y < 4){
            			nearY = true;}
            		if (mGameData.mCharacter.getPosition().y - enemy.getPosition().y < 2){
            			veryNearY = true;}
            		}
            	else {nearY = true; 
            		  veryNearY = true;
            		 }
            	
            	if (!seen)
                { 
            		// Very near on both axes wins, then near on both; anything else, even very
            		// near on one axis alone, gets the hunting text.
            		if (veryNearX && veryNearY) 
            	    {
                     showtext(getResources().getString(R.string.he_is_right_next_to_you));
                    }

            		else if (nearX && nearY) {
            			showtext(getResources().getString(R.string.you_hear_footsteps_and_roaring));
            		}
            		
            		else {
                    showtext(getResources().getString(R.string.he_is_hunting_for_you));
                	}
                }
            }
            
            public void playerMoved() {
                mMiniMap.update();
            }
            
            // Finishing the game also goes through openNewLevel with NextLevel, but gameEnd puts
            // the loading screen in its end-button mode.
            public void endGame(Character c, MapTile tile) {
           
            	mProgression = GameProgression.NextLevel;
            	
            	openNewLevel(false,true); 
            	
        }
        };
        return listener;
    }
    
    /**
     * The minimap uses the activity's map layout, so it can be shown and hidden.
     */
    private MapArea createMiniMap() {
        return new MapArea(this);
    }
    
    /**
     * The large map has only a text view and no layout, so only update applies to it; showMap and
     * hideMap need mMainLayout.
     */
    private MapArea createLargeMap() {
        TextView textView = (TextView) findViewById(R.id.maptextarea_large);
        return new MapArea(textView);
    }
    
    /**
     * The Handler is made when this listener is built in onCreate, so its posts run on the UI
     * thread whatever thread calls rendererReady.
     */
    public class RendererListener implements GLRendererListener {
        private final Handler mHandler = new Handler();
        
        public RendererListener() {
        }
        
        /**
         * Unpauses only if the renderer is ready and the player pressed Ready; in every case it
         * hides the loading box, applies the minimap preference and returns focus to the surface.
         */
        public void rendererReady() {
            mHandler.post(new Runnable() {
                public void run() {
                	if (mRenderer != null && mRenderer.isReady()) {
                        if (mReadyPressed) {
                            mGameLoop.gamePaused = false;
                        }
                    }
                    mLoadingBox.show(false);
                    if (mShowMiniMap) {
                        mMiniMap.showMap();
                        mMiniMap.update();
                    } else {
                        mMiniMap.hideMap();
                    }
                    if (mGLView != null) {
                        mGLView.requestFocus();
                    }
                }
            });
        }

        /**
         * Runs on the caller's own thread and pauses the loop while the renderer is not ready.
         */
        public void rendererLoading() {
            if (mRenderer != null && !mRenderer.isReady()) {
                mGameLoop.gamePaused = true;
            }
        }
    }
    
    /**
     * Builds a level World off the UI thread. GameData.createLevel receives the task itself, so it
     * can call prepare and notifyProgressUpdate to drive the loading bar.
     */
    public class LoadLevelTask extends AsyncTask<GameProgression, Integer, World> {
        
        @Override
        protected synchronized World doInBackground(GameProgression... params) {
            // The loop is paused so it does not step while the world is being replaced.
            if (mGameLoop != null) {
                mGameLoop.gamePaused = true;
            }
            
            World world = mGameData.createLevel(this, params[0], mNewGameLevel);
            mRenderer.setWorld(world);
            
            // The surface is resumed only while the activity is in the foreground; otherwise
            // onResume through resumeGame does it later.
            if (mGLView != null  && !mActivityStatePause ) {
               mGLView.onResume();
             
            }
            return world;
        }
        
        @Override
        protected void onProgressUpdate(Integer... params) {
            mLoadingScreen.onProgressUpdate(params[0]);
        }

        @Override
        protected void onPostExecute(World world) {
            // The game task starts first, then loadFinished enables Ready unless the end screen is
            // showing.
            levelLoaded(world);
            mLoadingScreen.loadFinished(DungeonActivity.this);
        }
        
        protected void onCancelled(Void result) {
            Log.i(TAG, "onPostCancelled()");
            mLoadLevelTask = null;
            System.gc();
        }

        /**
         * publishProgress is protected, so this public wrapper lets code outside the task report
         * progress, which lands in onProgressUpdate on the UI thread.
         */
        public void notifyProgressUpdate(int progress) {
            publishProgress(progress);
        }

        /**
         * Gives the bar a new maximum for the level's steps; the change is posted to the UI
         * thread.
         */
        public void prepare(int size) {
            mLoadingScreen.prepareProgress(size);
        }
    }
    
    /**
     * Its Handler is built in onCreate, so updates requested from worker threads, as
     * setCharacterAndInventory does, are posted to the UI thread.
     */
    final static class CharacterStats {
        private final Handler mHandler = new Handler();
        
        private CharacterStats(Activity parent) {
        }
        
        private void update(Character character) {
            updateHealth(character);
            updatePurity(character);
        }
        
        private void updateHealth(Character character) {
            mHandler.post(new Runnable() {
                public void run() {
                }
            });
        }
        
        private void updatePurity(Character character) {
            mHandler.post(new Runnable() {
                public void run() {
                }
            });
        }
    }
    
    static class TauntBox {
        final TextView mText;
        private Runnable mRunnable;
        private boolean mAttackTauntDisplayed;
        
        private TauntBox(Activity parent) {
            mText = (TextView) parent.findViewById(R.id.tauntText);
            mText.setVisibility(View.INVISIBLE);
            mRunnable = new Runnable() {
                public void run() {
                    mText.setVisibility(View.INVISIBLE);
                }
            };
            
            mAttackTauntDisplayed = false;
        }
        
        /**
         * Hit taunts appear only after an attack taunt has been shown since the last hide.
         */
        public void showWhenHitTaunt(int tauntId) {
            if (mAttackTauntDisplayed) {
                showTaunt(tauntId);
            }
        }
        
        public void showAttackTaunt(int tauntId) {
            mAttackTauntDisplayed = true;
            showTaunt(tauntId);
        }
        
        /**
         * A zero id is ignored, and a taunt never replaces text that is already visible.
         */
        private void showTaunt(int tauntId) {
            if (tauntId != 0) {
                if (mText.getVisibility() == View.INVISIBLE){
                    mText.setText(mText.getContext().getText(tauntId));
                    mText.setVisibility(View.VISIBLE);
                    // Attack and hit taunts disappear after 5000 ms. showText schedules no hide of
                    // its own.
                    mText.postDelayed(mRunnable, 5000);
                }
            }
        }
        
        private void showText(String text){
       	 mText.setText(text);
               mText.setVisibility(View.VISIBLE);
        }
        
        /**
         * Also cancels a pending timed hide and resets the attack gate, so hit taunts stay silent
         * until the next attack taunt.
         */
        public void hide() {
            mText.setVisibility(View.INVISIBLE);
            mText.removeCallbacks(mRunnable);
            mAttackTauntDisplayed = false;
        }
    }
    
    /**
     * Holds the loading child: the slide flipper, the progress bar with its step-of-max text, and
     * the Ready, next and previous buttons. Methods that may run off the UI thread post their view
     * work to mHandler, which is built on the UI thread in onCreate.
     */
    static final class LoadingScreen
    {
        final ProgressBar mLoadingProgressBar;
        final TextView mLoadingProgressText;
        final ViewFlipper mFlipper;
        final Button mNextSlideButton;
        final Button mPreviousSlideButton;
        final Button mReadyButton;
        boolean mAutoFlip;
        private final Handler mHandler;
        /**
         * True in end-game mode: loadFinished leaves Ready disabled, and nextSlide enables it on
         * reaching the last slide.
         */
        boolean mReadyOnLastImage;
        /**
         * Reaching this slide index with nextSlide leaves Ready disabled; -1 matches no slide.
         */
        private int mChoiceImageIndex = -1;

        private LoadingScreen(Activity parent)
        {
            mReadyButton = (Button) parent.findViewById(R.id.ready_button);
            mNextSlideButton = (Button) parent.findViewById(R.id.next_slide_button);
            mPreviousSlideButton = (Button) parent.findViewById(R.id.previous_slide_button);
            mLoadingProgressBar = (ProgressBar) parent.findViewById(R.id.loading_progress);
            mLoadingProgressText = (TextView) parent.findViewById(R.id.loading_screen_text);
            // The loading text is formatted with the current and maximum step counts, here 0 and
            // the bar's maximum.
            String text = parent.getString(R.string.msg_loading, 0, mLoadingProgressBar.getMax());
            mLoadingProgressText.setText(text);
            mFlipper = (ViewFlipper) parent.findViewById(R.id.loading_screen_flipper);
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(parent, android.R.anim.slide_in_left));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent, android.R.anim.slide_out_right));
            
            mHandler = new Handler();
            
            mReadyOnLastImage = false;
            mChoiceImageIndex = -1;
            
            reset();
        }
            
        /**
         * Autoflip hides the manual buttons and cycles slides every 2000 ms with fades; the
         * flipper starts hidden and only shows and flips once prepareProgress runs. Turning it off
         * restores the buttons and stops flipping.
         */
        private void setAutoFlip(boolean autoFlip) {
            mAutoFlip = autoFlip;
            if (mAutoFlip) {
                
                mNextSlideButton.setVisibility(View.GONE);
                mPreviousSlideButton.setVisibility(View.GONE);

                mFlipper.setFlipInterval(2000);
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.fade_in));
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.fade_out));
                
                mFlipper.setVisibility(View.INVISIBLE);
            } else {
                    mNextSlideButton.setVisibility(View.VISIBLE);
                    mPreviousSlideButton.setVisibility(View.VISIBLE);

                mFlipper.stopFlipping();
            }
        }
        
        /**
         * Sets the maximum, zeroes progress and shows the text; when autoflip is on this is also
         * the point where the slides appear and begin flipping.
         */
        private void prepareProgress(final int max) {
            mHandler.post(new Runnable() {
                public void run() {
                    mLoadingProgressBar.setMax(max);
                    mLoadingProgressBar.setProgress(0);
                    String text = mFlipper.getContext().getString(R.string.msg_loading, 0, mLoadingProgressBar.getMax());
                    mLoadingProgressText.setText(text);
                    mLoadingProgressText.setVisibility(View.VISIBLE);
                    if (mAutoFlip) {
                        mFlipper.setVisibility(View.VISIBLE);
                        mFlipper.startFlipping();
                    }
                }});
        }
        
        /**
         * Posted even from AsyncTask.onProgressUpdate, so it stays behind an earlier posted
         * prepareProgress that sets the maximum.
         */
        private void onProgressUpdate(final int progress) {
            mHandler.post(new Runnable() {
                public void run() {
                    mLoadingProgressBar.setProgress(progress);
                    String text = mFlipper.getContext().getString(R.string.msg_loading, 
                            progress, mLoadingProgressBar.getMax());
                    mLoadingProgressText.setText(text);
  
                }
            });
        }

        /**
         * Ready is enabled only outside end-game mode; the bar is filled to its maximum whatever
         * progress was last reported.
         */
        private void loadFinished(final Activity parent) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (!mReadyOnLastImage) {
                        mReadyButton.setEnabled(true);
                    }
                    mLoadingProgressBar.setProgress(mLoadingProgressBar.getMax());
                    int max = mLoadingProgressBar.getMax();
                    String text = parent.getString(R.string.msg_loading, max, max);
                    mLoadingProgressText.setText(text);
                }});
        }

        /**
         * Appends one ImageView per resource id without clearing, at most 12, so 15 ids add 12
         * slides; callers reset or remove views first to drop old slides.
         */
        private void setImages(ArrayList<Integer> images)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);   
            
            int size = images.size();
            if (size > 12) {
                size = 12;
            }
            for (int i = 0; i < size; i++)
            {
                int resourceId = images.get(i);
                ImageView imageView = new ImageView(mFlipper.getContext());
                imageView.setLayoutParams(params);
                imageView.setScrollContainer(true);
                imageView.setImageResource(resourceId);
                mFlipper.addView(imageView);
            }
        }

        private void addImage(int imageId)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);   

            ImageView imageView = new ImageView(mFlipper.getContext());
            imageView.setLayoutParams(params);
            imageView.setScrollContainer(true);
            imageView.setImageResource(imageId);
            mFlipper.addView(imageView);
        }

        /**
         * Posted, so it sees the slides added just before: Ready stays off until loadFinished,
         * previous is off on the first slide, and next is off when there is exactly one slide.
         */
        private void prepareButtons() {
            mHandler.post(new Runnable() {
                public void run() {
                    mReadyButton.setEnabled(false);
                    mNextSlideButton.setEnabled(true);
                    if (mFlipper.getChildCount() == 1) {
                        mNextSlideButton.setEnabled(false);
                    }
                    mPreviousSlideButton.setEnabled(false);
                }                
            });
        }
        
        /**
         * Same button setup as prepareButtons, but also switches to end-game mode so Ready comes
         * from the last slide instead of loadFinished.
         */
        public void prepareEndButtons() {
            mHandler.post(new Runnable() {
                public void run() {
                    mReadyButton.setEnabled(false);
                    mNextSlideButton.setEnabled(true);
                    if (mFlipper.getChildCount() == 1) {
                        mNextSlideButton.setEnabled(false);
                    }
                    mPreviousSlideButton.setEnabled(false);                    
                    mReadyOnLastImage = true;
                    
                }                
            });
        }      
        
        /**
         * Returns to manual mode with no slides, a hidden progress text and a zero maximum, and
         * leaves end-game mode.
         */
        private void reset() {
            setAutoFlip(false);
            
            mFlipper.removeAllViews();
            
            mLoadingProgressText.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setMax(0);
            mLoadingProgressBar.setProgress(0);
            mReadyOnLastImage = false;
            
            mChoiceImageIndex = -1;
        }
        
        /**
         * Advances one slide unless on the last. With 3 slides the last index is 2; moving from 1
         * to 2 disables next and, in end-game mode, enables Ready; previous is enabled after any
         * move.
         */
        private void nextSlide() {
            int currentImageIndex = mFlipper.getDisplayedChild();
            int viewCount = mFlipper.getChildCount() - 1;
            if (currentImageIndex < viewCount) {
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.slide_in_right));
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.slide_out_left));
                mFlipper.showNext();
                if (mFlipper.getDisplayedChild() == viewCount) {
                    if (mReadyOnLastImage) {
                        if (mFlipper.getDisplayedChild() != mChoiceImageIndex) {
                            mReadyButton.setEnabled(true);
                        }
                        
                    }
                    mNextSlideButton.setEnabled(false);
                } else {
                    mNextSlideButton.setEnabled(true);
                }
                mPreviousSlideButton.setEnabled(true);
            }
        }
        
        /**
         * Goes back one slide unless on the first; previous is disabled on reaching slide 0, and
         * next is re-enabled after any move.
         */
        private void previousSlide() {
            int currentImageIndex = mFlipper.getDisplayedChild();
            int viewCount = mFlipper.getChildCount() - 1;
            if (currentImageIndex > 0) {
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.slide_in_left));
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.slide_out_right));
                mFlipper.showPrevious();
                if (mFlipper.getDisplayedChild() == 0) {
                    mPreviousSlideButton.setEnabled(false);
                } else {
                    mPreviousSlideButton.setEnabled(true);
                }
                if (mFlipper.getDisplayedChild() == viewCount) {
                    if (mReadyOnLastImage) {
                        if (mFlipper.getDisplayedChild() == mChoiceImageIndex) {
                            // do nothing, user has to select the desired choice
                        } else {
                            mReadyButton.setEnabled(true);
                        }
                    } else {
                        mReadyButton.setEnabled(false);
                    }
                }
                mNextSlideButton.setEnabled(true);
            }            
        }        
    }
    
    /**
     * Renders the level as text into a TextView, either a window around the player or the whole
     * map, drawing only tiles marked visible.
     */
    private class MapArea {
        private final LinearLayout mMainLayout;
        private final TextView mMapTextArea;
        private boolean mIsLarge;
        
        private MapArea(Activity parent) {
            mMainLayout = (LinearLayout) parent.findViewById(R.id.map_layout);
            mMapTextArea = (TextView) parent.findViewById(R.id.maptextarea);
            // Eleven lines leave room for the minimap's 9-row window.
            mMapTextArea.setMaxLines(11);
            mIsLarge = false;
        }
        
        private MapArea(TextView textView) {
            mMainLayout = null;
            mMapTextArea = textView;
            mIsLarge = true;
        }
        
        /**
         * Does nothing until GameData and a current map exist, and leaves the old text when the
         * level has no rows. Rows are indexed by y and columns by x.
         */
        private void update() {
            if( mGameData != null) {
                GameLevel lvl = mGameData.getCurrentMap();
                if( lvl != null ) {
                    PointF playerPos = mGameData.mCharacter.getPosition();        
                    ArrayList<ArrayList<MapTile>> aLevel = lvl.getLevel();
                    ArrayList<ArrayList<Integer>> visible = lvl.getVisibleTiles();
                    String lvlString = new String();

                    if (aLevel.size() != 0)
                    {
                        int startX;
                        int startY;
                        int endX;
                        int endY;
                        if (!mIsLarge) {
                            int x = (int)playerPos.x;
                            int y = (int)playerPos.y;

                            // The window is 11 columns by 9 rows around the player, clamped to the
                            // level. Player at (2.7, 10.2) in a 20-wide, 30-tall level gives x 2,
                            // y 10: columns -3..7 clamp to 0..7, rows 6..14.
                            startX = x - 5;
                            startY = y - 4;

                            endX = x + 5;
                            endY = y + 4;

                            if(startX < 0) startX = 0;
                            if(startY < 0) startY = 0;
                            if(endY >= aLevel.size()) endY = aLevel.size()-1;
                            // The width comes from row 0, so all rows are taken to be as wide as
                            // the first.
                            if(endX >= aLevel.get(0).size()) endX = aLevel.get(0).size() - 1;
                        } else {
                            startX = 0;
                            startY = 0;
                            endX = aLevel.get(0).size() - 1;
                            endY = aLevel.size() - 1;
                        }

                        for(int j = startY; j <= endY; j++) {
                            ArrayList<MapTile> row = aLevel.get(j);
                            for(int i = startX; i <= endX; i++) {
                                MapTile tile = row.get(i);

                                // The player's cell is drawn as @ whatever its visibility.
                                if( (int)playerPos.y == j && (int)playerPos.x == i ) {
                                    lvlString+= "@";
                                    continue;
                                }

                                // Tiles whose visibility entry is not 1 are drawn as spaces.
                                if(visible.get(j).get(i) == 1) { 

                                    switch(tile.getType()) {
                                        case Floor:
                                            lvlString+= ".";
                                            break;
                                        case Wall:
                                            lvlString+= "#";
                                            break;
                                        case Stairs_Up:
                                            lvlString+= "<";
                                            break;
                                        case Stairs_Down:
                                            lvlString+= ">";
                                            break;			
                                        case Player:
                                            lvlString+= "@";
                                            break;	
                                        case SquareObstacle:
                                            lvlString+= "*";
                                            break;
                                        case Monster:
                                            lvlString+= "M";
                                            break;            			
                                        default:
                                            lvlString+= ".";
                                            break;
                                    }     			   
                                } else {
                                    lvlString+= " ";
                                }
                            }           
                            lvlString+= "\n";
                        }
                        mMapTextArea.setText(lvlString);
                    }
                }
            }
        }
        
        /**
         * Acts only when the layout is not already visible, so repeated calls neither replay the
         * animation nor redraw.
         */
        public void showMap() {
            if (mMainLayout.getVisibility() != View.VISIBLE) {
                mMainLayout.setVisibility(View.VISIBLE);
                mMainLayout.startAnimation(AnimationUtils.loadAnimation(mMainLayout.getContext(), R.anim.slide_in_left));
                update();
            }
        }
        
        public void hideMap() {
            if (mMainLayout.getVisibility() != View.INVISIBLE) {
                mMainLayout.setVisibility(View.INVISIBLE);
                mMainLayout.startAnimation(AnimationUtils.loadAnimation(mMainLayout.getContext(), R.anim.slide_out_left));
            }
        }
    }
    
    private class InfoBox {
        private LinearLayout mMainLayout;
        private TextView mLoadingText;
        
        private InfoBox(Activity parent) {
            mMainLayout = (LinearLayout) parent.findViewById(R.id.loadingTextBox);
            mLoadingText = (TextView) parent.findViewById(R.id.loadingtext_on_screen);
        }
        
        /**
         * Hiding slides the box out; showing sets the text to "Loading" and slides it in, so hide
         * then show replays the entry animation.
         */
        private void show(boolean show) {
            if (!show) {
                mMainLayout.setVisibility(View.INVISIBLE);
                mMainLayout.startAnimation(AnimationUtils.loadAnimation(mMainLayout.getContext(), R.anim.slide_out_left));
            } else {
                mLoadingText.setText("Loading");
                mMainLayout.setVisibility(View.VISIBLE);
                mMainLayout.startAnimation(AnimationUtils.loadAnimation(mMainLayout.getContext(), R.anim.slide_in_left));
            }
        }
    }
    
    /**
     * Builds GameData and wires renderer, surface and loop off the UI thread, reporting 8 steps.
     * Its only result is the loaded flag, which onPostExecute uses to decide whether to start
     * LoadLevelTask.
     */
    public class InitStuffTask extends AsyncTask<Void, Integer, Void>{
        final boolean loadGame;
        private boolean loaded = false;
        
        InitStuffTask(boolean loadGame) {
            this.loadGame = loadGame;
        }

        @Override
        protected synchronized Void doInBackground(Void... params) {
            long t1 = System.currentTimeMillis();
            // Reset so a later rendererReady does not unpause before the player presses Ready.
            mReadyPressed = false;            
            mGameData = new GameData(DungeonActivity.this);
            
            publishProgress(1);
            
            publishProgress(2);
            
            // Clears sound, renderer and the fresh GameData with the renderer's frame buffer, then
            // compacts memory before sound is reinitialized, so nothing from a previous game is
            // still held.
            mGameData.cleanup(mRenderer.fb);
            SoundHandler.getInstance().cleanup();
            mRenderer.cleanup();
            
            publishProgress(3);
            
            System.gc();
            MemoryHelper.compact();
            
            publishProgress(4);
            
            SoundHandler.getInstance().initHandler(DungeonActivity.this);
            
            publishProgress(5);

            boolean loadSuccessful;
            // A new game creates a character; LoadGame with non-empty editor levels creates a
            // character and loads those levels; otherwise the save is loaded, and a false result
            // skips the rest and leaves loaded false.
            if (!loadGame) {
                mGameData.createCharacter();
                GameTextHandler.getInstance().putText("");
                loadSuccessful = true;
            } else if (mEditorLevels != null && mEditorLevels.size() > 0) {
                Logger.log("Creating level from editor level");
                loadSuccessful = true;
                mGameData.createCharacter();
                GameTextHandler.getInstance().putText("");
                mGameData.loadEditorLevel(mEditorLevels);
            } else {
                loadSuccessful = mGameData.loadGame();
            }
            
            if (loadSuccessful) {
                setCharacterAndInventory();
                
                mGameData.loadBasicGameResources();
                
                publishProgress(6);
                
                // The renderer needs the data first, and the surface gets the loop before the loop
                // is initialized with data, renderer and surface.
                mRenderer.setGameData(mGameData);
                
                mGLView.setGameLoop(mGameLoop);
                mGameLoop.initialize(mGameData, mRenderer, mGLView);
                
                mProgression = GameProgression.NewGame;
                // loadSuccessful is true inside this block, so LoadGame is chosen exactly when
                // loadGame was passed, editor levels included.
                if (loadGame && loadSuccessful) {
                    mProgression = GameProgression.LoadGame;
                }
                
                publishProgress(7);
                
                // Runs after the loop is initialized so the inversion settings reach it.
                updatePreferences();
                
                publishProgress(8);
                loaded = true;
            }
            
            long t2 = System.currentTimeMillis();
            Log.i(TAG, "InitStuffThread took " + (t2 - t1) + " ms");
            
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            mLoadingScreen.onProgressUpdate(params[0]);
        }

        @Override
        protected void onPostExecute(final Void v) {
            
            // Runs on the UI thread after every init step has finished, so the level load never
            // overlaps with init. If loading the save failed, nothing was set up for a level, so
            // none is built and the loading screen stays at 5 of 8.
            if (!loaded) {
                return;
            }
            mLoadLevelTask = new LoadLevelTask();
            mLoadLevelTask.execute(mProgression);
        } 
       
    }

}
