/*
 * Hosts the game page full screen. On creation it initializes the device-ID library, starts device
 * reporting, removes the title and status bars before setting the layout, points a WebViewHelper
 * at the game URL, and finally initializes the SDK delegate with this activity. Exiting with the
 * back key takes two presses within 1.5 seconds.
 */
package com.dravinex.sgzccz;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bun.miitmdid.core.JLibrary;
import com.dravinex.sdk.SDKDelegate;

import java.util.Date;

public class FullscreenActivity extends AppCompatActivity {
    public WebViewHelper _webviewHelper;
    private long _lastClickBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLibrary.InitEntry(getApplicationContext());
        JuliangReport.Report(this);
        // 全屏
        SetFullScreen();
        // webview
        _webviewHelper = new WebViewHelper();
        _webviewHelper.Init(this, "https://login.game.example/caocaozhuan/micro/web-mobile/index.html?state=1");
        // sdk
        SDKDelegate.getInstance().Init(this, "chuanshanjia");
    }

    /**
     * requestWindowFeature must run before setContentView, so the layout is set last here;
     * onCreate must call this before WebViewHelper.Init looks up the web view.
     */
    protected void SetFullScreen() {
        Window _window = getWindow();
        //消去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //消去状态栏
        _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //显示界面
        setContentView(R.layout.activity_fullscreen);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long curTime = new Date().getTime();
                // Example: a press at 10000 ms after one at 9000 ms is within 1500 ms and goes to
                // default handling; a press at 12000 ms restarts the window and shows the hint.
                if((curTime - _lastClickBackTime) < 1500){
                    return super.onKeyDown(keyCode, event);
                } else {
                    _lastClickBackTime = curTime;
                    Toast.makeText(getApplicationContext(), "再次点击即可退出", Toast.LENGTH_SHORT).show();
                    return true;
                }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
