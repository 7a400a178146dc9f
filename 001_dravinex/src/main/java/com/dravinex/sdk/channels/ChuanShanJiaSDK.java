/*
 * Implements the SDK contract using the TTAdSdk ad library for banner and rewarded-video ads,
 * ZQGameSDK for setup, login and the user screen, and SharedPreferences for per-key string
 * storage. Init must run first: it stores the activity, the application context and a main-looper
 * Handler, finds the banner container, and builds the ad manager and loader that the ad methods
 * use. Login and PlayAD report results through CallJS on the activity's _webviewHelper, which
 * assumes the activity is a FullscreenActivity. Banner view changes are posted to the main thread,
 * and mBannerADState keeps a banner that finishes rendering after HideBannerAD off the screen.
 */
package com.dravinex.sdk.channels;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.sdk.SDKInterface;
import com.dravinex.sgzccz.FullscreenActivity;
import com.dravinex.sgzccz.R;

import java.util.List;

public class ChuanShanJiaSDK implements SDKInterface {

    /**
     * Set in Init by casting the passed activity. Login and PlayAD cast it again to
     * FullscreenActivity to reach _webviewHelper.
     */
    private AppCompatActivity _activity;

    /**
     * Application context used for toasts, ad setup and SharedPreferences, so it does not hold
     * onto the activity.
     */
    private Context _context;

    //Banner广告加载类
    private TTAdNative mTTAdNative;
    //填充BannerContainer
    private FrameLayout mExpressContainer;
    //BannerAd对象
    private TTNativeExpressAd mTTAd;

    private long startTime = 0;
    //是否显示过下载
    private boolean mHasShowDownloadActive = false;

    /**
     * Returned by TTAdSdk.init; it creates mTTAdNative and requests permissions.
     */
    private TTAdManager _TTAdMgr;

    //常量
    public  static  final String FILE_NAME = "my_account";

    /**
     * True from ShowBannerAD until HideBannerAD. onRenderSuccess checks it so a banner that
     * renders late is not added after it was hidden.
     */
    private boolean mBannerADState = false;

    /**
     * Bound to the activity's main looper; container changes are posted through it because bridge
     * calls can arrive on other threads.
     */
    private Handler _handler = null;

    /**
     * Reads the installed versionCode for this package. If the package lookup fails, the stack
     * trace is printed and 0 is returned.
     */
    public int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public  void Init(Activity activity, String productid)
    {
        // Throws ClassCastException unless the activity is an AppCompatActivity.
        _activity = (AppCompatActivity)activity;

        _context = activity.getApplicationContext();

        _handler = new Handler(_activity.getMainLooper());

        // findViewById returns null if express_container is not in the activity's current layout,
        // and every later banner step depends on this view.
        mExpressContainer = _activity.findViewById(R.id.express_container);

        //pangle初始化
        TTAdConfig config = new TTAdConfig.Builder()
                            .appId("YOUR_APP_ID")
                            .useTextureView(false)
                            .appName("三国之曹操传")
                            .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                            .allowShowNotify(true)
                            .allowShowPageWhenScreenLock(true)
                            .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI,
                                    TTAdConstant.NETWORK_STATE_4G)
                            .supportMultiProcess(false)
                            .build();

        // The config carries the app id and name, and it limits direct downloads to Wi-Fi or 4G
        // networks.
        _TTAdMgr = TTAdSdk.init(_context, config);

        //获取TTAdNative对象
        mTTAdNative = _TTAdMgr.createAdNative(_context);

        //需要权限
        _TTAdMgr.requestPermissionIfNecessary(_context);

