/*
 * Describes the Android window, handler, input method manager, screen size and a blocking
 * run-on-UI call that the MIDP layer needs.
 */
package j2ab.android.lcdui;

import android.os.Handler;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public interface Toolkit
{
	public InputMethodManager getInputMethodManager();
	public Window getWindow();
	public Handler getHandler();
	public int getScreenWidth();
	public int getScreenHeight();
	public void invokeAndWait(Runnable runnable);
}
