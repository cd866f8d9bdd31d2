/*
 * Shows the signed-in driver's profile and handles the actions on it. The Driver from GlobalInfo
 * fills the masked phone, the car and two images, which Picasso loads from URLs stored on that
 * Driver. To change the avatar, the popup leads to the camera or the gallery, then to a 200x200
 * crop written to the shared fileUri; the result is decoded, turned into base64 and uploaded, and
 * the returned icon URL is saved through Dao. To log out, a confirmation dialog sends a POST, and
 * a status of "ok" calls exit(), which clears the stored login and returns to LoginActivity.
 * tempFile and fileUri must be set by openCamera or openGallery before crop and the crop result
 * read them.
 */
package com.example.commonbuss.fragment;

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

import com.example.commonbuss.R;
import com.example.commonbuss.activity.LineActivity;
import com.example.commonbuss.activity.Map.OfflineMapActivity;
import com.example.commonbuss.activity.MessageActivity;
import com.example.commonbuss.activity.ResetPasswordActivity;
import com.example.commonbuss.activity.SuggestionActivity;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.CommonUtils;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.JsonUtils;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.URL;
import com.example.commonbuss.view.PopupIcon;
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

public class MineFragment extends Fragment {
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;
    @ViewInject(R.id.iv_code)
    private ImageView iv_code;
    @ViewInject(R.id.layout_father)
    private View layout_father;
    @ViewInject(R.id.no)
    private TextView no;
    @ViewInject(R.id.phone)
    private TextView phone;

    /**
     * Request codes 1 to 3 separate the steps of the avatar flow in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照

    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * LineActivity is started with this code, but no branch in onActivityResult handles it, so its
     * result only reaches super.onActivityResult.
     */
    private static final int code_line = 4;

    /**
     * The file sits in the external storage root. The camera and the crop both write to it, so
     * each new photo or crop overwrites the last one.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    private PopupIcon mPopupIcon;

    public File tempFile;

    /**
     * Filled in the crop-result branch just before updateIcon, which sends it as the "icon" body
     * parameter.
     */
    public String tpBase64 = null;

