/*
 * Root layout that infers soft keyboard visibility from changes in its measured height and reports
 * each change to the current web view as a Cordova document event. It keeps the last measured size
 * between onMeasure calls. It also keeps its own copy of the screen dimensions and swaps them when
 * a height change looks like a rotation. Events go through WebviewManager.in(), so they reach
 * whichever web view is current at the time.
 */
package bingo.touch.core;

import android.content.Context;
import android.widget.RelativeLayout;

import org.apache.cordova.api.LOG;

public class RelativeLayoutSoftKeyboardDetect extends RelativeLayout {

	private static final String TAG = "SoftKeyboardDetect";
	/**
	 * This is zero until the first measure, so the first pass is ignored rather than read as a
	 * keyboard change.
	 */
	private int oldHeight=0;
    private int oldWidth=0;
    private int screenWidth=0;
    private int screenHeight=0;
    private MainActivity app = null;
    private WebviewManager webviewManager = null;
    
	public RelativeLayoutSoftKeyboardDetect(Context context, int width, int height) {
		super(context);
		screenWidth = width;
		screenHeight = height;
		app = (MainActivity)context;
	}
	
	public RelativeLayoutSoftKeyboardDetect(Context context, int width, int height, WebviewManager webviewManager) {
		super(context);
		screenWidth = width;
		screenHeight = height;
		app = (MainActivity)context;
		this.webviewManager = webviewManager;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		LOG.v(TAG, "We are in our onMeasure method");
			  
		//获得拉伸的高度、宽度
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
	
		LOG.v(TAG, "Old Height = %d", oldHeight);
		LOG.v(TAG, "Height = %d", height);
		LOG.v(TAG, "Old Width = %d", oldWidth);
		LOG.v(TAG, "Width = %d", width);
	  
		// A height change with the screen height as the new width is a rotation, otherwise the soft keyboard moved
		if(oldHeight != 0 && oldHeight != height) {
			// For example, with a 720x1280 screen, a landscape measure with width 1280 matches
			// screenHeight. The stored dimensions swap to 1280x720 and no event fires.
			if(screenHeight == width) {
				int tempHeight = screenHeight;
				screenHeight = screenWidth;
				screenWidth = tempHeight;
				
				LOG.v(TAG, "Orientation Change");
			} else if(height > oldHeight){
				if(app != null) {
					webviewManager.in().sendJavascript("cordova.fireDocumentEvent('hidekeyboard');");
				}
			} else if(height < oldHeight) {
				if(app != null) {
					webviewManager.in().sendJavascript("cordova.fireDocumentEvent('showkeyboard');");
				}
			}
		}  
		else {
			 LOG.d(TAG, "Ignore this event");
		}
	  
	    // Stored on every pass, including ignored ones, so the next measure compares against this
	    // size.
	    oldHeight = height;
	    
	    oldWidth = width;
	  }
	
}
