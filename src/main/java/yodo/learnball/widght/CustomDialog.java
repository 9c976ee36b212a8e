/*
 * Builds a styled two-button dialog: the Builder collects the title, the message and each button's
 * text and listener, and create inflates custom_dialog, fills its views and wires the buttons. A
 * button whose text was never set is hidden. A click calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE; nothing here dismisses the dialog.
 */
package yodo.learnball.widght;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import yodo.learnball.R;

/** A dialog with a title, a message and two buttons, made by its Builder. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the builder's current values, so one builder can
		 * produce several dialogs.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			View view = View.inflate(context, R.layout.custom_dialog, null);
			((TextView) view.findViewById(R.id.custom_dialog_title)).setText(title);
			((TextView) view.findViewById(R.id.custom_dialog_message)).setText(message);
			setButton(dialog, (Button) view.findViewById(R.id.custom_dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) view.findViewById(R.id.custom_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Null text hides the button, and its listener is then ignored.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Called without a check, so a listener must be supplied whenever the button
					// text is set.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
