package com.evtenix.mixsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A small non-cancelable dialog with a message, shown while a request runs. Its style and layout
 * are looked up by name.
 */
public class LoadingDialog extends Dialog {
	private TextView tvMessage;

	public LoadingDialog(Context context) {
		super(context, getId(context, "CustomDialog", "style"));
		int layout = getId(context, "sdk_loading_dlg", "layout");
		if (layout != 0) {
			setContentView(layout);
			int id = getId(context, "tvMessage", "id");
			if (id != 0) {
				tvMessage = (TextView) findViewById(id);
			}
		}
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public void setMessage(String message) {
		if (tvMessage != null) {
			tvMessage.setText(message);
		}
	}

	public void showDialog() {
		show();
	}
}
