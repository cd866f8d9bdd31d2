/*
 * Tip dialog on a transparent window that, unlike the loading dialog, can be cancelled from the
 * start. setText shows the given text or, for null, hides the message view, and returns the dialog
 * for chaining.
 */
package com.example.commonbus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.commonbus.R;

public class CustomTipDialog extends Dialog {
	public CustomTipDialog(Context context) {
		this(context, R.style.progress_dialog);
	}

	public CustomTipDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog_tip);
		this.setCancelable(true);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public CustomTipDialog setText(String info) {

		TextView msg = (TextView) findViewById(R.id.loading_msg);
		if(info != null)
			msg.setText(info);
		else
			msg.setVisibility(View.GONE);
		return this;
	}

}
