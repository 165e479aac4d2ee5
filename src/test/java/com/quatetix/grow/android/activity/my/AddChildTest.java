/*
 * Runs the add-child flow for an account with no identity yet, using native graphics so bitmaps
 * hold real pixels. A solid-colour photo is first saved into the media store, and logging in then
 * lands on AddChildActivity. The head image is picked from the gallery grid and cropped, and each
 * screen's result is passed back to the one before it. Name, sex and relation are then filled in
 * and the form is submitted. The checks cover the server's child and parent records, that the
 * uploaded head keeps the photo's colour, and that the app switched to the new child and recorded
 * it as the last identity.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.selectimage.head.ScreenShotActivity;
import com.quatetix.grow.android.activity.selectimage.head.SelectHeadImageActivity;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.dbservice.LoginIdentityDBService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddChildTest {
    private Backend backend;
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Read after the backend has started, for the content resolver and the current identity.
        app = BaseApplication.getInstance();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** A photo taken with the camera: saved in the phone's media store, as a camera app saves it. */
    private void takePhoto() throws Exception {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DISPLAY_NAME, "kid.jpg");
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH files the row under DCIM/Camera.
        values.put(ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        // insert only creates the media row; the image bytes are written below to the file that
        // the row's DATA column names.
        Uri uri = app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(250, 180, 40));
        File file;
        // DATA yields the file path the media store assigned; the cursor is closed before that
        // file is written.
        try (Cursor row = app.getContentResolver().query(uri, new String[]{ImageColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        // The folder may not exist yet, so it is created before the file is opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // At quality 90 the colour stays near (250, 180, 40); the red check later allows a
            // tolerance of 8.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void anAccountWithoutIdentityAddsAChildWithAPhotoAndBecomesItsParent() throws Exception {
        // The store assigns the account id. No parent links to this account, and the login is
        // followed to AddChildActivity within 5 s.
        long accountId = backend.store.insert("accounts", new JSONObject().put("phone", "13900000021").put("password", "123456")).getLong("id");
        takePhoto();
        AddChildActivity add = AppDriver.follow(AppDriver.submitLogin("13900000021", "123456"), AddChildActivity.class, 5000);

        add.findViewById(R.id.child_img).performClick();
        SelectHeadImageActivity pick = AppDriver.follow(add, SelectHeadImageActivity.class, 2000);
        GridView grid = pick.findViewById(R.id.gridview);
        // Position 1 is clicked with a null view; the photo saved above is expected there.
        grid.performItemClick(null, 1, 1);
        ScreenShotActivity crop = AppDriver.follow(pick, ScreenShotActivity.class, 2000);
        AppDriver.idle(300); // the picture is fitted to the crop frame once laid out
        crop.findViewById(R.id.head_btn_right).performClick();
        // Results go back in reverse order: the crop's to the picker, then the picker's to the add
        // screen.
        AppDriver.returnResult(pick, crop);
        AppDriver.returnResult(add, pick);

        ((EditText) add.findViewById(R.id.ed_name)).setText("小红");
        add.findViewById(R.id.girl).performClick();
        add.findViewById(R.id.relation2).performClick();
        TextView other = add.findViewById(R.id.relation3);
        other.performClick(); // typing the button's own placeholder back keeps 爸爸
        Dialog relation = ShadowDialog.getLatestDialog();
        ((EditText) relation.findViewById(R.id.ed_relation)).setText(other.getText());
        relation.findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.head_btn_right).performClick();
        // Waits up to 5 s for the move to the main screen before the server records are read.
        AppDriver.intentTo(add, MainFragmentActivity.class, 5000);

        JSONObject child = backend.store.first("children", "name", "小红");
        assertEquals(1, child.getInt("sex"));
        // headUrl starts with "/uploads/"; stripping that prefix leaves the key the upload stored
        // the bytes under.
        byte[] head = backend.store.blobs.get(child.getString("headUrl").substring("/uploads/".length()));
        Bitmap uploaded = BitmapFactory.decodeByteArray(head, 0, head.length); // the cropped photo
        // The centre pixel's red must be 250 within 8, which shows the uploaded head came from the
        // photo and not from a blank bitmap.
        assertEquals(250, Color.red(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)), 8);
        JSONObject parent = backend.store.first("parents", "childId", child.getLong("id"));
        assertEquals(accountId, parent.getLong("accountId"));
        assertEquals("爸爸", parent.getString("relation"));

        assertEquals("小红", app.getCurrentIdentity().getName());
        LoginIdentity last = LoginIdentityDBService.getInstance().findByAccountId(accountId);
        assertEquals(child.getLong("id"), (long) last.getLastLoginId());
        // The last login is recorded with the new child's id and type 3.
        assertEquals(3, (int) last.getLastLoginType());
    }
}
