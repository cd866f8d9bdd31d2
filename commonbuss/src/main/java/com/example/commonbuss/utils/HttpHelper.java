/*
 * Wraps HttpUtils requests with a progress dialog and one shared callback: startNetWork stores the
 * context and sends the request, and the start, success, failure and cancel events pass through
 * the dialog logic before the reply body or the error reaches the listener. The listener, context
 * and dialog belong to the instance, so a second request on the same helper replaces the ones the
 * first request uses. The listener is read when a reply arrives, not when the request starts.
 */
package com.example.commonbuss.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.commonbuss.view.CustomDialog;
import com.example.commonbuss.view.CustomTipDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHelper extends HttpUtils {
	
	private Context context = null;
	public CustomDialog progressDialog = null;
	/**
	 * Created once by init, with an HTTP cache size of 0.
	 */
	private static HttpHelper instance;
	private static CustomTipDialog mCustomTipDialog;
	private CallBackListener listener;
	
	public static void init(){
		if(instance ==null){
			instance = new HttpHelper();
			instance.configHttpCacheSize(0);
		}
	}
	
	public HttpHelper() {
		// A cache size of 0 keeps HttpUtils from serving GET replies out of its cache.
		configHttpCacheSize(0);
	}
	
	/**
	 * 网络交互
	 * @param httpMethod
	 * @param url
	 * @param params
	 * @param context
	 * @param info
	 * @param isWanShow
	 * @return
	 */
	public HttpHandler<String> startNetWork(HttpRequest.HttpMethod httpMethod, String url,
											RequestParams params, Context context, final String info,
											final boolean isWanShow) {
		this.context = context;
		// The dialog's context is the one from the latest call, because this.context is
		// overwritten each time.
		return this.send(httpMethod, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed first, so it is gone before the listener runs.
				showProgressDialog(false, null);
				if(listener!=null){
					listener.onSuccess(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				showProgressDialog(false, null);
				LogUtils.ee(s);
				LogUtils.ee(e.toString());
				// isWanShow controls both the progress dialog and this toast; false makes a silent
				// request.
				if (isWanShow){
					try {
						// Toast errors are caught and printed, so the listener still receives the
						// failure.
						Toast.makeText(HttpHelper.this.context, "网络有问题", Toast.LENGTH_SHORT).show();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				if(listener!=null){
					listener.onFailure(e, s);
				}
			}


			@Override
			public void onStart() {
				super.onStart();
				// The dialog shows the info text, and only when isWanShow is true.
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
	
	public void setOnCallBackListener(CallBackListener listener){
		this.listener = listener;
	}

	/**
	 * true builds a new dialog over the stored context and shows it; false dismisses the current
	 * dialog if it is showing.
	 */
	private void showProgressDialog(boolean isWantToShow, String info) {
		
			try {
				if (isWantToShow) {
					progressDialog = new CustomDialog(context).setText(info);
					progressDialog.show();
				} else {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	
	
	/**
	 * 请求回调
	 */
	public static interface CallBackListener {
		public void onSuccess(String result);

		public void onFailure(HttpException e, String s);

	}
	
	
}
