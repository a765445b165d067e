/*
 * Application subclass that is created once per process, exposes itself and its context through
 * static fields, and sets up the chat helper, preferences and image loader at startup. It also
 * holds the user's last known coordinates and a location-changed flag in memory. Other code reads
 * and writes these values through getters and setters, and they reset to zero and false on each
 * process start.
 */
package com.dorvator.pipidaoSimple;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;

public class PiPiDaoApplication extends Application{
    
    /**
     * Set in onCreate; code that reads it before the application is created gets null.
     */
    public static Context applicationContext;
    private static PiPiDaoApplication instance;
    public final String PREF_USERNAME = "username";
    /**
     * 当前用户昵称
     */
    public static String currentUserNick = "";
    
    
    //我的位置坐标
    private double mylocation_x;
    private double mylocation_y;
    
    //是否改变了定位
    private boolean is_sharelocation_change;
    
    private static final String TAG = "PiPiDaoApplication";
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// attachBaseContext has already installed MultiDex before this point, so this second call
    	// runs with secondary dex classes already loadable.
    	MultiDex.install(this);
    	super.onCreate();
        applicationContext = this;
        instance = this;
        //DemoHelper为环信SDK帮助类
        DemoHelper.getInstance().init(applicationContext);
        //初始化偏好设置
        MySharedPreferences.init(this);
        
        //初始化图片加载器
    	xUtilsImageLoader.getInstance().init(this);
    	
    	// Coordinates stay at 0,0 until a setter stores a real position, so readers cannot tell
    	// "unknown" from a fix at 0,0.
    	mylocation_x=0;
    	mylocation_y=0;
    	
    	Log.e(TAG, "PiPiDaoApplication");
    	
    	is_sharelocation_change=false;
    }
    
  public static PiPiDaoApplication getInstance(){
  	return instance;
  }
  
  @Override
	   protected void attachBaseContext(Context base) {
	       // Runs before onCreate, so classes in secondary dex files can be loaded during
	       // application startup.
	       super.attachBaseContext(base);
	       MultiDex.install(this);
	   }

public double getMylocation_x() {
	return mylocation_x;
}

public void setMylocation_x(double mylocation_x) {
	this.mylocation_x = mylocation_x;
}

public double getMylocation_y() {
	return mylocation_y;
}

public void setMylocation_y(double mylocation_y) {
	this.mylocation_y = mylocation_y;
}

/**
 * False from process start until a caller sets it; nothing in this class sets it back.
 */
public boolean isIs_sharelocation_change() {
	return is_sharelocation_change;
}

public void setIs_sharelocation_change(boolean is_sharelocation_change) {
	this.is_sharelocation_change = is_sharelocation_change;
}
  
    
}