        //初始化
        ZQGameSDK.getInstance().init(_activity, new IResponse<Void>() {
            // Only the init success and failure codes show a toast; other codes are ignored.
            @Override
            public void onResponse(int code, String msg, Void ext) {
                switch (code) {
                    case ResultCode.INIT_SUCCESS:
                        Toast.makeText(_context, "初始化成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ResultCode.INIT_FAIL:
                        Toast.makeText(_context, "初始化失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Releases the current banner ad, if there is one.
     */
    void onDestroy() {
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void showUser() {
        ZQGameSDK.getInstance().showUser();
    }

    @Override
    public  void Login(final String finalData)
    {
        System.out.println("登录：" + finalData);
        // The game SDK's login is started on the UI thread because this call can come from the
        // JavaScript bridge thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZQGameSDK.getInstance().login(new IResponse<Void>() {
                    @Override
                    public void onResponse(int code, String msg, Void ext) {
                        // Each reply to the page has the form status|token|uid. For example,
                        // success sends "0|<token>|<uid>", failure sends "1|0|0" and cancel sends
                        // "2|0|0". finalData is passed back unchanged as the first CallJS
                        // argument.
                        FullscreenActivity activity =(FullscreenActivity)_activity;
                        switch (code) {
                            case ResultCode.LOGIN_SUCCESS:
                                Toast.makeText(_context, "登录成功", Toast.LENGTH_SHORT).show();
                                activity._webviewHelper.CallJS(finalData, "0|" + ZQGameSDK.getInstance().getLoginAccessToken() + "|" + ZQGameSDK.getInstance().getLoginUid());
                                break;
                            case ResultCode.LOGIN_FAIL:
                                Toast.makeText(_context, "登录失败", Toast.LENGTH_SHORT).show();
                                activity._webviewHelper.CallJS(finalData, "1|0|0" );
                                break;
                            case ResultCode.LOGIN_CANCEL:
                                Toast.makeText(_context, "取消登录", Toast.LENGTH_SHORT).show();
                                activity._webviewHelper.CallJS(finalData, "2|0|0" );
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public  void ShowBannerAD()
    {
        //创建广告后先把前面的给关了
        mBannerADState = true;
        // Clears any banner already shown before the new request is made.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                mExpressContainer.removeAllViews();
            }
        });

        // With a screen width of 1080 px at density 3.0, this gives 360 dp wide and 360/3 = 120 dp
        // high.
        float []bannerADSize = this.GetBannerADSize(3);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(bannerADSize[0],bannerADSize[1]) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640,320 )
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .build();

        //banner广告发起请求：请求广告的回调一并传入这里
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // A failed load clears the container, so no stale banner stays on screen.
            @Override
            public void onError(int code, String message) {
                System.out.println("广告错误 错误码：" + code + "  错误提示" + message);
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mExpressContainer.removeAllViews();
                    }
                });
            }
            //请求广告成功后的回调函数
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result is ignored, and the current banner stays as it is.
                if (ads == null || ads.size() == 0){
                    return;
                }
                // The previous ad is destroyed before the field is overwritten, so only one banner
                // object is kept.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                // Only the first ad is used, matching the request's ad count of 1.
                mTTAd = ads.get(0);
                // 30 * 1000 ms gives 30 seconds between carousel slides.
                mTTAd.setSlideIntervalTime(30 * 1000); // 设置轮播时间间隔
                // The listeners are attached before render, so the render-success callback reaches
                // the code that inserts the view.
                bindAdListener(mTTAd);
                //开始渲染
                mTTAd.render();
            }
        });

    }

