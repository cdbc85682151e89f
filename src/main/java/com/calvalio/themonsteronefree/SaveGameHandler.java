/*
 * Singleton that saves game state to a private app file and restores it. setSaveState wraps its
 * arguments in a SaveGame, serializes that with Java object streams and writes the bytes over
 * savegame.dat. loadSave reads the whole file, deserializes it into mSaveGame and, on failure,
 * shows the error as a toast on the main thread. init must supply a Context first; without one,
 * saving and loading both return false. getSave returns the last loaded snapshot until clearSave
 * drops it.
 */
package com.calvalio.themonsteronefree;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.threed.jpct.Logger;
import com.calvalio.themonsteronefree.actors.Character;
import com.calvalio.themonsteronefree.map.GameLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveGameHandler {
	private static final String TAG = "SaveGameHandler"; 
	private static SaveGameHandler _instance = null;	
	private Context mContext = null;
	private static final String sSaveGameFileName = "savegame.dat";
	private SaveGame mSaveGame = null;
	/**
	 * Holds the last load error so that the Runnable posted from loadSave can read it later, when
	 * it runs on the main thread.
	 */
	private String exceptionMessage = "";
	
	/**
	 * Lazily creates the shared instance; synchronized so concurrent first callers still get the
	 * same object.
	 */
	public static synchronized SaveGameHandler getInstance(){
		if(_instance == null){
			_instance = new SaveGameHandler();
		}
		
		return _instance;
	}
	
	/**
	 * All file access in saveGame and loadFile goes through this stored context.
	 */
	public void init(Context context){
        mContext = context;		
	}
	
	public boolean saveAvailable(Context context){
		return false;
	}
		
	/**
	 * Returns true only if serialization produced bytes and the write succeeded. A serialization
	 * failure yields null bytes, which saveGame rejects. Each successful call replaces the
	 * previous file.
	 */
	public boolean setSaveState(ArrayList<GameLevel> levels, Character player, int currentLevel){
		SaveGame saveGame = new SaveGame();
		saveGame.setSaveState(levels, player, currentLevel);
		return saveGame(mContext, serializeObject(saveGame));		
	}
	
	/**
	 * Callers should trust the return value rather than getSave(). A missing file throws before
	 * mSaveGame is assigned, so an earlier snapshot can remain there.
	 */
	public boolean loadSave(){
		try {
			loadFile();
		} catch (LoadGameException e) {
			exceptionMessage = e.getMessage();
			// The toast is posted to the main thread, since a load runs on InitStuffTask's
			// background thread, which has no Looper.
			Handler handler = new Handler(Looper.getMainLooper());
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					Log.e(TAG, "loadSave() - ERROR - failed to load: "+exceptionMessage);
					Toast toast = Toast.makeText(mContext, exceptionMessage,
							Toast.LENGTH_LONG);
					toast.show();
				}
			});
			
			
			return false;
		}
		
		return true;
	}
	
	public SaveGame getSave(){
		return mSaveGame;
	}
	
	public void clearSave(){
		mSaveGame = null;
	}
	
    /**
     * Reads the file in 1KB chunks until read returns -1, so the size need not be known in
     * advance. For example, a 2500-byte file is read as 1024, 1024 and 452 bytes.
     */
    private void loadFile() throws LoadGameException {

        if (mContext == null) {
            throw new LoadGameException("Invalid Context");
        }
        int len = 1024; // 1KB array of bytes for reading in data
        byte[] buffer = new byte[len];
		FileInputStream fis;
		try {
			fis = mContext.openFileInput(sSaveGameFileName);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        int bytesRead = fis.read(buffer, 0, len);
	        while (bytesRead != -1) {
	            baos.write(buffer, 0, bytesRead);
	            bytesRead = fis.read(buffer, 0, len);
	        }
	        buffer = baos.toByteArray();
	        fis.close();
	        
	        // deserializeObject reports every failure as null, which is turned into a
	        // LoadGameException here.
	        mSaveGame = (SaveGame)deserializeObject(buffer);
	        
	        if(mSaveGame == null){
	        	throw new LoadGameException("Deserialization failed");
	        }
	        
		} catch (FileNotFoundException e) {
			throw new LoadGameException("File not found: "+e.getMessage());
		} catch (IOException e) {
			throw new LoadGameException("IOException: " +e.getMessage());
		}
		Logger.log("Successfully loaded game");
    }
    
	/**
	 * Inner, non-static class, so each instance is tied to an enclosing SaveGameHandler; loadFile
	 * creates them from inside it.
	 */
	public class LoadGameException extends Exception {
		private static final long serialVersionUID = -6265151507979884155L;

    	public LoadGameException(String error){
    		super(error);
    	}    	
    }
  
    /**
     * Static, so it works before init. It only opens and closes the file, and any IOException
     * counts as no save.
     */
    public static boolean saveGameExists(Context context) {
    	FileInputStream fis;
		try {
			fis = context.openFileInput(sSaveGameFileName);
			fis.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		
        return true;
    } 
    
	private boolean saveGame(Context context, byte[] content) {
		OutputStream outputStream;

		if (mContext == null) {
			Logger.log("SaveGameHandler context is null");
			return false;
		}

		if(content == null){
			Logger.log("SaveGameHandler bytestream is null");
			return false;
		}

		try {
			// MODE_PRIVATE truncates any existing savegame.dat and keeps it readable by this app
			// only.
			outputStream = mContext.openFileOutput(sSaveGameFileName, Context.MODE_PRIVATE);
			outputStream.write(content);
			outputStream.close();
			Logger.log("SaveGameHandler saved file successfully");
		} catch (java.io.FileNotFoundException ex) {
			Logger.log("saveGame Exception:" + ex.getMessage(), 1);
			return false;
		} catch (Exception ex) {
			Logger.log("saveGame Exception:" + ex.getMessage(), 1);
			return false;
		}
		return true;
	}
	
	/**
	 * True only for MEDIA_MOUNTED; read-only or any other state gives false.
	 */
	private boolean checkStorage() {
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong; we can neither read nor write
			mExternalStorageWriteable = false;
		}

		Logger.log("SaveGameHandler checkStorage:" + mExternalStorageWriteable);
		return mExternalStorageWriteable;
	}
	
	/**
	 * writeObject walks the whole reachable object graph, so every object referenced from the
	 * levels and player must be Serializable. A null argument or any exception yields null.
	 */
	private byte[] serializeObject(Object obj) {
		byte[] result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		if(obj != null){
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(obj);
				out.close();
				result = bos.toByteArray();
			} catch (Exception e) {
				Logger.log("Serialize Exception:" + e.getMessage(), 1);
			}
		}
		
		return result;
	}

	private Object deserializeObject(byte[] b) {
		Object result = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
			result = ois.readObject();
			ois.close();
		} catch (ClassNotFoundException e) {
			result = null;
		} catch (Exception e) {
			Logger.log("Deserialize IOException:" + e.getMessage(), 1);
			result = null;
		}
		return result;
	}
	
}
