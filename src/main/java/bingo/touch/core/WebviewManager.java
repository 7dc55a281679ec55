/*
 * Keeps a fixed ring of Cordova web views keyed 1 to maxCount and tracks which one is shown ("in")
 * and which was just left ("out"). init creates the views through MainActivity and shows view 1.
 * getNext and getPrev then step the current key forward or back, wrapping at the ends, and record
 * the view being left as out. The current view sits in a static field, so other classes reach it
 * through in() without a manager instance. init has to run before stepping, and destory tears the
 * views down and resets this state.
 */
package bingo.touch.core;

import java.util.HashMap;
import java.util.Map;

import android.view.View;

import org.apache.cordova.CordovaWebView;

public class WebviewManager {
	/**
	 * Static, so there is one current view across all manager instances.
	 */
	private static CordovaWebView inWebView;
	private CordovaWebView outWebView;
	
	private boolean _isInit = false;
	private MainActivity _activity = null;
	/**
	 * Replaced by init's maxCount; it bounds both the key range and where stepping wraps.
	 */
	private int MAX_WEBVIEW_COUNT = 2;

	public Map<Integer, CordovaWebView> webViewCache = new HashMap<Integer,CordovaWebView>();
	
	public void init(MainActivity activity, int maxCount) {
		this._activity = activity;
		this._isInit = true;
		MAX_WEBVIEW_COUNT = maxCount;

		for (int i = 0; i < MAX_WEBVIEW_COUNT; i++) {
			// Keys start at 1, which getNext and getPrev rely on when they wrap.
			CordovaWebView cordovaWebView = this._activity.createWebView(i + 1);
			webViewCache.put(i + 1, cordovaWebView);
		}
		
		_activity.setContentView();
		inWebView = webViewCache.get(1);
		inWebView.setVisibility(View.VISIBLE);
		inWebView.setFocusable(true);
		inWebView.requestFocus();
	}
		
	public boolean isInit() {
		return this._isInit;
	}
	
	public void destory() {
		for (int i = 0; i < MAX_WEBVIEW_COUNT; i++) {
			CordovaWebView cordovaWebView = webViewCache.get(i + 1);
			if(cordovaWebView != null) {
				cordovaWebView.handleDestroy();
			}
		}
		
		webViewCache.clear();
		inWebView = null;
		outWebView = null;
		_isInit = false;
		_activity = null;
	}

	public static CordovaWebView in() {
		return inWebView;
	}

	public CordovaWebView out() {
		return outWebView;
	}

	/**
	 * Sets the out view before moving, so after the call out() is the view left and the return
	 * value is the view entering.
	 */
	public CordovaWebView getPrev() {
		// 设置当前的 #
		this.outWebView = inWebView;
		
		// view ids are offset by 100 from their cache keys
		int inWebViewId = inWebView.getId() - 100;
		
		// 获取上一个 #
		if (inWebViewId > 1) {
			inWebView = webViewCache.get(inWebViewId - 1);

			// A missing cache entry is created and cached at once. Its setup and attachment to the
			// activity's root go through runOnUiThread, so if this is called off the UI thread,
			// the returned view may not be attached yet.
			if (inWebView == null) {
				final int innerInWebViewId = inWebViewId - 1;
				inWebView = this._activity.createWebView(innerInWebViewId, false);
				webViewCache.put(innerInWebViewId, inWebView);
				final CordovaWebView _nextView = inWebView;
				_activity.runOnUiThread(new Runnable() {
					@Override
		            public void run() {
		            	_activity.initWebView(_nextView);
		            	_activity.root.addView(_nextView);
		            }
		        });
			}
		} else {
			// From key 1 this wraps to the highest key; for example, with a count of 3, key 1
			// steps to 3.
			inWebView = webViewCache.get(MAX_WEBVIEW_COUNT);
		}
		
		return inWebView;
	}

	public CordovaWebView getNext() {
		// 设置当前的 #
		this.outWebView = inWebView;
		
		// view ids are offset by 100 from their cache keys
		int inWebViewId = inWebView.getId() - 100;

		// 获取下一个 #
		if (inWebViewId < MAX_WEBVIEW_COUNT) {
			inWebView = webViewCache.get(inWebViewId + 1);

			if (inWebView == null) {
				final int innerInWebViewId = inWebViewId + 1;
				inWebView = this._activity.createWebView(innerInWebViewId, false);
				webViewCache.put(innerInWebViewId, inWebView);
				final CordovaWebView _nextView = inWebView;
				_activity.runOnUiThread(new Runnable() {
					@Override
		            public void run() {
		            	_activity.initWebView(_nextView);
		            	_activity.root.addView(_nextView);
		            }
		        });
			}
		} else {
			// From the highest key this wraps to key 1; for example, with a count of 3, key 3
			// steps to 1.
			inWebView = webViewCache.get(1);
		}
		
		return inWebView;
	}
}
