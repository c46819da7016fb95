package javax.microedition.lcdui;

/**
 * A labelled action. The type tells what the action means (AccountBox and TextBox bind STOP to
 * Enter and SCREEN to Back); the priority is handed back unchanged.
 */
public class Command
{
	public static final int SCREEN = 1;
	public static final int STOP = 6;

	final String label;
	private final int commandType;
	private final int priority;

	public Command(String label, int commandType, int priority)
	{
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}

	public int getCommandType()
	{
		return commandType;
	}

	public int getPriority()
	{
		return priority;
	}
}