    @Override
    public  void HideBannerAD()
    {
        //清空banner对应的frame
        mBannerADState = false;
        // Because the state is set to false first, a banner that is still rendering is not added
        // when it finishes.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                mExpressContainer.removeAllViews();
            }
        });
    }

    @Override
    public  void PlayAD(final String finalData)
    {
        // Requests a vertical rewarded video. The reward name, amount, user id and extra data
        // travel with the request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .setMediaExtra("media_extra") //附加参数
                .build();

        //请求广告，调用激励视频异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            // Holds the loaded ad so that onRewardVideoCached can show it. It is filled in by
            // onRewardVideoAdLoad.
            private TTRewardVideoAd rewardAD;

            @Override
            public void onError(int code, String message) {
                System.out.println("激励广告错误 错误码：" + code + "  错误提示" + message);
                FullscreenActivity activity =(FullscreenActivity)_activity;
                // Load failures report "1" to the page, the same value sent for a video error or a
                // skip.
                activity._webviewHelper.CallJS(finalData, "1" );
            }
            //视频缓存完成后播放
            @Override
            public void onRewardVideoCached() {
                System.out.println("激励视频广告缓存" );
                // Showing the ad is posted to the main thread once the video is cached.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardAD.showRewardVideoAd(_activity,
                                TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                                "scenes_test");
                    }
                });
            }
            //广告加载完成后的回调函数
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The page gets "0" only from onVideoComplete. Close, show, click and reward
                // verification are only logged.
                rewardAD = ad;
                //监听广告的点击、跳过、播放完成等回调。
                rewardAD.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        System.out.println("激励广告展示" );
                    }
                    @Override
                    public void onAdVideoBarClick() {
                        System.out.println("激励广告被点击" );
                    }
                    @Override
                    public void onAdClose() {
                        System.out.println("激励广告关闭" );
                    }
                    @Override
                    public void onVideoComplete() {
                        System.out.println("激励广告完成" );
                        FullscreenActivity activity =(FullscreenActivity)_activity;
                        activity._webviewHelper.CallJS(finalData, "0" );
                    }
                    @Override
                    public void onVideoError() {
                        System.out.println("激励广告错误" );
                        FullscreenActivity activity =(FullscreenActivity)_activity;
                        activity._webviewHelper.CallJS(finalData, "1" );
                    }
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        System.out.println("激励广告验证" );
                    }
                    @Override
                    public void onSkippedVideo() {
                        System.out.println("广告跳过" );
                        FullscreenActivity activity =(FullscreenActivity)_activity;
                        activity._webviewHelper.CallJS(finalData, "1" );
                    }
                });
                //监听广告相关的下载回调。
                rewardAD.setDownloadListener(new TTAppDownloadListener() {
                    // Download events for the rewarded ad are received but not acted on.
                    @Override
                    public void onIdle() {
                    }
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }
                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
        });
    }

    //绑定Banner广告动作监听
    private void bindAdListener(TTNativeExpressAd ad) {
        // Attaches the banner callbacks. Only a successful render changes the UI; the other events
        // are logged.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                System.out.println("banner广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                System.out.println("banner广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:" + (System.currentTimeMillis() - startTime));
                System.out.println(msg + " code:" + code);
            }
            //广告渲染成功回调。
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                System.out.println("banner渲染成功");
                // The rendered view is added on the main thread, and only while mBannerADState
                // still shows the banner is wanted.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //清空banner对应的frame
                        if(mBannerADState == true) {
                            mExpressContainer.removeAllViews();
                            // The banner fills the container's width, wraps its height and sits at
                            // the bottom.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.BOTTOM;
                            mExpressContainer.addView(view, layoutParams);
                        }
                    }
                });
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Ads that do not use the download interaction type get no download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                System.out.println("banner点击开始下载"+"1");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is never reset in this class, so this message is printed once per
                // instance.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    System.out.println("banner下载中，点击暂停"+"1");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                System.out.println("banner下载暂停，点击继续"+"1");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                System.out.println("banner下载失败，点击重新下载"+"1");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                System.out.println("banner点击安装"+"1");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                System.out.println("banner安装完成，点击图片打开"+"1");
            }
        });
    }
    //设置广告的不喜欢
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
        } else {
            //使用默认模板中默认dislike弹出样式
            ad.setDislikeCallback(_activity, new TTAdDislike.DislikeInteractionCallback() {
                // Choosing a dislike reason removes the banner from the container. mBannerADState
                // is left as it is.
                @Override
                public void onSelected(int position, String value) {
                    System.out.println("banner点击 " + value);
                    //用户选择不喜欢原因后，移除广告展示
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mExpressContainer.removeAllViews();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    System.out.println("banner点击取消 ");
                }
            });
        }

    }

    //按屏幕宽度计算banner尺寸(dp)，高度为宽度除以screenNumber
    private float[] GetBannerADSize(int screenNumber)
    {
        // The window's display metrics give the pixel width and density used for the dp size.
        DisplayMetrics metric = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        float density = metric.density;  // 屏幕密度（像素比例）
        int densityDpi = metric.densityDpi;  // 屏幕密度（每寸像素）

        float []size = new float[2];
        // Converts pixels to dp by dividing by density. The height is the width divided by
        // screenNumber.
        size[0] =  width / density;  // 屏幕宽度(dp)
        size[1] =  size[0] / screenNumber;

        return size;
    }

    @Override
    public  String GetCacheData(String productId)
    {
        // Reads from the private "my_account" preferences file and returns "no account" when the
        // key has never been set or was deleted.
        SharedPreferences sharedPreferences = _context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(productId, "no account");
    }

    @Override
    public  void SetCacheData(String productId, String data)
    {
        SharedPreferences  sharedPreferences = _context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so a GetCacheData call that follows sees the new value.
        editor.putString(productId, data);
        editor.commit();
    }

    @Override
    public void DeleteCacheData(String productId) {
        SharedPreferences  sharedPreferences = _context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes the key, so the next GetCacheData for it returns "no account".
        editor.remove(productId);
        editor.commit();
    }
}
