/*
 * A form displayable with a name field, an optional email field and a password field. Values live
 * in plain strings while no views exist: initDisplayable builds a vertical layout from them, and
 * disposeDisplayable copies the field text back before dropping the views. getResult reads the
 * live views when present and the stored strings otherwise, while run pushes the stored strings
 * back into any live views. Releasing Enter in the password field fires the command of type 6 and
 * releasing Back fires the command of type 1 through the command listener.
 */
package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

public class AccountBox extends Displayable implements Runnable, View.OnKeyListener
{
	private TextView nameView; 
	private TextView emailView;
	private TextView passwordView;
	
	private String titleName;
	private String titleEmail;
	private String titlePassword;
	
	private String name;
	private String email;
	private String password;
	
	private Command escapeCommand;
	private Command enterCommand;

	private LinearLayout group;
	
	public AccountBox(String titleName, String titleEmail, String titlePassword, String name, String email, String password)
	{
		this.titleName     = titleName;
		this.titleEmail    = titleEmail;
		this.titlePassword = titlePassword;
		this.name     = name;
		this.email    = email;
		this.password = password;
	}
	
	@Override
	public void disposeDisplayable()
	{
		// Copying the text before dropping the views keeps edits for the next initDisplayable,
		// which rebuilds the fields from these strings.
		if (nameView != null)
			this.name = nameView.getText().toString();
		
		nameView = null;
		
		if (emailView != null)
			this.email = emailView.getText().toString();
		
		emailView = null;
		
		if (passwordView != null)
			this.password = passwordView.getText().toString();
		
		passwordView = null;
	}

	@Override
	public View getView()
	{
		return group;
	}

	@Override
	public void initDisplayable(MIDlet midlet)
	{		
		group = new TableLayout(midlet.getActivity());
		group.setOrientation(LinearLayout.VERTICAL);
		
		// Name

		TextView nameTitle = new TextView(midlet.getActivity());
		nameTitle.setText(titleName);
		
		TextView nameText = TextField.createTextView(0, midlet.getActivity(), this);
		nameText.setText(this.name);
		
		group.addView(nameTitle);
		nameTitle.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		group.addView(nameText);
		nameText.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);

		this.nameView = nameText;

		// Email

		if (titleEmail != null)
		{
			TextView emailTitle = new TextView(midlet.getActivity());
			emailTitle.setText(titleEmail);
			
			TextView emailText = TextField.createTextView(2, midlet.getActivity(), this);
			emailText.setText(email);
			
			group.addView(emailTitle);
			emailTitle.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
			group.addView(emailText);
			emailText.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
			
			emailView = emailText;
		}

		// Password

		TextView passwordTitle = new TextView(midlet.getActivity());
		passwordTitle.setText(titlePassword);
		
		TextView passwordText = TextField.createTextView(64, midlet.getActivity(), this);
		passwordText.setText(password);
		
		group.addView(passwordTitle);
		passwordTitle.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		group.addView(passwordText);
		passwordText.setGravity(Gravity.FILL);
		
		this.passwordView = passwordText;
	}

    public String[] getResult()
    {
    	// Order is name, email, password; each entry comes from its view if one exists.
    	String[] result = new String[3];
    	
    	if (nameView != null)
    		result[0] = nameView.getText().toString();
    	else
    		result[0] = name;
    	
    	if (emailView != null)
    		result[1] = emailView.getText().toString();
    	else
    		result[1] = email;

    	if (passwordView != null)
    		result[2] = passwordView.getText().toString();
    	else
    		result[2] = password;
    	
    	return result;
    }

    /**
     * Resets live fields to the stored strings; as it changes Android views it has to run on the
     * UI thread.
     */
    public void run()
	{
    	if (nameView != null)
    		nameView.setText(name);
    	if (emailView != null)
    		emailView.setText(email);
    	if (passwordView != null)
    		passwordView.setText(password);
    	
	}

	public void addCommand(Command command)
	{
		super.addCommand(command);

		// A later command of the same type replaces the earlier one.
		if (command.getCommandType() == 6)
			enterCommand = command;
		
		if (command.getCommandType() == 1)
			escapeCommand = command;
	}
	
	public void removeCommand(Command command)
	{
		super.removeCommand(command);

		// Compared by identity, so only the same object clears the slot.
		if (enterCommand == command)
			enterCommand = null;

		if (escapeCommand == command)
			escapeCommand = null;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
    {
		// Acts only on key release and only when a listener is set; Enter counts only in the
		// password field.
		if (event.getAction() == KeyEvent.ACTION_UP && commandListener != null)
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER && enterCommand != null && v == passwordView)
				commandListener.commandAction(enterCommand, this);

			if (keyCode == KeyEvent.KEYCODE_BACK && escapeCommand != null)
				commandListener.commandAction(escapeCommand, this);
		}
		
		// The key is never consumed, so the view still handles it normally.
		return false;
    }
}
