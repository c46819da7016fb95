package javax.microedition.lcdui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextField
{
	private static final int EMAILADDR = 2;
	private static final int PASSWORD = 64;

	/**
	 * A single-line edit field: constraints 2 give an e-mail field, 64 a hidden password field,
	 * any other value plain text. Keys go through TextFieldOnKeyListener to the listener.
	 */
	public static TextView createTextView(int constraints, Context context, View.OnKeyListener listener)
	{
		int inputType = InputType.TYPE_CLASS_TEXT;

		if (constraints == EMAILADDR)
			inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		else if (constraints == PASSWORD)
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;

		EditText textView = new EditText(context);
		// Without the multi-line flag the field is single-line, so Enter reaches the listener.
		textView.setInputType(inputType);
		textView.setOnKeyListener(new TextFieldOnKeyListener(listener));
		return textView;
	}
}
