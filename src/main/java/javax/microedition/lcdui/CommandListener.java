/*
 * Gets each command fired on a displayable, together with that displayable.
 */
package javax.microedition.lcdui;

public interface CommandListener
{
	public void commandAction(Command command, Displayable displayable);
}
