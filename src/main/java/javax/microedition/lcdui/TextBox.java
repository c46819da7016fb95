package javax.microedition.lcdui;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

/**
 * A title above one edit field of at most maxSize characters. The field holds the text while no
 * view exists. Like AccountBox, Enter fires the last added command of type STOP and Back the last
 * added command of type SCREEN.
 */
public class TextBox extends Displayable implements View.OnKeyListener
{
	private final String title;
	private final int maxSize;
	private final int constraints;

	private String text;

	private TextView textView;
	private LinearLayout group;

	private Command enterCommand;
	private Command escapeCommand;

	public TextBox(String title, String text, int maxSize, int constraints)
	{
		this.title = title;
		this.text = text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	@Override
	public void initDisplayable(MIDlet midlet)
	{
		group = new LinearLayout(midlet.getActivity());
		group.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(midlet.getActivity());
		titleView.setText(title);

		TextView textView = TextField.createTextView(constraints, midlet.getActivity(), this);
		// The filter also cuts a longer initial text.
		textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		textView.setText(text);

		group.addView(titleView);
		group.addView(textView);

		this.textView = textView;
	}

	/**
	 * Keeps the edited text, so getString still returns it once the view is gone.
	 */
	@Override
	public void disposeDisplayable()
	{
		if (textView != null)
			text = textView.getText().toString();

		textView = null;
		group = null;
	}

	@Override
	public View getView()
	{
		return group;
	}

	public String getString()
	{
		TextView view = textView;

		if (view != null)
			return view.getText().toString();

		return text;
	}

	public void addCommand(Command command)
	{
		super.addCommand(command);

		if (command.getCommandType() == Command.STOP)
			enterCommand = command;

		if (command.getCommandType() == Command.SCREEN)
			escapeCommand = command;
	}

	public void removeCommand(Command command)
	{
		super.removeCommand(command);

		if (enterCommand == command)
			enterCommand = null;

		if (escapeCommand == command)
			escapeCommand = null;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_UP && commandListener != null)
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER && enterCommand != null)
				commandListener.commandAction(enterCommand, this);

			if (keyCode == KeyEvent.KEYCODE_BACK && escapeCommand != null)
				commandListener.commandAction(escapeCommand, this);
		}

		// Returns false so the key still gets its default handling.
		return false;
	}
}
