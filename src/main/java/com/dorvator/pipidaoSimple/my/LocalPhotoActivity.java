/*
 * Has no layout of its own: onCreate opens the system image picker at once. onActivityResult
 * resolves the picked image's file path through the media store and passes it to
 * ClipTakePhotoActivity as "image_path". Every branch of the result handler ends in finish(), so
 * this screen lives only while the picker is open.
 */
package com.dorvator.pipidaoSimple.my;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.io.File;

/**
 * 本地相册页面
 */
public class LocalPhotoActivity extends BaseActivity {

    private static final String TAG = "LocalPhotoActivity";
    // 相册
    private final static int GET_IMAGE_REQ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bendi_photo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (GET_IMAGE_REQ == requestCode && resultCode == RESULT_OK) {// 启用相册选择
            if (data != null) {
                Uri originalUri = data.getData();
                if (originalUri != null) {

                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(originalUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // The path stays null unless the cursor has a first row and the DATA
                        // column exists, and the literal string "null" is also rejected below.
                        String local_path = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                        if (local_path != null && !local_path.equals("null")) { // 防止空指针
                            Intent rsl = new Intent(this, ClipTakePhotoActivity.class);
                            rsl.putExtra("image_path", local_path);
                            startActivity(rsl);
                            finish();
                            return;
                        }
                    } else {
                        // With no cursor, the Uri's path is checked as a plain file. If that file
                        // exists, the user is told to pick from local images and the screen
                        // closes.
                        File file = new File(originalUri.getPath());
                        if (file.exists()) {
                            ToastUtil.showshort(this, "请从本地选取图片");
                            finish();
                            return;
                        }
                    }
                }
            }
            // Reached when data, the Uri or a usable path is missing, and closes without opening
            // the clipper.
            finish();
        } else {
            finish();
        }
    }

    /**
     * 本地获取照片
     */
    public void bendi_photo() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, GET_IMAGE_REQ);
    }
}
