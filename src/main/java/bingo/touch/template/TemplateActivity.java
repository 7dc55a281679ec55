/*
 * Passes every key except back to MainActivity; back goes through only while the property
 * isCancelBackKey is false, which is also the value when the property is unset.
 */
package bingo.touch.template;

import android.os.Bundle;
import android.view.KeyEvent;

import bingo.touch.core.MainActivity;

public class TemplateActivity extends MainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With isCancelBackKey true, the superclass never sees the back press and the method
			// returns false.
			if (!super.getBooleanProperty("isCancelBackKey", false)) {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
