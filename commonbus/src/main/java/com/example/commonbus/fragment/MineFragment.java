/*
 * Profile screen for the logged-in driver: it shows the stored phone and icon, opens the message,
 * suggestion and password screens, and handles logout and icon change. Logout posts to the server
 * and, on an "ok" status, runs exit(), which marks the local Driver record logged out, opens login
 * and finishes every activity; initView also calls exit() if loading the user info throws. An icon
 * change starts from a popup: the camera or gallery result goes through a 200x200 crop written to
 * the shared file in fileUri, then is decoded, shown, Base64-encoded into tpBase64 and uploaded,
 * and the returned icon address is saved to the local Driver record.
 */
package com.example.commonbus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.commonbus.R;
import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.activity.MessageActivity;
import com.example.commonbus.activity.ResetPasswordActivity;
import com.example.commonbus.activity.SuggestionActivity;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.CommonUtils;
import com.example.commonbus.utils.Dao;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.JsonUtils;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.URL;
import com.example.commonbus.view.PopupIcon;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MineFragment extends Fragment{

	/**
	 * Set in initView and read by logout, updateIcon and exit; if it is null, exit skips the
	 * database update.
	 */
	private Driver driver;
	
	@ViewInject(R.id.iv_icon)
	private ImageView iv_icon;
	
	@ViewInject(R.id.phone)
	private TextView phone;
	
	@ViewInject(R.id.no)
	private TextView no;
	
	@ViewInject(R.id.layout_father)
	private View layout_father;
	
	/**
	 * Rebuilt on each icon tap and kept so the cancel button and the crop result can dismiss it.
	 */
	private PopupIcon mPopupIcon;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to choose the
	 * next step.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	public File tempFile;

	/**
	 * Base64 text of the last cropped bitmap; it must be set before updateIcon sends it.
	 */
	public String tpBase64 =null;
	
	/**
	 * One file location shared by both pickers, the crop output and the decode step, so every step
	 * reads and writes the same image.
	 */
	private Uri fileUri;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Injection must run before initView, which writes to the injected phone and iv_icon
		// views.
		ViewUtils.inject(this, view);
		
		initView();
	}

	private void initView() {
		// If no driver comes back, getPhone throws a NullPointerException, and the catch turns
		// this into a forced exit to login.
		driver = GlobalInfo.getUserInfo(getActivity());
		try {
			phone.setText(driver.getPhone());
			String icon = driver.getIcon();
			// An icon stored as the literal text "null" counts as no icon, so the layout's default
			// image stays.
			if(!TextUtils.isEmpty(icon) && !"null".equals(icon)) {
				Picasso.with(getActivity()).load(icon).placeholder(R.mipmap.ic_launcher).error(R.drawable.ic_user_icon_not_network).into(iv_icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exit();
		}
	}
	
	/**
	 * Marks the driver, if there is one, as logged out locally, opens the login screen, then
	 * finishes every activity.
	 */
	private void exit() {
		try {
			if (driver != null) {
				driver.setIsLogin(false);
				//修改本地登录状态
				try {
					Dao.getInstance(getActivity().getApplicationContext()).update(driver);
				} catch (DbException e) {
					// If the update fails, the whole Driver table is dropped, which also removes
					// the stored login; a failure of the drop falls to the outer catch.
					Dao.getInstance(getActivity().getApplicationContext()).dropTable(Driver.class);
					e.printStackTrace();
				}
			}
			startActivity(new Intent(getActivity().getApplicationContext(),LoginActivity.class));
			//销毁所有activity；
			MyApplication.finishAllActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick({R.id.logout,R.id.layout_msg,R.id.layout_suggestion,R.id.layout_pwd,R.id.iv_icon})
	public void click(View view) {
		switch (view.getId()) {
		case R.id.iv_icon:
			// The popup's buttons are handled by the listener field below.
			mPopupIcon = new PopupIcon(getActivity(), listener);
			mPopupIcon.showAtLocation(layout_father, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.logout:
			showCompleteMessDialog(getString(R.string.sure_exit_login));
			break;
		case R.id.layout_msg:
			startActivity(new Intent(getActivity(),MessageActivity.class));
			break;
		case R.id.layout_suggestion:
			startActivity(new Intent(getActivity(),SuggestionActivity.class));
			break;
		case R.id.layout_pwd:
			startActivity(new Intent(getActivity(),ResetPasswordActivity.class));
			break;
		}
	}
	
	private void showCompleteMessDialog(String str) {
		AlertDialog.Builder bl = new AlertDialog.Builder(getActivity());
		bl.setMessage(str);
		// Only the positive button calls the server; the negative button has a null listener and
		// just closes the dialog.
		bl.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).setNegativeButton(R.string.cancel, null);
		bl.create().show();
	}
	
	private void logout() {
		HttpHelper httpHelper = new HttpHelper();
		httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
			@Override
			public void onFailure(HttpException e, String msg) {
			}
			@Override
			public void onSuccess(String info) {
				L.e(info);
				String status = JsonUtils.getJsonString(info, "status");
				// Only the exact status "ok" leads to exit(); any other value shows exit_fail and
				// the user stays logged in.
				if("ok".equals(status)){
					exit();
				}else{
					Toast.makeText(getActivity(), R.string.exit_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");
		// The phone number is sent as the username.
		params.addBodyParameter("username", driver.getPhone());
		httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.logout, params , getActivity(), null ,true);
	}
	
	/**
	 * Created on the first upload and reused, so its callback is attached once.
	 */
	HttpHelper helperIcon ;
	private void updateIcon(){
		if(helperIcon == null){
			helperIcon = new HttpHelper();
			helperIcon.setOnCallBackListener(new HttpHelper.CallBackListener() {
				
				@Override
				public void onSuccess(String info) {
					L.e(info);
					String status = JsonUtils.getJsonString(info, "status");
					
					if("ok".equals(status)){
						String icon = JsonUtils.getJsonString(info, "icon");
						// The server's new icon address replaces the old one on driver and is then
						// saved locally.
						driver.setIcon(icon);
						try {
							Dao.getInstance(getActivity().getApplicationContext()).saveOrUpdate(driver);
							L.e("图片保存数据库成功");
						} catch (DbException e) {
							e.printStackTrace();
							L.e("图片保存数据库失败");
						}
					}else{
						Toast.makeText(getActivity(), R.string.icon_up_fail, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					
				}
			});
		}
		
		RequestParams params = new RequestParams();
		// The "cp" field carries driver.getCar(), and the icon field carries tpBase64, which
		// onActivityResult sets just before calling this method.
		params.addBodyParameter("cp", driver.getCar());
		params.addBodyParameter("icon", tpBase64);
		L.e(URL.upUserIcon+"?cp="+driver.getCar()+"&icon="+tpBase64);
		
		helperIcon.startNetWork(HttpRequest.HttpMethod.POST, URL.upUserIcon, params, getActivity(), "保存中" , true);
	}
	/**
	 * The popup stays open while the camera or gallery runs; the crop result dismisses it, or the
	 * cancel button does.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo:
				openCamera();
				break;
			case R.id.album:
				openGallery();
				break;
			case R.id.cancel:
				try {
					if (mPopupIcon != null && mPopupIcon.isShowing()) {
						mPopupIcon.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void openGallery() {
		try {
			// In the gallery flow this file is not read from; it is where the crop step writes its
			// output.
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			fileUri = Uri.fromFile(tempFile);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.sd_card_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			// With no file location, no picker is started.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		 intent.setType("image/*");
		 startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	public void openCamera() {
		try {
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			fileUri = Uri.fromFile(tempFile);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.sd_card_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		// 调用系统的拍照功能
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// The camera writes the full photo into fileUri, so onActivityResult crops fileUri instead
		// of reading the result intent.
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	
	/**
	 * Crop output size in pixels, 200x200.
	 */
	protected static final int OUTPUT_Y = 200;
	protected static final int OUTPUT_X = 200;
	
	private void crop(Uri uri) {
		// 裁剪图片意图
		cropImageUri(uri, OUTPUT_X, OUTPUT_Y, PHOTO_REQUEST_CUT);
	}

	/**
	 * Asks for a 1:1 crop scaled to outputX by outputY and written as a JPEG to fileUri;
	 * return-data is false, so the image is read back from that file instead of from the result
	 * intent.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
				.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns null both on an IOException and when BitmapFactory cannot decode the stream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each result starts the next step: gallery or camera leads to crop, and crop leads to
		// decode, display and upload. A cancelled camera or crop goes no further.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 从相册返回的数据
			if (data != null) {
				Uri uri = data.getData();
				// The picked image's URI is the crop input, while the crop output still goes to
				// fileUri.
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

			crop(fileUri);

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			
			// A cancelled crop, or a file that cannot be decoded, leaves the icon unchanged and
			// skips the upload. The popup is still dismissed.
			Bitmap bitmap = resultCode == Activity.RESULT_OK ? decodeUriAsBitmap(fileUri) : null;
			if(bitmap !=null){
				iv_icon.setImageBitmap(bitmap);
				// The 200x200 bitmap is shown at once, before the upload succeeds.
				tpBase64 = CommonUtils.Bitmap2StrByBase64(bitmap);
				updateIcon();
			}
			try {
				if (mPopupIcon != null && mPopupIcon.isShowing()) {
					mPopupIcon.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
