package javax.microedition.lcdui;

import android.view.Menu;
import android.view.View;

import j2ab.android.core.Core;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * Something the MIDlet shows. initDisplayable builds the Android view and disposeDisplayable drops
 * it; both run on the UI thread.
 */
public abstract class Displayable
{
	/**
	 * Read by CallbackOnMenuItemClickListener and the key handlers of the subclasses.
	 */
	CommandListener commandListener;

	private final ArrayList<Command> commands = new ArrayList<Command>();

	public void addCommand(Command command)
	{
		commands.add(command);
	}

	public void removeCommand(Command command)
	{
		commands.remove(command);
	}

	public void setCommandListener(CommandListener commandListener)
	{
		this.commandListener = commandListener;
	}

	/**
	 * Returns null while no view exists.
	 */
	public abstract View getView();

	public abstract void initDisplayable(MIDlet midlet);

	public abstract void disposeDisplayable();

	/**
	 * The shown displayable supplies the commands of the Android options menu.
	 */
	public void setCurrentDisplay(boolean currentDisplay)
	{
		Core.setCurrentDisplayable(currentDisplay ? this : null);
	}

	/**
	 * Replaces the items of Core's menu with one item a command, in the order they were added.
	 */
	public void addCommandsToAndroidOptionMenu()
	{
		Menu menu = Core.getMenu();
		menu.clear();

		for (Command command : commands)
			menu.add(command.label).setOnMenuItemClickListener(new CallbackOnMenuItemClickListener(this, command));
	}
}
