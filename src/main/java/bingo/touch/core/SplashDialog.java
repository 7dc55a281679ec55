/*
 * Full-screen, non-cancelable translucent dialog that shows a splash image. It uses the supplied
 * bitmap when opened with the link origin string, and otherwise the bundled splash drawable. The
 * constructor records the origin and the image. showSplashScreen builds a root layout sized to the
 * display, picks the background and shows the dialog. The context must be an Activity, because
 * showSplashScreen casts it to read the display size.
 */
package bingo.touch.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Window;
import android.widget.LinearLayout;

public class SplashDialog extends Dialog{

	private Window _window = null; 
	private Context _context = null;
	private String _from = "";
	private String FROM_LINK = "COM.BINGO.LINK";
	private Bitmap _startImage = null;
	private boolean _isAnimated = false;
	
	/**
	 * A null startImage leaves the field null, so showSplashScreen falls back to the bundled
	 * drawable even for the link origin.
	 */
	public SplashDialog(Context context, String from, Bitmap startImage) { 		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);                    
		_context = context;
		_from = from;
		if (startImage != null) {
			this._startImage = startImage;
		}
		
		if (FROM_LINK.equals(_from)) {
			this._isAnimated = true;
		} else {
			this._isAnimated = false;
		}
	}
	
	public void showSplashScreen() {
		//设置窗口大小铺满全屏 width  
		Display display = ((Activity)_context).getWindowManager().getDefaultDisplay();                      
		LinearLayout root = new LinearLayout(_context);                        
		root.setMinimumHeight(display.getHeight());               
		root.setMinimumWidth(display.getWidth());        
		root.setOrientation(LinearLayout.VERTICAL);                  
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0.0F));  
			                
		if (FROM_LINK.equals(_from) && _startImage != null) {
			Drawable drawable = new BitmapDrawable(_startImage);
            root.setBackgroundDrawable(drawable);  
            // The reference is dropped after use, so a second showSplashScreen call shows the
            // bundled drawable instead.
            _startImage = null;	
		} else {
			//设置背景图片
			root.setBackgroundResource(R.drawable.splash);   
		}

		setContentView(root);                 
		// The back key cannot dismiss it; it stays until code closes it.
		setCancelable(false);              

		_window = this.getWindow();
		
		show();
	}
	
	public void removeSplashScreen() {
	}
}
