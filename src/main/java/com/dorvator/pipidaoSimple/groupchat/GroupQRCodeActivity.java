/*
 * Draws a square QR code for either a group id or a user id taken from the intent extras. The "id"
 * extra selects which: "ppdGroupId" reads the extra of that name, and any other value reads
 * "ppdUser". The side is two thirds of the screen width. createQRCode encodes the text with zxing
 * and copies the bit matrix into a black-and-white bitmap on iv_qrcode.
 */
package com.dorvator.pipidaoSimple.groupchat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.hx.ui.HXBaseActivity;

import java.util.Hashtable;

public class GroupQRCodeActivity extends HXBaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupQRCodeActivity";
    private Button btn_back;
    private int screenWidth;
    private int QR_WIDTH;
    private int QR_HEIGHT;

    private String id;
    private String groupId;
    private ImageView iv_qrcode;
    private String userId;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupqrcode);
        Bundle bundle = getIntent().getExtras();
        // The "id" extra is required, since onCreate calls equals on it.
        id = bundle.getString("id");


        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // The same value is used for width and height. For example, a 1080-pixel-wide screen gives
        // 1080*2/3 = 720, a 720×720 code.
        QR_WIDTH = screenWidth * 2 / 3;
        QR_HEIGHT = screenWidth * 2 / 3;

        // Must precede createQRCode, which draws into iv_qrcode.
        initView();
        if (id.equals("ppdGroupId")) {
            groupId = bundle.getString("ppdGroupId");
            createQRCode(groupId);
        } else {
            userId = bundle.getString("ppdUser");
            createQRCode(userId);
        }
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.groupqrcode_btn_back);
        btn_back.setOnClickListener(this);
        iv_qrcode = (ImageView) findViewById(R.id.groupqrcode_iv_qrcode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupqrcode_btn_back:
                Log.e(TAG, "groupqrcode_btn_back");
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "AroundpeopleFragment onPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 根据内容生成二维码
     */
    private void createQRCode(String str) {
        try {
            // Null or empty text draws nothing and leaves the image view blank.
            if (str != null && !"".equals(str) && str.length() >= 1) {
                // 创建二维码图像
                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                // UTF-8 lets non-ASCII ids be encoded.
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
                // 得到二维码像素数据
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (matrix.get(x, y)) {
                            // Pixels are stored row by row, so (x, y) lands at y*QR_WIDTH+x; with
                            // width 720, point (5, 2) is index 1445. Set modules become opaque
                            // black and the rest opaque white.
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_WIDTH + x] = 0xffffffff;
                        }
                    }
                }
                // 创建图像
                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                // A stride of QR_WIDTH matches the row-by-row layout filled above.
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                iv_qrcode.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            // On an encoding failure only the stack trace is printed, and no image is shown.
            e.printStackTrace();
        }
    }

}
