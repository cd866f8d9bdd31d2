/*
 * Shows a loading dialog that cannot be cancelled at first. show schedules a 7000 ms delayed
 * message after which the dialog becomes cancelable. setText fills the message, or hides it when
 * given null, and returns the dialog for chaining.
 */
package com.example.commonbuss.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.commonbuss.R;

public class CustomDialog extends Dialog {
	/**
	 * Any message this handler receives makes the dialog cancelable; only show posts one, with a
	 * 7000 ms delay.
	 */
	private Handler DialogCanCancelTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (CustomDialog.this != null) {
				CustomDialog.this.setCancelable(true);
			}
		}

	};

	public CustomDialog(Context contxt) {
		this(contxt, R.style.progress_dialog);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog);
		this.setCancelable(false);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public CustomDialog setText(String info) {
		TextView msg = (TextView) this.findViewById(R.id.tv_loadingmsg);
		if (info != null) {
			msg.setText(info);
		} else {
			msg.setVisibility(View.GONE);
		}

		return this;
	}

	@Override
	public void show() {
		try {
			super.show();
			// This is reached only when super.show returns normally, so a failed show never
			// schedules the switch to cancelable.
			this.DialogCanCancelTime.sendEmptyMessageDelayed(0, 7000);
		} catch (Exception e) {
		}
	}

}
