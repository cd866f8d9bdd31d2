/*
 * Exercises the mine tab: the phone number shown, changing the icon by camera or album followed by
 * a crop, and the links and logout. Media answers the media scanner call under
 * MediaStore.AUTHORITY, and answer takes the part of the camera, album or crop app for each
 * request the activity starts. After each change the test waits until the server and the stored
 * Driver row hold the same icon. A fresh start then shows that icon through Picasso. The other
 * tests cover a cancelled camera or crop and the logout confirmation.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.ResetPasswordActivity;
import com.example.commonbus.activity.StartActivity;
import com.example.commonbus.activity.SuggestionActivity;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.utils.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class MineTest extends AppCase {

    /** The device's media scanner, which Android asks for a camera's file output on old targets. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle media = new Bundle(); // the scanned file's Uri: here the file's own
            media.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return media;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; only call does real work, the other
            // methods hand back null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Plays the camera, album or crop app: writes a picture where asked and answers the request. */
    static ShadowActivity.IntentForResult answer(MainActivity main, String action, Uri picked) throws Exception {
        // The request must be the next unread one; asserting its action fails the test if the app
        // started something else first.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the camera and crop requests carry EXTRA_OUTPUT; an album pick writes no file.
        if (out != null) {
            try (FileOutputStream file = new FileOutputStream(out.getPath())) {
                // A 200 by 200 image, which is why the icon width checked later is 200.
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
            }
        }
        // With no picked Uri the result carries no data, as from the camera; with one, the Uri is
        // the data, as an album returns it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
        return request;
    }

    static void chooseIcon(MainActivity main, int source) {
        click(main, R.id.iv_icon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup offers R.id.photo and R.id.album; performClick returns true only if a listener
        // took the click.
        assertTrue(popup.getContentView().findViewById(source).performClick());
    }

    @Test
    public void showsPhoneChangesIconByCameraOrAlbumAndOpensLinks() throws Exception {
        // Registered before the camera runs, so the scanner call for the photo file reaches Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        final MainActivity main = startMain();
        click(main, R.id.btn_tab_mine);
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.tab_mine).findViewById(R.id.phone)).getText().toString());
        final ImageView icon = main.findViewById(R.id.iv_icon);

        chooseIcon(main, R.id.photo);
        // The camera's output Uri is kept to check that the crop works on that same file.
        Uri photo = answer(main, MediaStore.ACTION_IMAGE_CAPTURE, null).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent crop = answer(main, "com.android.camera.action.CROP", null).intent;
        assertEquals(photo, crop.getData());
        assertEquals(200, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        final State.Driver server = BackendServer.state().driverByPhone("13800000001");
        // Polls until the upload has set the server icon and the stored Driver row holds the same
        // value.
        waitFor(() -> server.icon != null && server.icon.equals(Dao.getInstance(main).findFirst(Driver.class).getIcon()));
        // Kept so the album change can be seen as a new value.
        String first = server.icon;

        chooseIcon(main, R.id.album);
        // The album returns the earlier photo, so the crop that follows must take that Uri as its
        // data.
        answer(main, Intent.ACTION_PICK, photo);
        assertEquals(photo, answer(main, "com.android.camera.action.CROP", null).intent.getData());
        waitFor(() -> !first.equals(server.icon) && server.icon.equals(Dao.getInstance(main).findFirst(Driver.class).getIcon()));

        GlobalInfo.setDriverBean(null); // the next start reads the stored driver
        // StartActivity passes on to MainActivity, which reads the stored driver because the
        // global one was cleared.
        MainActivity again = next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
        click(again, R.id.btn_tab_mine);
        final ImageView shown = again.findViewById(R.id.iv_icon);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands images on in batches
            // The icon counts as loaded once its drawable is Picasso's own class, loaded from the
            // stored icon.
            return shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        // The links are checked on the first main screen, which is still open.
        click(main, R.id.layout_suggestion);
        next(main, SuggestionActivity.class);
        click(main, R.id.layout_pwd);
        next(main, ResetPasswordActivity.class);
    }

    @Test
    public void cancelledCameraOrCropLeavesTheIcon() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MainActivity main = startMain();
        click(main, R.id.btn_tab_mine);
        ImageView icon = main.findViewById(R.id.iv_icon);
        Drawable before = icon.getDrawable();
        chooseIcon(main, R.id.photo);
        // The camera request is answered as cancelled.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult last = shadowOf(main).getNextStartedActivityForResult(); // the latest start
        // Either nothing else was started or it was not a crop.
        assertFalse(last != null && "com.android.camera.action.CROP".equals(last.intent.getAction())); // no crop of no photo
        chooseIcon(main, R.id.photo);
        answer(main, MediaStore.ACTION_IMAGE_CAPTURE, null); // a photo is taken, but its crop cancelled
        // The crop started after the photo is cancelled.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The very same drawable object, so neither cancel replaced the icon.
        assertSame(before, icon.getDrawable());
    }

    @Test
    public void logoutAsksFirstThenClearsTheStoredLogin() throws Exception {
        final MainActivity main = startMain();
        click(main, R.id.btn_tab_mine);
        click(main, R.id.logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sure_exit_login), shadowOf(ask).getMessage().toString());
        // The negative button only closes the dialog; logout can be asked again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(main, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.isFinishing());
        next(main, LoginActivity.class);
        // After confirming, main finishes, login opens and the stored driver is no longer marked
        // logged in.
        assertFalse(Dao.getInstance(main).findFirst(Driver.class).isLogin());
    }
}
