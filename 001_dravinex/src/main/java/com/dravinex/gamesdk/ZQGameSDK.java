/*
 * Entry point the game calls to set up, sign in, pay and open account screens, with one shared
 * instance holding the launcher activity from init. init reads the app id and key through
 * ZQGameSetting, prepares image loading, payments and ZQApiClient, and reports success or failure
 * to its callback. Later calls use that stored activity, so init must run first. login asks for
 * storage and phone-state permissions, and only when all three are granted does it open the
 * auto-login or login screen. Login state, uid, token, phone binding and ID-card details come from
 * ZQApiClient's current session.
 */
package com.dravinex.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dravinex.bill.Payments;
import com.dravinex.gamesdk.activity.ZQAutoLoginActivity;
import com.dravinex.gamesdk.activity.ZQLoginActivity;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.gamesdk.utils.ImageLoaderUtil;
import com.dravinex.gamesdk.utils.PermissionUtil;
import com.dravinex.gamesdk.utils.TextMatch;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.FloatWindowService;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZQGameSDK {

    public static final String TAG = ZQGameSDK.class.getSimpleName();

    private ZQGameSetting zqGameSetting;
    private FragmentActivity mContext;

    /**
     * Accounts loaded in loginExecute; its first entry is the one offered for auto login.
     */
    private List<Account> users;
    private RxPermissions mRxPermissions ;

    private static ZQGameSDK defaultInstance;

    private ZQGameSDK() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static ZQGameSDK getInstance() {
        if (null == defaultInstance) {
            synchronized (ZQGameSDK.class) {
                if (null == defaultInstance) {
                    defaultInstance = new ZQGameSDK();
                }
            }
        }

        return defaultInstance;
    }

    /**
     * Set by loginExecute to the callback of the most recent login and exposed through
     * getLoginResponser.
     */
    private IResponse loginResponser;

    public IResponse getLoginResponser() {
        return loginResponser;
    }

    /**
     * Returns the activity passed to init, or null before init has run.
     */
    public Activity getLauncherActivity() {
        return mContext;
    }

    public ZQGameSetting getZqGameSetting() {
        return zqGameSetting;
    }

    private void setZqGameSetting(ZQGameSetting zqGameSetting) {
        this.zqGameSetting = zqGameSetting;
    }

    public void init(FragmentActivity launcherActivity, IResponse<Void> initResponser) {

        ZQGameSetting zqGameSetting = new ZQGameSetting(launcherActivity);
        setZqGameSetting(zqGameSetting);

        // Stored before the checks below, so the activity is kept even when init fails.
        this.mContext = launcherActivity;

        /*初始化图片管理器*/
        ImageLoaderUtil.getInstance().initImageLoader(launcherActivity);

        // With no session in ZQApiClient, the float window service is stopped.
        if (!ZQApiClient.getInstance().isLogin()) {
            mContext.stopService(new Intent(mContext, FloatWindowService.class));
        }

        // A missing app id or key ends init with INIT_FAIL before payments or the API client are
        // set up.
        if (TextUtils.isEmpty(zqGameSetting.getAppId())) {
            initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
            return;
        }

        if (TextUtils.isEmpty(zqGameSetting.getAppKey())) {
            initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
            return;
        }

        // Any exception from the payment plugin or the API client setup is reported as INIT_FAIL
        // instead of reaching the caller.
        try {
            Payments.initBillPlugin(launcherActivity);
            ZQApiClient.getInstance().init(launcherActivity, zqGameSetting.getAppId(), zqGameSetting.getAppKey());
            initResponser.onResponse(ResultCode.INIT_SUCCESS, "", null);
        } catch (Exception e) {
            initResponser.onResponse(ResultCode.INIT_FAIL, "", null);
        }
    }

    /**
     * 申请必要权限，全部授权后打开登录界面
     */
    public void login(final IResponse<Void> loginResponser) {
        // 权限申请
        Observable<Permission> requestEach = new RxPermissions(mContext)
                .requestEach(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                );
        // count[0] counts answered permissions and count[1] granted ones; requestEach emits one
        // result per requested permission, so the decision waits for the third.
        final int[] count = {0, 0};

        requestEach.subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                count[0]++;
                if (permission.granted) { // 用户已经同意了授权该权限
                    count[1]++;
                }
                Log.e("===4365435", "===1" + permission.toString() +", "+count[0]+count[1]);
                // Only the third result decides: {3, 3} starts the login flow, while {3, 2} after
                // one denial shows the settings toast and sends no callback.
                if (count[0] < 3) return;
                if( count[1] == 3 ){
                    loginExecute(loginResponser);
                }else {
                    Toast.makeText(mContext,"请到设置里开启必要的权限，才能登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void loginExecute(final IResponse<Void> loginResponser) {

        this.loginResponser = loginResponser;

        // Remembered accounts are loaded through ZQConfig only when the storage write permission
        // check succeeds; on failure an empty list is used.
        PermissionUtil.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.CallBack() {
            @Override
            public void success() {
                users = ZQConfig.getAppConfig(mContext).getUsers();
            }

            @Override
            public void fail() {
                ToastUtil.toastStr(mContext, "获取权限失败");
                users =  new ArrayList<>();
            }
        });

        Intent i = new Intent();
        // Auto login needs both the stored flag and at least one remembered account; the first
        // account, the newest since ZQConfig.addUser inserts at the front, goes in the "account"
        // extra.
        if (ZQConfig.getAppConfig(mContext).isAutoLogin()
                && (null != users && !users.isEmpty())) {
            i.putExtra("account", users.get(0));
            i.setClass(mContext, ZQAutoLoginActivity.class);
        } else {
            i.setClass(mContext, ZQLoginActivity.class);
        }
        mContext.startActivity(i);
    }

    public boolean isLogined() {
        return ZQApiClient.getInstance().isLogin();
    }

    public String getLoginUid() {
        return ZQApiClient.getInstance().getUid();
    }

    public String getLoginAccessToken() {
        return ZQApiClient.getInstance().getToken();
    }

    /**
     * Clears the session in ZQApiClient and then always reports LOGOUT_SUCCESS.
     */
    public void logout(IResponse<Void> logoutResponser) {
        ZQApiClient.getInstance().logout();
        logoutResponser.onResponse(ResultCode.LOGOUT_SUCCESS, "", null);
    }

    public void zqGameSDKToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Starting or stopping FloatWindowService shows or hides the float window, using the activity
     * from init.
     */
    public void showFloatView() {
        Intent i = new Intent(mContext, FloatWindowService.class);
        mContext.startService(i);
    }

    public void hideFloatView() {
        Intent i = new Intent(mContext, FloatWindowService.class);
        mContext.stopService(i);
    }

    public void pay(String goodsName, float cash, String orderId, HashMap<String, String> extra, final IResponse<Void> payResponser) {
        Payments.pay(mContext, goodsName, cash, orderId, extra, new Payments.PaymentListener() {
            @Override
            public void onPayFinish(Map<String, String> paramMap) {
                // A value beginning with "sucess" or "success", such as "success_1", gives
                // PAY_SUCCESS; a missing key or any other value gives PAY_FAIL.
                String orderResult = paramMap.get("orderResult");
                if ((null == orderResult)
                        || !(orderResult.startsWith("sucess") || orderResult.startsWith("success"))) {
                    payResponser.onResponse(ResultCode.PAY_FAIL, "", null);
                    return;
                }
                payResponser.onResponse(ResultCode.PAY_SUCCESS, "", null);
            }
        });
    }

    public void showUser() {
        mContext.startActivity(new Intent(mContext, ZQUserActivity.class));
    }

    /**
     * 手动弹出提交身份证页面
     */
    public void showSubmitIdCardView() {
        Intent intent;
        // Opens the ID-card entry page only for a logged-in account with a bound phone and no ID
        // card yet; in every other case it logs a warning and opens nothing.
        if(!ZQApiClient.getInstance().isLogin() ){
            Log.w(TAG, "还未登录");
        }else {
            if(isBindPhone()){
                if(getIdCardInfo() == null){
                    intent = new Intent(mContext, ZQUserActivity.class);
                    intent.putExtra("page", ZQUserActivity.PAGE_SETTING_IDCARD);
                    mContext.startActivity(intent);
                }else {
                    Log.w(TAG, "已完成实名认证");
                }
            }else {
                Log.w(TAG, "还未绑定手机号");
            }
        }
    }

    /**
     * @param enable boolean 设置是否自动弹出身份证页面
     */
    public void setCanAlertIdCard(boolean enable) {
        ZQApiClient.getInstance().setCanAlertIdCard(enable);
    }



    /**
     * 手动弹出修改身份证页面
     */
    public void showModifyIdCardView() {
        Intent intent;
        if(!ZQApiClient.getInstance().isLogin() ){
            Log.w(TAG, "还未登录");
        }else {
            if(isBindPhone()){
                // The reverse of the submit case: PAGE_BIND_CHECK opens only when an ID card is
                // already recorded.
                if(getIdCardInfo() != null){
                    intent = new Intent(mContext, ZQUserActivity.class);
                    intent.putExtra("page", ZQUserActivity.PAGE_BIND_CHECK);
                    mContext.startActivity(intent);
                }else {
                    Log.w(TAG, "还未完成实名制");
                }
            }else {
                Log.w(TAG, "还未绑定手机号");
            }
        }
    }

    public boolean isBindPhone() {
        if (!ZQApiClient.getInstance().isLogin()) {
            return false;
        }
        String itype = ZQApiClient.getInstance().getLoginAccount().getItype();
        // Only itype "2" counts as a bound phone; any other value, including null, returns false.
        if (!"2".equals(itype)) {
            return false;
        }
        return true;
    }

    /**
     * 获取实名信息，未完成实名制时返回 null
     */
    public IdCardInfo getIdCardInfo() {
        if(isLogined()) {
            String idCard = ZQApiClient.getInstance().getLoginAccount().getIdCard();
            // An empty or null ID card means the account is not verified, so the caller gets null,
            // as it also does when nobody is logged in.
            if(!TextUtils.isEmpty(idCard)){
                //计算年龄
                int age = TextMatch.getRealYear(idCard);
                return new IdCardInfo(idCard, age);
            }else {
                Log.w(TAG, "还没实名认证");
            }
        }else {
            Log.w(TAG, "请求了‘是否实名制’接口，但是未登录");
        }
        return null;
    }


}
