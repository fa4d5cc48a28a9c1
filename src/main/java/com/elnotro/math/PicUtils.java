/*
 * Runs an image pick-and-crop flow for Unity as a short-lived activity, plus static helpers that
 * write images under the shared storage root. onCreate reads the file name, the Unity object and
 * method names and an open type from the launching intent, stores a static U3DCallback, and starts
 * either the camera or the gallery picker. A camera shot or picked image is handed to the system
 * crop action, whose result reports success to Unity and finishes. A cancelled step reports
 * failure and finishes instead.
 */
package com.elnotro.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PicUtils extends Activity {
    private static final String TAG = "PicUtils";
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Base name for the files this flow touches: the raw camera shot is imageFileName plus "_Cam"
     * under the external Cache folder, and the crop output is imageFileName in the external files
     * directory.
     */
    private String imageFileName;
    /**
     * Static and replaced on each onCreate; the result handlers send eResult_Failed or
     * eResult_Success names through it.
     */
    private static U3DCallback callback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are keyed by the string form of ENUM_PARAM entries; a missing file name is null
        // and becomes the text "null" in the paths built later.
        imageFileName = getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_FileName.toString());
        String strObjectName = getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString());
        String strFuncName = getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString());
        callback = new U3DCallback(strObjectName, strFuncName);
		String strTypeName = getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString());
		SetAvatarFromMobile(strTypeName);
    }

    /**
     * 読み取りステップ１　選択画面
     */
    public void SetAvatarFromMobile(String strTypeName) {
        // "1" opens the camera and "2" the gallery; any other value, null included, starts
        // nothing, so no result ever reaches Unity.
        if ("1".equals(strTypeName)) {
            OpenCamera();
        } else if ("2".equals(strTypeName)) {
            OpenAlbum();
        }
    }

    /**
     * 撮影する
     */
    private void OpenCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Context context = MainActivity.GetContext();

        // onActivityResult rebuilds this same path from imageFileName to find the shot, so both
        // places must stay in step.
        File outputImage = new File(context.getExternalFilesDir("Cache"), imageFileName + "_Cam");

        // A .nomedia file in the Cache folder keeps the media scanner from listing the raw shot;
        // failing to create it is only printed and capture goes ahead.
        File nomedia = new File(outputImage.getParent(), ".nomedia");

        // 检查并创建一个 .nomedia 文件
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri contentUri = FileProvider7.getUriForFile(this, outputImage);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // Request codes are ENUM_RESULT ordinals, and onActivityResult compares against the same
        // ordinals.
        startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Camera.ordinal());
    }

    /**
     * アルバム選択
     */
    private void OpenAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Picture.ordinal());
    }

    /**
     * startActivityForResult のハンドリング
     * resultCode <br>
     * = RESULT_OK 操作成功 = RESULT_CANCELED 操作失敗または取消
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel or RESULT_FIRST_USER from any step, camera, picker or crop, ends the flow with
        // eResult_Failed; other non-OK codes do nothing.
        if (resultCode == RESULT_FIRST_USER || resultCode == RESULT_CANCELED) {
            callback.SendMessage(CommonUtil.ENUM_RESULT.eResult_Failed.toString());
            finish();
        } else if (resultCode == RESULT_OK) {
        	// 撮影
            if (requestCode == CommonUtil.ENUM_RESULT.eResult_Camera.ordinal()) {
                Context context = MainActivity.GetContext();
                File picture = new File(context.getExternalFilesDir("Cache"), imageFileName + "_Cam");
                // The shot is looked up in MediaStore by file path, with a row inserted if absent,
                // so the crop action receives a content Uri.
                Uri inputUri = getImageContentUri(picture.getPath());

                __PictureScaleHandle(inputUri);
            } // アルバムから選択
            else if (requestCode == CommonUtil.ENUM_RESULT.eResult_Picture.ordinal()) {
                Uri uri = data.getData();
                __PictureScaleHandle(uri);
            } else if (requestCode == CommonUtil.ENUM_RESULT.eResult_Success.ordinal()) {
                // Same Uri passed as the crop output, so this reads the JPEG the crop action
                // wrote; an IOException is printed and success is still reported.
                Uri uritempFile = Uri.fromFile(new File(MainActivity.GetContext().getExternalFilesDir(""), "/" + imageFileName));
                try {
                    //  getContentResolverでパス取得し,decodeStreamでBitmap生成.
                    InputStream in = getContentResolver().openInputStream(uritempFile);
                    BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Context context = MainActivity.GetContext();
                File picture = new File(context.getExternalFilesDir("Cache"), imageFileName + "_Cam");
                // The raw shot is removed after cropping; after a gallery pick there is no such
                // file and nothing is deleted.
                if (picture.exists() && picture.isFile()) {
                    picture.delete();
                }

                // From API 19 the path goes to MediaScannerConnection and its callback broadcasts
                // a scan for the reported Uri; older versions broadcast ACTION_MEDIA_MOUNTED for
                // the Cache folder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    MediaScannerConnection.scanFile(this, new String[]{picture.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            sendBroadcast(mediaScanIntent);
                        }
                    });
				}
				else {
                    String relationDir = picture.getParent();
                    File file1 = new File(relationDir);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
				}
                // Sent once the scan is requested, not when it completes, since scanFile returns
                // before its callback runs.
                callback.SendMessage(CommonUtil.ENUM_RESULT.eResult_Success.toString());
                finish();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests a 1:1 crop scaled to 500 by 500, enlarging smaller images, saved as JPEG to
     * imageFileName in the external files directory; the result returns with the eResult_Success
     * request code.
     */
    private void __PictureScaleHandle(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        Uri uritempFile = Uri.fromFile(new File(MainActivity.GetContext().getExternalFilesDir(""), "/" + imageFileName));
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Success.ordinal());
    }

    /**
     * 物理パスからMediaStoreのuriを取得（未登録なら登録する）
     * @param path 物理パス
     * @return MediaStoreのuri
     */
    private Uri getImageContentUri(String path) {
        // Matches the DATA column against the absolute path; the first row's _ID is appended to
        // the collection Uri, e.g. id 42 gives the collection Uri plus "/42".
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row, a row holding only the path is inserted and the Uri from
            // insert is returned.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, path);
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * 画像をファイルに保存
     */
    @SuppressLint("SdCardPath")
    private void __SavePicture(Bitmap photo) throws IOException {
        FileOutputStream fOut = null;
        try {
            Context context = MainActivity.GetContext();
            File tempPath = new File(context.getExternalFilesDir(""), "/" + imageFileName);
            fOut = new FileOutputStream(tempPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the image at apppath into DCIM/Camera under the storage root as fileName.jpg at JPEG
     * quality 100, then on the UI thread requests a media scan, calls ReceiveSavedPicKey on
     * CommonUtil.U3DObjName with fileName plus ".png", and shows a toast.
     */
    public static void SavePhoto(final Activity activity, String apppath, final String fileName) {
        String fullPath = "";
        // e.g. apppath "/a/" and fileName "b" give the root plus "/a/b.png"; if apppath already
        // contains fileName it follows the root unchanged. The result is only logged.
        if (apppath.contains(fileName))
        {
            fullPath = Environment.getExternalStorageDirectory().toString() + apppath;
        }
        else {
            fullPath = Environment.getExternalStorageDirectory().toString() + apppath
                    + fileName + ".png";
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;

        Log.w("", fullPath);
        // A missing or undecodable file yields null, which skips the write and shows the not-found
        // toast.
        Bitmap bitmap = BitmapFactory.decodeFile(apppath);

        // 首先保存图片
        try {
            File appDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
        } catch (Exception e) {
        }

        // Names the target file, not the folder; an existing file of that name is overwritten.
        File appDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", fileName + ".jpg");
        if(bitmap != null)
        {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(appDir);
            } catch (FileNotFoundException e) {
                Log.w("cat", e.toString());
                // Nothing can be written: no scan, no Unity message and no success toast.
                bitmap.recycle();
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            try {
                fos.flush();
            } catch (IOException e) {
                Log.w("cat", e.toString());
            }

            try {
                fos.close();
            } catch (IOException e) {
                Log.w("cat", e.toString());
            }

            // The UI-thread task below uses only fileName, so the bitmap can be recycled first.
            bitmap.recycle();
            //再通知系统相册刷新,把图片插入到系统相册中
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = MainActivity.GetContext();
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/DCIM/Camera/"+ fileName +".jpg")));
                    UnityPlayer.UnitySendMessage(CommonUtil.U3DObjName, "ReceiveSavedPicKey", fileName + ".png");
                    Toast.makeText(context, "照片已保存到相册", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            Toast.makeText(activity, "没找到图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the decoded bytes were written and then either the scan broadcast was
     * sent or the share call returned.
     */
    public static boolean saveImage(Activity activity, String data, boolean share, int shareType) {
        try {
            File appDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
        }
        catch(Exception e)
        {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }

        String dirPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        // Fourteen digits to the second, so two saves in the same second share a name and the
        // second overwrites the first.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        String filePath = "Mxsxhz" + str +".jpg";
        // Sharing reuses one fixed file, so each share replaces the last; the mkdirs above covers
        // only DCIM/Camera, and if this folder is absent the open fails and false is returned.
        if(share)
        {
            dirPath = Environment.getExternalStorageDirectory() + "/Android/data/com.elnotro.math/files";
            filePath = "ShareImg.jpg";
        }

        File file = new File(dirPath, filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.w("cat", e.toString());
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Null data leaves the just-opened file empty, closes it and returns false with no toast.
        if(data == null)
        {
            try {
                fos.close();
            } catch (IOException e) {
                Log.w("cat", e.toString());
            }
            return false;
        }

        boolean result = false;
        try
        {
            // Removes the PNG data-URL prefix wherever it occurs; bare base64 passes unchanged,
            // and malformed input throws into the catch below.
            byte[] decodedString = Base64.decode(data.replace("data:image/png;base64,", ""), Base64.DEFAULT);
            fos.write(decodedString);
            fos.flush();
            fos.close();
            if(share)
            {
                Toast.makeText(activity, "分享中，请等待", Toast.LENGTH_SHORT).show();
                String platformType = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("share_type", "image");
                    jsonObject.put("image_path", dirPath+"/"+filePath);
                    jsonObject.put("title", "猫小帅数学");
                    jsonObject.put("des", "猫小帅数学");

                    //0:wechat 1.wechat moment 2.qq 3.qzone
                    if(shareType == 0)
                    {
                        platformType = "WeChat";
                    }
                    else if(shareType == 1)
                    {
                        platformType = "WeChatMoments";
                    }
                    else if(shareType == 2)
                    {
                        platformType = "QQ";
                    }
                    else if(shareType == 3)
                    {
                        platformType = "QQZone";
                    }
                    // A shareType outside 0 to 3 passes an empty platform string.
                    MainActivity.mainActivity.Share(platformType, jsonObject.toString());
                    // A JSONException leaves result false without a failure toast.
                    result = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                Context context = MainActivity.GetContext();
                context.sendBroadcast(intent);
                result = true;
            }

        }
        catch (Exception e)
        {
            try {
                fos.close();
            } catch (IOException e1) {
                Log.w("cat", e1.toString());
            }
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    public static void Log(String strMessage) {
        Log.e("[PicUtils]", strMessage);
    }
}
