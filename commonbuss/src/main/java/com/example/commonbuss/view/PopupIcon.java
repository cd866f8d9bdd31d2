/*
 * Builds a popup as wide as its parent and as tall as its content from the dialog_choose_icons
 * layout, with album, photo and cancel buttons that all report to the caller's click listener.
 * Dismissal only logs through onDismiss, and backgroundAlpha separately dims the owning activity's
 * window.
 */
package com.example.commonbuss.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.commonbuss.R;
import com.example.commonbuss.utils.L;

public class PopupIcon extends PopupWindow implements PopupWindow.OnDismissListener{
	private Button bt_album, bt_cancel, bt_photo;
	private View mMenuView;
	private Activity mActivity;

	public PopupIcon(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		// This reference is kept so backgroundAlpha can reach the activity window.
		mActivity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_choose_icons, null);
		bt_album = (Button) mMenuView.findViewById(R.id.album);
		bt_photo = (Button) mMenuView.findViewById(R.id.photo);
		bt_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		// 取消按钮
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		bt_album.setOnClickListener(itemsOnClick);
		bt_photo.setOnClickListener(itemsOnClick);
		// This replaces the dismissing listener set on cancel above, so tapping cancel closes the
		// popup only if itemsOnClick calls dismiss.
		bt_cancel.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuAnimate);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//设置消失监听事件
		this.setOnDismissListener(this);
		
	}

	@Override
	public void onDismiss() {
		// This only logs; any alpha set through backgroundAlpha stays on the activity window.
		L.e("popup消失");
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha 屏幕透明度0.0-1.0 1表示不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// The alpha applies to the whole activity window, so 0.5 makes it half transparent and 1.0
		// makes it fully opaque again.
		lp.alpha = bgAlpha; //0.0-1.0
		win.setAttributes(lp);
	}
	
}
