/*
 * Keeps a short running message log as a process-wide singleton, shows it in a TextView inside a
 * ScrollView, and gates an optional vibrator. initContext must run before putText, because it
 * creates the buffer; putText returns early while the context or the TextView is null.
 */
package com.calvalio.themonsteronefree;

import android.content.Context;
import android.os.Vibrator;
import android.widget.ScrollView;
import android.widget.TextView;

public class GameTextHandler {
	
	private final static String sLineBreak = "\n";
	
	private static GameTextHandler _instance;
	
	private Context mContext = null;
	private TextView mTextView = null;
	
	private Vibrator mVibrator = null;
	private boolean mVibraEnabled = false;
	
	private ScrollView mScrollView = null;
	private StringBuffer mBuffer = null;
	
	/**
	 * synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized GameTextHandler getInstance() {
		if(_instance == null) {
			_instance = new GameTextHandler();
		}
		
		return _instance;
	}
	
	private GameTextHandler() {
	}
	
	public String getStringFromId(int id) {
		return mContext.getResources().getText(id).toString();
	}
	
	public void initContext(Context context, Vibrator vibrator) {
		mContext = context;
		mVibrator = vibrator;
		mBuffer = new StringBuffer();
		
	}

	public boolean isVibraEnabled() {
		return mVibraEnabled;
	}

	public void setVibraEnabled(boolean vibraEnabled) {
		mVibraEnabled = vibraEnabled;
	}

	/**
	 * Vibrates only when a vibrator was supplied and vibration is enabled; the value is the
	 * duration in milliseconds.
	 */
	public void vibrate(int value) {
		if(mVibrator != null && mVibraEnabled) {
			mVibrator.vibrate(value);
		}
	}
	
	public void putText(String txt) {
		
		if(mContext == null) return;
		if(mTextView == null) return;
		
		// Past 500 characters the oldest 250 are dropped, which can cut an earlier line in half;
		// for example, 520 characters shrink to 270 before the new text is added.
		if(mBuffer.length() > 500) {
			mBuffer.delete(0, 250);
		}
		if( mBuffer.length() > 0)
			mBuffer.append(sLineBreak);
		mBuffer.append(txt);
		
		// The buffer is copied into a String and applied by a Runnable posted to the ScrollView's
		// queue, so the widgets are changed from the UI thread.
		ScrollerHelper scrollerHelper = new ScrollerHelper(mTextView, mScrollView, mBuffer.toString());
		mScrollView.post(scrollerHelper);
	}
	
	private static class ScrollerHelper implements Runnable {
		private final TextView mTextView;
		private final ScrollView mScrollView;
		private final String mText;
		
		private ScrollerHelper(TextView textView, ScrollView scrollView, String text) {
			mTextView = textView;
			mScrollView = scrollView;
			mText = text;
		}
		
		public void run() {
			mTextView.setText(mText);
			// ScrollView clamps scrollTo, so a value beyond the content height lands at the
			// bottom.
			mScrollView.scrollTo(0, mTextView.getMeasuredHeight()+5);
		}
	}
}
