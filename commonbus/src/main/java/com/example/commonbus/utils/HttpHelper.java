/*
 * Wraps xUtils HttpUtils with a progress dialog and one result listener. startNetWork sends the
 * request, shows a CustomDialog with info when it starts if isWanShow is set, and on success,
 * failure or cancel closes that dialog before passing the body or the error to the listener. The
 * listener must be set through setOnCallBackListener before the reply arrives; it, the dialog and
 * the context are instance fields, so several requests on one helper share them.
 */
package com.example.commonbus.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.commonbus.view.CustomDialog;
import com.example.commonbus.view.CustomTipDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHelper extends HttpUtils {
	private Context context = null;
	/**
	 * 菊花
	 */
	public CustomDialog progressDialog = null;
	private static HttpHelper instance = null;
	private static CustomTipDialog mCustomTipDialog = null;
	private CallBackListener listener;

	public HttpHelper() {// 不缓存数据
		configHttpCacheSize(0);
	}

	/**
	 * Creates the shared instance once; later calls do nothing.
	 */
	public static void init() {
		if (instance == null) {
			instance = new HttpHelper();
			instance.configHttpCacheSize(0);
		}
	}

	/**
	 * @param method
	 * @param url
	 * @param params
	 * @param context
	 * @param info
	 *            菊花的内容介绍
	 * @param isWanShow
	 *            菊花是否显示
	 * @return
	 */
	public HttpHandler<String> startNetWork(HttpRequest.HttpMethod method, String url, RequestParams params, Context context, final String info, final boolean isWanShow) {
		// Overwrites the context of any earlier call, so the dialog and toast use the latest one.
		this.context = context;
		return send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				showProgressDialog(false, null);
				if (listener != null) {
					listener.onSuccess(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				showProgressDialog(false, null);
				LogUtils.ee(s);
				LogUtils.ee(e.toString());
				// The toast, like the dialog, shows only when isWanShow is set; any exception it
				// throws is printed and ignored.
				if (isWanShow) {
					try {
						Toast.makeText(HttpHelper.this.context, "网络有问题", Toast.LENGTH_SHORT).show();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

				if (listener != null) {
					listener.onFailure(e, s);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(isWanShow, info);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				showProgressDialog(false, null);
			}
		});
	}

	public void setOnCallBackListener(CallBackListener listener) {
		this.listener = listener;
	}

	public interface CallBackListener {
		void onSuccess(String result);

		void onFailure(HttpException e, String s);
	}

	/**
	 * Showing replaces the field with a new dialog; hiding dismisses only a dialog still showing
	 * and then clears the field, so a second hide does nothing.
	 */
	private void showProgressDialog(boolean isWantToShow, String info) {
		try {
			if (isWantToShow) {
				progressDialog = new CustomDialog(context).setText(info);
				progressDialog.show();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		} catch (Exception e) {
			// Dialog errors are printed and ignored so they never stop the request callbacks.
			e.printStackTrace();
		}
	}
}
