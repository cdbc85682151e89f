/*
 * Singleton that plays short effects through a SoundPool and one looping music track through a
 * MediaPlayer. initHandler must run first, because it creates the pool and fetches the
 * AudioManager. addSound loads a raw resource and maps its name to the pool's sound id. playSound
 * looks that id up and records the returned stream id so that stopSound can stop the latest play.
 * cleanup releases both players and clears the singleton.
 */
package com.calvalio.themonsteronefree;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.threed.jpct.Logger;
import com.calvalio.resource.GameResource;

import java.util.HashMap;

public class SoundHandler {
	private static SoundHandler _instance = null;
	/**
	 * Maps sound names to SoundPool sound ids. initHandler replaces it with an empty map, so names
	 * added earlier are forgotten.
	 */
	private HashMap<String, Integer> mSoundPoolMap;
	/** The stream id of each sound's last play, which SoundPool.stop takes. */
	private HashMap<String, Integer> mStreamMap = new HashMap<String, Integer>();
	private AudioManager mAudioManager;
	private SoundPool mSoundPool;
	private Context mContext;
	private boolean mNoSound = false;
	/**
	 * Music is off by default; playMusic does nothing until setNoMusic(false).
	 */
	private boolean mNoMusic = true;
	private MediaPlayer musicPlayer = null;
    private boolean mMusicPlaying = false;
	
	private SoundHandler(){
		mSoundPoolMap = new HashMap<String, Integer>();
	}
	
    public static synchronized SoundHandler getInstance(){
        if(_instance == null){
            _instance = new SoundHandler();
        }
        
        return _instance;
    }

    public void setNoSound(boolean status){
    	mNoSound = status;
    }
    
    public boolean getNoSound(){
    	return mNoSound;
    }
    
    public void setNoMusic(boolean status){
    	mNoMusic = status;
    }
    
    public boolean getNoMusic(){
    	return mNoMusic;
    }
    
	public  void initHandler(Context theContext){ 
		mContext = theContext;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Allows up to 10 simultaneous streams on the music stream type, so effects follow the
		// media volume.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<String, Integer>(); 
	}   
	
	public  void addSound(String fileName, int Index) {
		// Index is a resource id; load returns the pool's sound id and decodes in the background.
		mSoundPoolMap.put(fileName, mSoundPool.load(mContext, Index, 1));
	}
	
	public boolean containsSound(String fileName){
		return mSoundPoolMap.containsKey(fileName);
	}
	
	public  void removeSound(String fileName, int Index) {
		mSoundPool.unload(mSoundPoolMap.remove(fileName));
	}
	
	public  void playSound(GameResource resource){
		if(resource != null){
			playSound(resource.getName(), 0);
		}
	}
	
	public  void playMusic(GameResource resource){
		// mNoSound silences music as well. An id of 0 or less is treated as no track.
		if(!mNoSound && !mNoMusic && resource != null && resource.getId() > 0){
			
			
	    	// The old player is stopped and released first, so only one track plays at a time.
	    	if(musicPlayer != null){
	    		musicPlayer.stop();
	    		musicPlayer.release();
	    		musicPlayer = null;	
	    	}
			
	    	Logger.log("play music");
			// create returns null on failure, in which case nothing plays.
			musicPlayer = MediaPlayer.create(mContext, resource.getId() );
			if(musicPlayer != null){
				musicPlayer.setLooping(true);
				musicPlayer.start();
				mMusicPlaying = true;
			}
		}
	}

	public void stopMusic(){
		Logger.log("stopMusic");
    	if(musicPlayer != null){
    		musicPlayer.stop();
    		musicPlayer.release();
    		musicPlayer = null;	
    		mMusicPlaying = false;
    	}
	}
	
	public boolean isMusicPlaying(){
		return mMusicPlaying;
	}
	
	
	/**
	 * loop follows SoundPool: 0 plays once, -1 repeats forever, and n repeats n extra times.
	 */
	public  void playSound(String sound, int loop) {
		
		if(!mNoSound){
			Integer soundInteger = mSoundPoolMap.get(sound);
			if(soundInteger == null){
				Logger.log("sound:"+sound+" not loaded!", 1);
			}
			else if(soundInteger > 0){
				
					
				float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Uses the ratio of current to maximum media volume; for example, 7 of 15 gives
				// about 0.47 on both channels. The clamp keeps it within 0–1.
				float streamVolume = streamVolumeCurrent / streamVolumeMax;
				if (streamVolume > 1.0f) { streamVolume = 1.0f; }
				// The new stream id overwrites any earlier one for this name, so only the latest
				// play can be stopped.
				mStreamMap.put(sound, mSoundPool.play(soundInteger, streamVolume, streamVolume, 1, loop, 1.0f));
			}
		}
		
	}
	
	public  void stopSound(String sound) {
		Integer integer = mSoundPoolMap.get(sound);
		if(integer == null){
			Logger.log("sound:"+sound+" not loaded!", 1);
		}
		else{
			// Only the most recent stream stops; earlier overlapping plays of the same sound
			// continue.
			Integer stream = mStreamMap.get(sound);
			if (stream != null) {
				mSoundPool.stop(stream);
			}
		}
	}
	
	public void cleanup(){
    	if(musicPlayer != null){
    		musicPlayer.stop();
    		musicPlayer.release();
    		musicPlayer = null;	
    	}

		if(mSoundPool != null){
			mSoundPool.release();
			mSoundPool = null;
		}
		
		
		if(mSoundPoolMap!= null){
			mSoundPoolMap.clear();
		}
		
		if(mAudioManager != null){
			mAudioManager.unloadSoundEffects();
		}
		
		// Clearing the singleton makes the next getInstance build a fresh handler, which needs
		// initHandler again.
		SoundHandler._instance = null;
	}
}
