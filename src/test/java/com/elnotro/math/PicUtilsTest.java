/*
 * Tests PicUtils, an activity started with a file name, a Unity object and function, and an open
 * type. Type "1" starts the camera and "2" the album; either result goes to the crop screen. The
 * crop's outcome is reported as "object.function: eResult_Success" or "eResult_Failed" before the
 * activity finishes. It also tests the static SavePhoto, which copies a picture into DCIM/Camera.
 * Finally it tests saveImage, which writes Base64 picture data to the album or to the share folder
 * and then shares it.
 */
package com.elnotro.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Picture taking, SavePhoto and saveImage. */
public class PicUtilsTest extends AppTestBase {
    /**
     * Picture bytes in Base64, also used by JavaScriptBridgeTest's share calls.
     */
    static final String PNG_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=";

    private MainActivity game;
    private File cameraDir;

    @Before
    public void gameRuns() {
        game = startGame();
        cameraDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    /**
     * setup runs onCreate, which starts the camera or the album at once, so each test reads that
     * intent next.
     */
    private PicUtils pick(String openType) {
        Intent intent = new Intent(app, PicUtils.class)
                .putExtra(CommonUtil.ENUM_PARAM.eParam_FileName.toString(), "avatar.jpg")
                .putExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString(), "Avatar")
                .putExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString(), "OnPicture")
                .putExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString(), openType);
        return Robolectric.buildActivity(PicUtils.class, intent).setup().get();
    }

    /** A device's media store that registers a legacy app's file by its path (Robolectric's refuses). */
    public static class LegacyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Answers any insert with the given URI plus id 7, which the crop intent must then carry.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void cameraPhotoIsCroppedAndReportedToTheNamedObject() {
        // Registered under the media store authority, it replaces Robolectric's own provider for
        // this test.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        PicUtils picker = pick("1");
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a FileProvider URI under the cache root, named by the file name
        // plus "_Cam".
        assertEquals("content://com.elnotro.math.android7.fileprovider/cache/avatar.jpg_Cam", output.toString());

        // The camera's data is null because the photo is expected in the output file, so RESULT_OK
        // alone moves on to the crop.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        assertEquals(500, crop.getIntExtra("outputX", 0));
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(""), "avatar.jpg")), crop.getParcelableExtra("output"));

        // A successful crop reports to the object and function from the extras, here
        // Avatar.OnPicture.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("Avatar.OnPicture: eResult_Success", lastUnityMessage());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void albumPictureGoesToTheCropAndACancelReportsFailure() {
        PicUtils picker = pick("2");
        Intent album = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // An album pick's URI goes to the crop unchanged.
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(picked, crop.getData());

        // Cancelling the crop reports failure and still finishes the picker.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals("Avatar.OnPicture: eResult_Failed", lastUnityMessage());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void savePhotoCopiesThePictureIntoTheCameraFolder() throws Exception {
        // Only DCIM is made here; the Camera folder under it is left to SavePhoto.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        File shot = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(Base64.decode(PNG_BASE64, Base64.DEFAULT));
        }
        // The third argument names the saved .jpg, while Unity gets the source file's name under
        // ReceiveSavedPicKey.
        PicUtils.SavePhoto(game, shot.getPath(), "shot");
        assertTrue(new File(cameraDir, "shot.jpg").length() > 0);
        assertEquals("DeviceEventHandle.ReceiveSavedPicKey: shot.png", lastUnityMessage());
        assertEquals("照片已保存到相册", ShadowToast.getTextOfLatestToast());

        // A folder at the target path makes the write fail: the failure toast shows and no new
        // message reaches Unity.
        assertTrue(new File(cameraDir, "blocked.jpg").mkdir()); // the picture's file can't be opened
        PicUtils.SavePhoto(game, shot.getPath(), "blocked");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals("DeviceEventHandle.ReceiveSavedPicKey: shot.png", lastUnityMessage());

        // By default Robolectric makes a bitmap from any data, even a missing file; with that
        // turned off, the missing picture decodes to null as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no picture, no bitmap
        PicUtils.SavePhoto(game, new File(app.getFilesDir(), "missing.png").getPath(), "missing");
        assertEquals("没找到图片", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cameraDir, "missing.jpg").exists());
    }

    @Test
    public void saveImageWritesTheBase64PictureOrSharesIt() throws Exception {
        // The data-URL prefix is accepted; with share off and index -1, the picture lands in the
        // camera folder as exactly one .jpg whose name starts with Mxsxhz.
        assertTrue(PicUtils.saveImage(game, "data:image/png;base64," + PNG_BASE64, false, -1));
        File[] saved = cameraDir.listFiles((dir, name) -> name.startsWith("Mxsxhz") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // The bytes are written as decoded, not re-encoded, despite the .jpg name.
        assertArrayEquals(Base64.decode(PNG_BASE64, Base64.DEFAULT), Files.readAllBytes(saved[0].toPath()));

        // Null and non-Base64 input both return false, and a failure toast is shown.
        assertFalse(PicUtils.saveImage(game, null, false, -1));
        assertFalse(PicUtils.saveImage(game, "%%% not base64 %%%", false, -1));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        File shareDir = shareFolder();
        // Index 2 writes ShareImg.jpg into the share folder and starts the share to the QQ package
        // installed above.
        assertTrue(PicUtils.saveImage(game, PNG_BASE64, true, 2));
        assertTrue(new File(shareDir, "ShareImg.jpg").length() > 0);
        assertEquals("com.tencent.mobileqq", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
    }
}
