/*
 * Progress dialog built by the static show factory. show inflates custom_progressdialog, hides or
 * fills the loadingMessage text, centres the window with light dimming and displays it. setMessage
 * can change the text afterwards but needs that content view in place, because it looks the text
 * view up by id.
 */
package ru.lorrolix.eyoilandgas.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ru.lorrolix.eyoilandgas.R;

public class CustomProgressDialog extends Dialog implements
		DialogInterface.OnDismissListener {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * A null or empty message leaves the text and its visibility unchanged. A non-empty one makes
	 * the text visible again if show had hidden it.
	 */
	public void setMessage(CharSequence message){
		if (message != null && message.length() > 0) {
			findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
			TextView txt = ((TextView) findViewById(R.id.loadingMessage));
			txt.setText(message);
			txt.invalidate();
		}
	}

	public static CustomProgressDialog show(Context context, String message,
			boolean indeterminate, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setTitle("");
		dialog.setContentView(R.layout.custom_progressdialog);
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
		} else {
			((TextView) dialog.findViewById(R.id.loadingMessage))
					.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Fetches the window attributes again after setting gravity, so both the gravity and the
		// dim amount are applied by setAttributes.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 0.2 gives only a slight darkening behind the dialog.
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		// An exception from show is printed and swallowed, and the dialog is returned either way.
		try{
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return dialog;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("dismiss is called");
	}
}
