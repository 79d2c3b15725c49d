/*
 * A full-screen loading panel that shows a background image scaled to fit the screen, an
 * indeterminate spinner placed relative to that image's height, and a bottom-centred caption that
 * cycles through numbered string and style resources. Construction counts those resources, picks
 * random starting indices and starts a main-thread loop that updates the caption at once and then
 * every handlerBgLoopDelay milliseconds. relaunchMessage restarts that loop, and
 * removeFromSuperView stops it and detaches the panel. The _bgLooper field both marks the loop as
 * running and is the callback later removed from the handler.
 */
package com.lanretro.phonefight.view.loader;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretro.fw.utils.MilLog;
import com.lanretro.fw.utils.MilUtils;
import com.lanretro.phonefight.PhoneFightActivity;

import java.util.Random;

public class LoadingUIC extends FrameLayout {
	
	/**
	 * Bound to the main looper, so the posted runnable changes views on the UI thread.
	 */
	private final Handler _handlerBg = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds between caption changes.
	 */
	private long handlerBgLoopDelay = 4000; 
	/**
	 * Non-null only while the loop is scheduled; this same instance is what removeCallbacks
	 * cancels.
	 */
	private BgLooper _bgLooper = null;
	
	private ProgressBar _pb;
	private ImageView _iv;
	private TextView _tv;
	
	private int _nTextsCount;
	private int _nCurText;
	private int _nStylesCount;
	private int _nCurStyle;
	
	/**
	 * Each run updates the caption, then reposts itself, so it repeats until its callbacks are
	 * removed.
	 */
	private class BgLooper implements Runnable {
		
		@Override
		public void run() {
			_changeMessage();
			_handlerBg.postDelayed(this, handlerBgLoopDelay);
		}
	}

	public LoadingUIC(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		_init();
	}

	public LoadingUIC(Context context) {
		super(context);
		_init();
	}
	
	private void _init() {
		setBackgroundColor(0xffcdeff1);

		_iv = new ImageView(getContext());
		_iv.setAdjustViewBounds(true);
		Drawable bgDrawable = getContext().getResources().getDrawable(MilUtils.GetResourceIdentifierDrawable("com_mil_pp_loader_bg", getContext()));
		_iv.setImageDrawable(bgDrawable);

		int orgW = bgDrawable.getIntrinsicWidth();
		int orgH = bgDrawable.getIntrinsicHeight();
		
		Point screenSize = ((PhoneFightActivity) getContext()).getScreenSize();
		// The smaller axis ratio keeps the whole image on screen with its aspect kept, e.g. an
		// 800x1200 image on a 1080x1920 screen gives min(1.6, 1.35) = 1.35, so 1080x1620.
		double scale = Math.min((double)screenSize.y / (double)orgH, (double)screenSize.x / (double)orgW);
		int finW = (int) Math.round((double) orgW * scale);
		int finH = (int) Math.round((double) orgH * scale);
		// Centres the image horizontally; in the example above this is 0.
		int finX = (screenSize.x - finW) / 2;
		
		LayoutParams lp = new LayoutParams(finW, finH);
		lp.setMargins(finX, 0, finW, finH);
		addView(_iv, lp);

		// True only when width divided by height is exactly 0.75, e.g. 768x1024; this picks the
		// larger spinner and a different vertical position.
		boolean isIpadRatio = (((double)orgW) / ((double)orgH) == 0.75);
		
	    _pb = new ProgressBar(getContext(), null, isIpadRatio ? android.R.attr.progressBarStyleInverse : android.R.attr.progressBarStyleSmallInverse);
	    _pb.setIndeterminate(true);
	    FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lpPb.gravity = Gravity.CENTER_HORIZONTAL;
	    double loaderPosHeightRatio = isIpadRatio ? 0.8642578125 : 0.834375;
	    // The spinner's top is a fraction of the scaled image height, e.g. 1620 * 0.834375 =
	    // 1351.69, rounded to 1352.
	    int pbY = (int) Math.round((double)finH * loaderPosHeightRatio);
	    lpPb.setMargins(0, pbY, 0, 0);
	    addView(_pb, lpPb);

	    _tv = new TextView(getContext());
	    FrameLayout.LayoutParams lpTv = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lpTv.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	    lpTv.setMargins(0, 0, 0, 10);
	    addView(_tv, lpTv);

	    // count the available texts until the resource lookup fails
	    _nTextsCount = 0;
	    // Probes FAKE0, FAKE1, ... and stops at the first lookup that throws, so the count is the
	    // number of consecutive names found.
	    while (true) {
		    try {
		    	MilUtils.GetResourceString("FAKE" + _nTextsCount, getContext());
				_nTextsCount++;
		    } catch(Exception e) {
		    	break;
		    }
	    }
	    MilLog.Error("COUNTING !!", "_nTextsCount = " + _nTextsCount);
	    // Random starting caption in the range 0 to count - 1.
	    _nCurText = new Random().nextInt(_nTextsCount);

	    int style;
	    _nStylesCount = 0;
	    // Probing stops at the first identifier that is not positive or at an exception, whichever
	    // comes first.
	    while (true) {
		    try {
		    	style = MilUtils.GetResourceIdentifier("com_lanretro_phonefight_loading_" + _nStylesCount, "style", getContext());
		    	if (style > 0) {
					_nStylesCount++;
		    	} else {
		    		break;
		    	}
		    } catch(Exception e) {
		    	break;
		    }
	    }
	    MilLog.Error("COUNTING !!", "_nStylesCount = " + _nStylesCount);
	    _nCurStyle = new Random().nextInt(_nStylesCount);

	    // The first caption appears right away, since the loop's first post has no delay.
	    relaunchMessage();
	}

	/**
	 * Stopping first means a restart never leaves two runnables scheduled and always begins with
	 * an immediate update.
	 */
	public void relaunchMessage() {
		_stopBgLoop();
		_startBgLoop();
	}

	/**
	 * Text and style indices advance independently and wrap to 0, so with 3 texts and 2 styles the
	 * pairs run (0,0), (1,1), (2,0), (0,1) and so on.
	 */
	private void _changeMessage() {
	    _tv.setText(MilUtils.GetResourceString("FAKE" + _nCurText, getContext()));
	    _tv.setTextAppearance(getContext(), MilUtils.GetResourceIdentifier("com_lanretro_phonefight_loading_" + _nCurStyle, "style", getContext()));
	    
	    _nCurStyle++;
	    if (_nCurStyle >= _nStylesCount) {
	    	_nCurStyle = 0;
	    }
	    
	    _nCurText++;
	    if (_nCurText >= _nTextsCount ) {
	    	_nCurText = 0;
	    }
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * The loop is stopped before detaching, so no further caption updates are posted.
	 */
	public void removeFromSuperView() {
		_stopBgLoop();
		_pb.clearAnimation();
		ViewParent parent = getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(this);
		}
	}

    private boolean _isBgLoopRunning() {
    	return _bgLooper != null;
    }

    private void _startBgLoop() {
    	if (! _isBgLoopRunning()) {
        	// A new runnable each start, posted with no delay.
        	_bgLooper = new BgLooper();
            _handlerBg.post(_bgLooper);
    	}
    }

    private void _stopBgLoop() {
    	if (_isBgLoopRunning()) {
            _handlerBg.removeCallbacks(_bgLooper);
            // Clearing the field lets a later start create and post a fresh runnable.
            _bgLooper = null;
    	}
    }
}
