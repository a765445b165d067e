/*
 * Opens a placeholder screen, registers it with ActivityCollector and at once passes the app's
 * download address to the system through an ACTION_VIEW intent; the back key closes every
 * collected activity.
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorvator.pipidaoSimple.activity.ActivityCollector;

public class DownNewApkActivity extends Activity{
	private WebView webView;
	private String TAG = "DownNewApkActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_apk_pager);
        ActivityCollector.addActivity(this); // 添加当前活动
        String url = "https://www.download.example/PiPiDaoSimple.apk";
        // 交给系统打开下载地址
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is consumed here and closes every activity in ActivityCollector, not just this one.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
            // 全部退出  
            ActivityCollector.finishAll();  

            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // Unregisters the activity so that ActivityCollector no longer holds it after it is
    	 // destroyed.
    	 ActivityCollector.removeActivity(this); 
    }
}
