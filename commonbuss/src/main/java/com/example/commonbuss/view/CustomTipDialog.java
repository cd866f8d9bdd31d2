/*
 * Builds a cancelable tip dialog on a transparent window from the dialog_tip layout. setText fills
 * its message, or hides it when given null, and returns the dialog so calls can chain.
 */
package com.example.commonbuss.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.commonbuss.R;

public class CustomTipDialog extends Dialog {

	public CustomTipDialog(Context contxt) {
		this(contxt, R.style.progress_dialog);
	}

	public CustomTipDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog_tip);
		this.setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public CustomTipDialog setText(String info) {
		TextView msg = (TextView) this.findViewById(R.id.loading_msg);
		if (info != null) {
			msg.setText(info);
		} else {
			// GONE removes the text view from the layout as well as hiding it.
			msg.setVisibility(View.GONE);
		}

		return this;
	}
}
