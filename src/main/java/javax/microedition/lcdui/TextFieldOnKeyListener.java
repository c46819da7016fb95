/*
 * Wraps another key listener. The menu key hides the soft keyboard and returns false, so the event
 * is not consumed. Every other key is forwarded to the wrapped listener, or returns false when
 * there is none.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.View;

import j2ab.android.core.Core;

final class TextFieldOnKeyListener implements View.OnKeyListener {
	
	private final View.OnKeyListener listener;
	
	TextFieldOnKeyListener(View.OnKeyListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Core.hideSoftKeyboard(view.getWindowToken());		
		}
		else if (listener != null) {
			result = listener.onKey(view, keyCode, event);
		}
		return result;
	}	

}
