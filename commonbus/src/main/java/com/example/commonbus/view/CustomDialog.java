/*
 * Loading dialog on a transparent window that cannot be dismissed at first; each successful show
 * schedules a handler message that makes it cancelable seven seconds later. setText fills the
 * message view, or hides it when given null, and returns the dialog so calls can chain.
 */
package com.example.commonbus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.commonbus.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		this(context, R.style.progress_dialog);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog);
		this.setCancelable(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public CustomDialog setText(String info) {

		TextView msg = (TextView) findViewById(R.id.tv_loadingmsg);
		if (info != null)
			msg.setText(info);
		else
			msg.setVisibility(View.GONE);
		return this;
	}

	@Override
	public void show() {
		try {
			super.show();
			// Runs only if super.show did not throw; the empty message reaches the handler after
			// 7000 ms.
			DialogCanCancelTime.sendEmptyMessageDelayed(0, 7000);
		} catch (Exception e) {

		}
	}

	/**
	 * 让7s后Dialog能被取消
	 */
	private Handler DialogCanCancelTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (CustomDialog.this != null)
				CustomDialog.this.setCancelable(true);

		};
	};
}
