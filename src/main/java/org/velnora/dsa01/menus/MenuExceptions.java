/*
 * Lists the class names of the recorded exceptions up to the first null slot. Selecting one shows
 * its message and stack trace in a MenuInfo.
 */
package org.velnora.dsa01.menus;

class MenuExceptions extends UpDownOkBack
{
	public MenuExceptions()
	{
		super(39);
		
		entries = new String[64];
		
		initMenu("TXT_MENU_MAIN_7", true);
		maxEntry = 0;
		int i = 0;
		for (i = 0; i < Exceptions.length; i++)
		{
			if (Exceptions[i] != null)
			{
				entries[maxEntry++] = Exceptions[i].getClass().getSimpleName();
			}
			else
			{
				break;
			}
		}
	}
	
	protected boolean onSelect()
	{
	  String title = Exceptions[actEntry].getClass().getSimpleName();
		StringBuilder sb = new StringBuilder();
		// Dots in the message and trace lines become spaces, and each piece is followed by "~~"
		// before the text is passed to MenuInfo.Create.
		if (Exceptions[actEntry].getMessage() != null) sb.append(Exceptions[actEntry].getMessage().replace('.', ' ')).append("~~");
		StackTraceElement[] trace = Exceptions[actEntry].getStackTrace();
		for (int j = 0; j < trace.length; j++)
		{
			if (trace[j] != null) sb.append(trace[j].toString().replace('.', ' ')).append("~~");
		}
	  midlet.pushState(MenuInfo.Create(title, sb.toString()));
		return true;
	}


}
