/*
 * Full-width popup with album, photo and cancel buttons from an inflated layout, an animation
 * style and a translucent backdrop. Button clicks go to the listener the caller passes in, which
 * must tell the buttons apart by view id. backgroundAlpha dims or restores the host activity's
 * window, and the popup logs each dismissal.
 */
package com.example.commonbus.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.commonbus.R;
import com.example.commonbus.utils.L;

public class PopupIcon extends PopupWindow implements
        PopupWindow.OnDismissListener {
    private View mMenuView;
    private Button bt_album, bt_photo, bt_cancel;
    private Activity mActivity;

    /**
     * The context is kept as an Activity because backgroundAlpha needs its window.
     */
    public PopupIcon(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mActivity = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_choose_icons, null);
        bt_album = (Button) mMenuView.findViewById(R.id.album);
        bt_photo = (Button) mMenuView.findViewById(R.id.photo);
        bt_cancel = (Button) mMenuView.findViewById(R.id.cancel);

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupIcon.this.dismiss();
            }
        });

        // Album and photo share the caller's listener, which receives the clicked button as its
        // view argument.
        bt_album.setOnClickListener(itemsOnClick);
        bt_photo.setOnClickListener(itemsOnClick);
        bt_cancel.setOnClickListener(itemsOnClick);

        // 设置PopupIcon的View
        this.setContentView(mMenuView);
        // 设置PopupIcon弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置PopupIcon弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupIcon弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupIcon弹出窗体动画效果
        this.setAnimationStyle(R.style.popuAnimate);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupIcon弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // The popup is its own dismiss listener, so onDismiss below runs on every dismissal.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        L.e("popup消失");
    }

    /**
     * Writes bgAlpha into the host window's layout attributes and reapplies them; 0.5 half-fades
     * the activity behind the popup, and 1.0 makes it fully opaque again.
     */
    public void backgroundAlpha(float bgAlpha) {
        Window win = mActivity.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        win.setAttributes(lp);
    }

}