    private Driver driver;
    /**
     * Points at tempFile. It is the camera's EXTRA_OUTPUT and the crop's output, and the
     * crop-result branch decodes from it.
     */
    private Uri fileUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        initView();
    }

    private void initView() {
        // If no driver is stored, driver.getPhone() throws below. The catch then calls exit(),
        // which skips the database update because driver is null and goes straight to login.
        driver = GlobalInfo.getUserInfo(getActivity());
        try {
            phone.setText(CommonUtils.phoneHide(driver.getPhone()));

            no.setText(driver.getCar());
            String icon = driver.getIcon();
            // Both an empty value and the literal string "null" count as no image, so the layout's
            // default image stays.
            if (!TextUtils.isEmpty(icon) && !"null".equals(icon)) {
                // The launcher icon shows while the image loads, and ic_user_icon_not_network
                // replaces it if the load fails.
                Picasso.with(getActivity()).load(icon).placeholder(R.mipmap.ic_launcher).error(R.drawable.ic_user_icon_not_network).into(iv_icon);
            }
            String CodeIcon = driver.getCodeIcon();
            if (!TextUtils.isEmpty(CodeIcon) && !"null".equals(CodeIcon)) {
                Picasso.with(getActivity()).load(CodeIcon).into(iv_code);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while filling the profile forces a logout instead of showing a partly
            // filled screen.
            exit();
        }
    }

    // 退出登录
    private void exit() {
        try {
            if (driver != null) {
                driver.setIsLogin(false);
                try {
                    Dao.getInstance(getActivity().getApplicationContext()).update(driver);
                } catch (DbException e) {
                    // When the update fails, the whole Driver table is dropped, which removes
                    // every stored driver row and not only this driver's login flag.
                    Dao.getInstance(getActivity().getApplicationContext()).dropTable(Driver.class);
                    e.printStackTrace();
                }
            }
            startActivity(new Intent(getActivity().getApplicationContext(),LoginActivity.class));
            // LoginActivity is launched through the application context before MyApplication
            // closes the activities it tracks.
            MyApplication.finishAllActivity();
        } catch (Exception e) {
            // Errors here are swallowed, so a detached fragment ends the logout silently.
            e.printStackTrace();
        }
    }

    /**
     * ViewUtils.inject in onViewCreated binds these ids to this method, so views with ids not
     * listed here never reach it.
     */
    @OnClick({R.id.layout_suggestion, R.id.layout_map, R.id.layout_pwd, R.id.layout_msg, R.id.iv_icon, R.id.logout, R.id.iv_code, R.id.layout_line})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_icon:
                // A new popup is built on each tap. It is kept in mPopupIcon so that the cancel
                // button and the crop result can dismiss it.
                mPopupIcon = new PopupIcon(getActivity(), listener);
                mPopupIcon.showAtLocation(layout_father, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.logout:
                showCompleteMessDialog(getString(R.string.sure_exit_login));
                break;
            case R.id.iv_code:
                showBigCodeIcon();
                break;
            case R.id.layout_msg:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.layout_suggestion:
                startActivity(new Intent(getActivity(), SuggestionActivity.class));
                break;
            case R.id.layout_line:

                Intent intent = new Intent(getActivity(), LineActivity.class);
                startActivityForResult(intent, code_line);
                break;
            case R.id.layout_map:
                startActivity(new Intent(getActivity(), OfflineMapActivity.class));
                break;
            case R.id.layout_pwd:
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    private void showCompleteMessDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(str);
        // Only the positive button sends the logout request. The cancel button just closes the
        // dialog.
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        }).setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void showBigCodeIcon() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contextView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_code_icon, null);
        ImageView imageView = (ImageView) contextView.findViewById(R.id.iv_code);
        // Uses the same empty and "null" guard as initView. Without a code URL, the dialog shows
        // the layout's image view unchanged.
        String CodeIcon = driver.getCodeIcon();
        if (!TextUtils.isEmpty(CodeIcon) && !"null".equals(CodeIcon)) {
            Picasso.with(getActivity()).load(CodeIcon).into(imageView);
        }
        builder.setView(contextView);
        builder.show();
    }

    /**
     * 登出
     */
    private void logout() {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
            @Override
            public void onSuccess(String str) {
                L.e(str);
                String status = JsonUtils.getJsonString(str, "status");
                // The response must carry "status":"ok" before the local login is cleared. Any
                // other status shows a toast, and a network failure reaches onFailure, which does
                // nothing.
                if ("ok".equals(status)) {
                    exit();
                } else {
                    Toast.makeText(getActivity(), R.string.exit_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
        RequestParams params = new RequestParams();
        // The server receives the driver's phone as the username, together with type "0".
        params.addBodyParameter("type", "0");
        params.addBodyParameter("username", driver.getPhone());
        httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.logout, params, getActivity(), null, true);
    }


    // 头像弹窗中拍照、相册、取消按钮的点击事件
    private View.OnClickListener listener = new View.OnClickListener() {
        // The photo and album buttons start an external activity and leave the popup open. It is
        // dismissed later in the crop-result branch or by the cancel button.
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
            }
        }
    };

    private void updateIcon() {
        // The helper and its callback are created on the first upload and reused for every later
        // one.
        if (helperIcon == null) {
            helperIcon = new HttpHelper();
            helperIcon.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String str) {
                    L.e(str);
                    String status = JsonUtils.getJsonString(str, "status");
                    if ("ok".equals(status)) {
                        String icon = JsonUtils.getJsonString(str, "icon");
                        // For a response such as {"status":"ok","icon":"<url>"}, the URL is stored
                        // on the in-memory driver and then saved. If the save throws DbException,
                        // only a log line is written and the in-memory driver keeps the new icon.
                        driver.setIcon(icon);
                        try {
                            Dao.getInstance(getActivity().getApplicationContext()).saveOrUpdate(driver);
                            L.e("图片保存数据库成功");
                        } catch (DbException e) {
                            e.printStackTrace();
                            L.e("图片保存数据库失败");
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.icon_up_fail, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }

        RequestParams params = new RequestParams();
        // The upload is keyed by the car value "cp" and carries the base64 string of the cropped
        // bitmap.
        params.addBodyParameter("cp", driver.getCar());
        params.addBodyParameter("icon", tpBase64);

        L.e(URL.upUserIcon + "?cp=" + driver.getCar() + "&icon=" + tpBase64);
        helperIcon.startNetWork(HttpRequest.HttpMethod.POST, URL.upUserIcon, params, getActivity(), "保存中", true);
    }


    // 打开相册
    public void openGallery() {
        try {
            // Only the path is built here; the camera or the crop creates the file. An exception
            // in this step shows the SD-card toast and nothing is started.
            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            fileUri = Uri.fromFile(tempFile);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.sd_card_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        // The picker gets no output location. The URI it returns is passed to crop, which writes
        // its result into fileUri.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    // 照相
    public void openCamera() {
        try {
            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            fileUri = Uri.fromFile(tempFile);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.sd_card_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        // Before this launch, fileUri must already point at tempFile, because the result branch
        // crops from fileUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定照相机拍照之后照片的存储位置，如果不指定，照相机会拍照完成之后将图片缩放成比较小的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }


    private void crop(Uri uri) {
        // The crop is fixed at a 200x200 pixel square, and its result comes back under
        // PHOTO_REQUEST_CUT.
        cropImageUri(uri, 200, 200, PHOTO_REQUEST_CUT);

    }

    /**
     * @param uri      原图Uri
     * @param width    输出宽度
     * @param height   输出高度
     * @param requestCode
     */
    private void cropImageUri(Uri uri,  int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect together with equal output sizes keeps the crop square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);

        // With return-data set to false, the cropped JPEG is written to fileUri and not returned
        // inside the Intent. This is why the crop-result branch decodes fileUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode. A missing file throws
            // FileNotFoundException, which is an IOException, so that case also returns null.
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

        // This branch does not check resultCode; it relies on data being non-null before cropping
        // the picked image.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                crop(uri);

            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera was given fileUri as EXTRA_OUTPUT, so the photo is read from that file
            // rather than from data; a cancelled camera leaves nothing to crop.
            crop(fileUri);
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // null if the crop was cancelled, or its file is missing or cannot be decoded; then
            // nothing is shown or uploaded, and the popup is still dismissed.
            Bitmap bitmap = resultCode == Activity.RESULT_OK ? decodeUriAsBitmap(fileUri) : null;
            if (bitmap != null) {
                iv_icon.setImageBitmap(bitmap);
                // 将得到的bitmap转化为base64的字符串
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
        // Every result is forwarded to super, including the one for code_line.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created lazily by updateIcon.
     */
    HttpHelper helperIcon;


}
