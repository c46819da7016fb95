/*
 * Forwards a click on an Android menu item to the displayable's command listener with the item's
 * command, reporting it handled only when a listener exists.
 */
package javax.microedition.lcdui;

import android.view.MenuItem;

class CallbackOnMenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
	private final Displayable displayable;
	private Command source;

	public CallbackOnMenuItemClickListener(Displayable displayable, Command command)
	{
		this.displayable = displayable;
		this.source = command;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		boolean handled = false;
		
		if (this.displayable.commandListener != null)
		{
			this.displayable.commandListener.commandAction(this.source, this.displayable);
			handled = true;
		}
		
		return handled;
	}
}
