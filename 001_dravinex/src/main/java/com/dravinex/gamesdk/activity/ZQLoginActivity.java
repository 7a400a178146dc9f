/*
 * Drives an Android login screen that swaps between nine sub-pages inside one layout:
 * saved-account login, manual login, phone registration with an SMS check, and password recovery
 * or setting by SMS. Every click passes a storage-permission check before click() validates the
 * input and starts one of the inner AsyncTask classes. Each task calls the ZQApiClient singleton
 * off the main thread. In onPostExecute it then moves to another page with showView, chains the
 * next task, or reports success and finishes the activity. The tasks share the activity's
 * progressDialog, currentPage, phoneNumber, code, scode and currentUser fields, so each step reads
 * what an earlier step stored. When the activity is destroyed without a login, the SDK's login
 * responder is told whether the user cancelled or a login failed.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.PermissionUtil;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.gamesdk.view.QuickRegDialog;
import com.dravinex.gamesdk.view.ScodeCheckDialog;
import com.dravinex.gamesdk.view.TimeCount;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, and it is also passed to the account adapter and the
 * scode dialog. Their row and button ids are matched in click() just like the page buttons.
 */
public class ZQLoginActivity extends ZQDialogActivity implements View.OnClickListener{

    private static final String TAG = "ZQLoginActivity";

    private ZQConfig                mZqConfig;

    private LinearLayout            llLoginMainBack;
    private TextView                tvLoginMainTitle;
    private RelativeLayout          rlLoginMainTitle;

    private Button                  btnLoginNsavedReg;
    private Button                  btnLoginNsavedLogin;

    private ImageView               ivLoginSavedHead;
    private RelativeLayout          rlLoginSavedAcc;
    private ImageView               ivLoginSavedType;
    private TextView                tvLoginSavedAcc;
    private Button                  btnLoginSavedOther;
    private Button                  btnLoginSavedLogin;

    private EditText                etLoginPhone;
    private EditText                etLoginPwd;
    private Button                  btnLoginLogin;
    private Button                  btnQuickRegister;
    private Button                  btnLoginRegister;
    private TextView                tvLoginForget;

    private EditText                etRegisterPhone;
    private TextView                tvRegisterTerms;
    private Button                  btnRegisterConfirm;

    private Button                  btnPasswordConfirm;
    private EditText                etPasswordPhone;

    private EditText                etRegisterSettingNickname;
    private EditText                etRegisterSettingPwd;
    private EditText                etRegisterSettingRpwd;
    private Button                  btnRegisterSettingConfirm;

    private TextView                tvRegisterCheckPhone;
    private EditText                etRegisterCheckCode;
    private Button                  btnRegisterCheckResend;
    private Button                  btnRegisterCheckConfirm;

    private EditText                etPasswordSettingPwd;
    private EditText                etPasswordSettingRpwd;
    private Button                  btnPasswordSettingConfirm;

    /**
     * Phone number typed on the register or recovery page, or taken from the logged-in account in
     * the SMS password flow. It is shown on the check page and reused by resend, code check,
     * binding, registration and password reset. onSaveInstanceState keeps it across recreation.
     */
    private String                  phoneNumber;
    /**
     * Either the SMS code confirmed on the check page or the cached valid code from ZQApiClient.
     * RegisterTask and FindpwdTask send it later.
     */
    private String                  code;
    /**
     * Customer code typed into the scode dialog. It is sent to RegQuickTask once CheckScodeTask
     * accepts it, and RegisterTask also receives it.
     */
    private String                  scode;
    /** 客户码对话框是否由快速注册打开 */
    private boolean                 scodeQuickRegist;

    /**
     * Replaced on each successful quick registration, so its button always logs in the account
     * that was just created.
     */
    private QuickRegDialog          quickRegDialog;
    /**
     * Account shown on the saved-login page. It starts as the first saved user, changes with popup
     * picks and deletions, and is replaced by a newly quick-registered account. It is null when no
     * saved account remains.
     */
    private Account                 currentUser;
    /**
     * Saved accounts in display order; index 0 is the one preselected at start. Every reorder or
     * deletion in click() is written back through saveUsers.
     */
    private List<Account>           users = new ArrayList<Account>();
    /**
     * Built on the first tap of the saved-account row and reused for all later toggles.
     */
    private PopupWindow             popAccount;


    /**
     * TOTAL_PAGE sizes the views array. Every PAGE_ constant is used as an index into it, so each
     * must stay between 0 and TOTAL_PAGE - 1.
     */
    private static final int        TOTAL_PAGE = 9;
    private static final int        PAGE_LOGIN_NSAVED = 0;
    private static final int        PAGE_LOGIN_SAVED = 1;
    private static final int        PAGE_LOGIN = 2;
    private static final int        PAGE_REGISTER = 3;
    private static final int        PAGE_REGISTER_CHECK = 4;
    private static final int        PAGE_REGISTER_SETTING = 5;
    private static final int        PAGE_PASSWORD = 6;
    private static final int        PAGE_PASSWORD_CHECK = 7;
    private static final int        PAGE_PASSWORD_SETTING = 8;
    /**
     * Index of the visible page. Apart from onCreate, only showView writes it. Tasks read it when
     * their result arrives, so they act on the page visible at completion, not the one visible
     * when they started.
     */
    private int                     currentPage = 0;

    /**
     * One View per page. PAGE_PASSWORD_CHECK and PAGE_REGISTER_CHECK share the same View object,
     * so currentPage alone tells the two check flows apart.
     */
    private View[]                  views = new View[TOTAL_PAGE];

    /**
     * Created the first time a customer code is needed, then reused.
     */
    private ScodeCheckDialog        scodeCheckDialog;
    private BitmapManager           bmpManager;

    private AccountAdapter          adapter;

    /**
     * A single dialog shared by all tasks. Whichever task shows it first creates it.
     */
    private ProgressDialog          progressDialog;
    /**
     * Drives the resend button's countdown. It is restarted after every successful code request.
     */
    private TimeCount               timeCount;
    /**
     * Stays true until a login or registration task runs its background step. onDestroy uses it to
     * choose between reporting a cancel and reporting a failure.
     */
    private boolean                 loginCancel = true;

    public static  final String IS_FROM_REGIST_OF_PHONE = "true";
    /**
     * Intent extra key. When the extra is true, the activity opens straight into the SMS
     * password-setting flow.
     */
    public static final String IS_SET_PASSWORD_BY_SMS = "IS_SET_PASSWORD_BY_SMS";

    /**
     * Read from the intent extra and cleared when the user taps "forgot password". It picks the
     * title of the recovery pages and decides whether RegcodechkTaskRegist opens the
     * password-setting page.
     */
    private boolean  isSetPasswordBySMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run right after setContentView, because every later step dereferences the
        // widget fields it fills.
        setContentView(ResourceUtil.getLayout(ZQLoginActivity.this, "zq_login_main"));
        initView();
        // The decoded zq_head drawable is handed to BitmapManager, which setLoginData uses to load
        // each account's avatar.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), ResourceUtil.getDrawable(ZQLoginActivity.this, "zq_head")));

        mZqConfig = ZQConfig.getAppConfig(this);
        // The saved-user list may be null, so the check below guards against both null and empty.
        users = mZqConfig.getUsers();
        // Restores the page, phone and code after recreation. The check-page label is refilled
        // because it is normally set only when a code request succeeds.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            code = savedInstanceState.getString("code");
            tvRegisterCheckPhone.setText(phoneNumber);
        }
        // With saved accounts, a not-saved landing page is upgraded to the saved page, while any
        // other restored page is kept. The first saved account is preselected in every case.
        if (users != null && !users.isEmpty()) {
            if(currentPage == PAGE_LOGIN_NSAVED){
                currentPage = PAGE_LOGIN_SAVED;
            }
            currentUser = users.get(0);
            setLoginData();
        }
        Intent intent  = getIntent();
        // A missing intent or extra leaves the flag false.
        isSetPasswordBySMS=intent != null && intent.getBooleanExtra(IS_SET_PASSWORD_BY_SMS,false);
        if(isSetPasswordBySMS){
            // In the SMS password flow the phone number is the logged-in account's id, and the
            // code is whatever valid SMS code the client has cached.
            phoneNumber = ZQApiClient.getInstance().getLoginAccount().getAccId();
            code = ZQApiClient.getInstance().getValidSmsCode();
            // With a cached code, RegcodechkTask re-verifies it and opens the setting page on
            // success. Without one, the check page is shown and FindpwdCodeTask requests a new
            // SMS.
            if(!TextUtils.isEmpty(code)){
                currentPage = PAGE_PASSWORD_SETTING;
                new RegcodechkTask(ZQLoginActivity.this).execute(new String[]{phoneNumber, code});
            }else{
                currentPage = PAGE_PASSWORD_CHECK;
                tvRegisterCheckPhone.setText(phoneNumber);
                new FindpwdCodeTask(ZQLoginActivity.this).execute(new String[]{phoneNumber});
            }
        }
        // This runs before any task started above reaches onPostExecute, because those callbacks
        // are posted to the main thread and only run after onCreate returns. Results therefore
        // always land on an already displayed page.
        showView(currentPage);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onCreate.
        outState.putInt("currentPage", currentPage);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("code", code);
    }

    /**
     * Finds each widget by resource name through ResourceUtil, registers the activity as click
     * listener, and fills the views slots for every page.
     */
    private void initView(){
        llLoginMainBack = (LinearLayout) findViewById(ResourceUtil.getId(this, "zq_ll_login_main_back"));
        llLoginMainBack.setOnClickListener(this);
        tvLoginMainTitle = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_login_main_title"));
        rlLoginMainTitle = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_login_main_title"));

        views[PAGE_LOGIN_NSAVED] = findViewById(ResourceUtil.getId(this, "zq_view_login_nsave"));
        btnLoginNsavedReg = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_nsaved_register"));
        btnLoginNsavedReg.setOnClickListener(this);
        btnLoginNsavedLogin = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_nsaved_login"));
        btnLoginNsavedLogin.setOnClickListener(this);

        views[PAGE_LOGIN_SAVED] = findViewById(ResourceUtil.getId(this, "zq_view_login_save"));
        ivLoginSavedHead = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_login_saved_head"));
        rlLoginSavedAcc = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_login_saved_acc"));
        rlLoginSavedAcc.setOnClickListener(this);
        ivLoginSavedType = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_login_saved_type"));
        tvLoginSavedAcc = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_login_saved_acc"));
        btnLoginSavedOther = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_saved_other"));
        btnLoginSavedOther.setOnClickListener(this);
        btnLoginSavedLogin = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_saved_login"));
        btnLoginSavedLogin.setOnClickListener(this);

        views[PAGE_LOGIN] = findViewById(ResourceUtil.getId(this, "zq_view_login"));
        etLoginPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_login_phone"));
        etLoginPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_login_pwd"));
        btnLoginLogin = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_login"));
        btnLoginLogin.setOnClickListener(this);
        // The field is reassigned to the login page's quick-register button. The not-saved page's
        // register button keeps the listener set earlier.
        btnLoginNsavedReg = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_nsaved_register2"));
        btnLoginNsavedReg.setOnClickListener(this);
        btnLoginRegister = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_login_register"));
        btnLoginRegister.setOnClickListener(this);
        tvLoginForget = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_login_forget"));
        tvLoginForget.setOnClickListener(this);

        views[PAGE_REGISTER] = findViewById(ResourceUtil.getId(this, "zq_view_register"));
        etRegisterPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_phone"));
        tvRegisterTerms = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_terms"));
        tvRegisterTerms.setOnClickListener(this);
        btnRegisterConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_confirm"));
        btnRegisterConfirm.setOnClickListener(this);

        views[PAGE_REGISTER_CHECK] = findViewById(ResourceUtil.getId(this, "zq_view_register_check"));
        tvRegisterCheckPhone = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_check_phone"));
        etRegisterCheckCode = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_check_code"));
        btnRegisterCheckResend = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_resend"));
        btnRegisterCheckResend.setOnClickListener(this);
        btnRegisterCheckConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_confirm"));
        btnRegisterCheckConfirm.setOnClickListener(this);
        // The shared check view serves both the registration and the recovery SMS steps.
        views[PAGE_PASSWORD_CHECK] = views[PAGE_REGISTER_CHECK];

        views[PAGE_REGISTER_SETTING] = findViewById(ResourceUtil.getId(this, "zq_view_register_setting"));

        views[PAGE_PASSWORD] = findViewById(ResourceUtil.getId(this, "zq_view_password"));
        etPasswordPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_password_phone"));
        btnPasswordConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_password_confirm"));
        btnPasswordConfirm.setOnClickListener(this);

        views[PAGE_PASSWORD_SETTING] = findViewById(ResourceUtil.getId(this, "zq_view_password_setting"));
        etPasswordSettingPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_password_setting_pwd"));
        etPasswordSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_password_setting_rpwd"));
        btnPasswordSettingConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_password_setting_confirm"));
        btnPasswordSettingConfirm.setOnClickListener(this);

        // Counts down 60 000 ms in 1000 ms steps and is tied to the resend button.
        timeCount = new TimeCount(60 * 1000, 1000, btnRegisterCheckResend, this);

        // The original hint is captured once so it can be put back when the phone text changes
        // again.
        final String pwdHint = etLoginPwd.getHint().toString();
        etLoginPhone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // When the phone field holds exactly one fixed literal, the password hint switches to
            // another fixed text. Any other text restores the original hint.
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if("dravinex".equals(text)){
                    etLoginPwd.setHint("917");
                }else{
                    etLoginPwd.setHint(pwdHint);
                }
            }
        });
    }


    /**
     * Fills the saved-login page from currentUser. With no current user, only the avatar is reset
     * to the default drawable; the account text and type icon keep their previous values.
     */
    private void setLoginData(){
        if (currentUser == null) {
            ivLoginSavedHead.setImageResource(ResourceUtil.getDrawable(ZQLoginActivity.this, "zq_head"));
            return;
        }
        tvLoginSavedAcc.setText(currentUser.getAccId());
        // Item type "2" gets the phone icon, and any other type gets the user icon.
        if ("2".equals(currentUser.getItype())) {
            ivLoginSavedType.setImageResource(ResourceUtil.getDrawable(ZQLoginActivity.this, "zq_ic_phone"));
        } else {
            ivLoginSavedType.setImageResource(ResourceUtil.getDrawable(ZQLoginActivity.this, "zq_ic_user"));
        }
        bmpManager.loadBitmap(currentUser.getImg(), ivLoginSavedHead);
    }

    /**
     * Hides every visible page and then shows the chosen one. Because the check slot is shared,
     * either check page shows the same view. The title bar is shown by default and hidden only on
     * the two landing pages.
     */
    private void showView(int i){
        currentPage = i;
        for(View v1 : views){
            if(v1.getVisibility() == View.VISIBLE){
                v1.setVisibility(View.GONE);
            }
        }
        if(views[currentPage].getVisibility() == View.GONE){
            views[currentPage].setVisibility(View.VISIBLE);
        }

        rlLoginMainTitle.setVisibility(View.VISIBLE);
        switch (i) {
        // This case falls through into the not-saved case so the title bar is hidden too. It first
        // re-enables the two buttons that the account popup disables.
        case PAGE_LOGIN_SAVED:                                          // 登录界面
            btnLoginSavedOther.setClickable(true);
            btnLoginSavedLogin.setClickable(true);
        case PAGE_LOGIN_NSAVED:
            rlLoginMainTitle.setVisibility(View.GONE);
            break;
        case PAGE_LOGIN:                                                // 登录界面
            tvLoginMainTitle.setText(ResourceUtil.getString(ZQLoginActivity.this, "title_login"));
            break;

        case PAGE_REGISTER_CHECK:                                       // 注册短信验证界面
        case PAGE_REGISTER:                                             // 注册界面
            tvLoginMainTitle.setText(ResourceUtil.getString(ZQLoginActivity.this, "title_register"));
            break;
        case PAGE_REGISTER_SETTING:                                     // 注册设置密码界面
            tvLoginMainTitle.setText(ResourceUtil.getString(ZQLoginActivity.this, "title_register_setting"));
            break;
        // Prefills the phone field when the logged-in account has item type "2", then falls
        // through to the check page's title. That title is "title_setting_pwd" in the SMS flow and
        // "login_by_sms" otherwise.
        case PAGE_PASSWORD:                                             // 找回密码界面
            Account account = ZQApiClient.getInstance().getLoginAccount();
            if(account!=null && "2".equals(account.getItype()))
            etPasswordPhone.setText(account.getAccId());
        case PAGE_PASSWORD_CHECK:
            tvLoginMainTitle.setText(ResourceUtil.getString(ZQLoginActivity.this, isSetPasswordBySMS?"title_setting_pwd":"login_by_sms"));
            break;
        case PAGE_PASSWORD_SETTING:                                     // 找回密码设置密码界面
            tvLoginMainTitle.setText(ResourceUtil.getString(ZQLoginActivity.this, "title_setting_pwd"));
            break;
        }
    }

    /**
     * Every click is gated on the storage permission. If it is missing, the permission is
     * requested with code 301 and the click is dropped, so the user must tap again after granting
     * it.
     */
    @Override
    public void onClick(final View v) {
        PermissionUtil.checkPermission(this, PermissionUtil.WRITE_EXTERNAL_STORAGE, new PermissionUtil.CallBack() {
            @Override
            public void success() {
                click(v);
            }

            @Override
            public void fail() {
                PermissionUtil.requestPermissions(ZQLoginActivity.this,PermissionUtil.WRITE_EXTERNAL_STORAGE,301);
            }
        });
    }

    /**
     * Compares the clicked view's id with ids resolved by name on each call. Branches are tested
     * in order, and the first match wins.
     */
    private void click(View v){
        if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_nsaved_login")){
            // 前往登录界面
            showView(PAGE_LOGIN);
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_nsaved_register2")){
            // The quick flag makes NeedScodeTask go straight to quick registration whether or not
            // a customer code is needed.
            new NeedScodeTask(ZQLoginActivity.this).setIsQuickRegist(true).execute();
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_nsaved_register")){
            // Without the flag, NeedScodeTask decides by currentPage. From this not-saved page
            // that also leads to quick registration.
            new NeedScodeTask(ZQLoginActivity.this).execute();
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_saved_other" )){
            // 前往登录界面
            showView(PAGE_LOGIN);
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_saved_login" )){
            // Accounts of item type "1" need an SD card before login. All others log in with the
            // stored id and password.
            if (currentUser.getItype().equals("1") && !ZQConfig.getAppConfig(this).hasSDCard()) {
                ToastUtil.toastStr(ZQLoginActivity.this, getResources().getString(
                        ResourceUtil.getString(ZQLoginActivity.this, "r_check_sd_card")));
            } else {
                new LoginTask(ZQLoginActivity.this).execute(new String[]{currentUser.getAccId(),currentUser.getPwd(),currentUser.getItype()});
            }
        } else if(v.getId() == ResourceUtil.getId(this, "zq_rl_login_saved_acc" )){
            // The adapter wraps the same users list that click() edits, so deletions show up after
            // notifyDataSetChanged. The popup's width is the account row's width at the moment it
            // is built.
            if(popAccount == null){
                View view = LayoutInflater.from(this).inflate(
                        ResourceUtil.getLayout(ZQLoginActivity.this, "zq_account_pop"), null);
                ListView lvAccount = (ListView) view.findViewById(ResourceUtil.getId(ZQLoginActivity.this, "zq_lv_account_pop"));
                adapter = new AccountAdapter(ZQLoginActivity.this, users, ZQLoginActivity.this);
                lvAccount.setAdapter(adapter);
                popAccount = new PopupWindow(view,rlLoginSavedAcc.getWidth(),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Toggles the popup. While it is showing, the saved page's two buttons are disabled so
            // taps behind it do nothing.
            if(popAccount.isShowing()){
                popAccount.dismiss();
                btnLoginSavedOther.setClickable(true);
                btnLoginSavedLogin.setClickable(true);
            }else{
                popAccount.showAsDropDown(rlLoginSavedAcc);
                btnLoginSavedOther.setClickable(false);
                btnLoginSavedLogin.setClickable(false);
            }
        } else if(v.getId() == ResourceUtil.getId(this, "zq_ll_account_item" )){
            popAccount.dismiss();
            // The row's tag holds its index in users. For example, with [A, B, C], tapping index 2
            // selects C, and remove plus add(0) gives [C, A, B], which is then saved.
            int index = (Integer) v.getTag();
            currentUser = users.get(index);
            setLoginData();
            users.remove(index);
            users.add(0, currentUser);
            mZqConfig.saveUsers(users);
            btnLoginSavedOther.setClickable(true);
            btnLoginSavedLogin.setClickable(true);
        } else if(v.getId() == ResourceUtil.getId(this, "zq_rl_account_item_del" )){
            // Example: deleting index 0 from [A, B] leaves [B], and B becomes current. Deleting
            // the last account dismisses the popup and returns to the not-saved page; setLoginData
            // then only resets the avatar.
            int index = (Integer) v.getTag();
            users.remove(index);
            if(users.isEmpty()){
                popAccount.dismiss();
                currentUser = null;
                showView(PAGE_LOGIN_NSAVED);
                btnLoginSavedOther.setClickable(true);
                btnLoginSavedLogin.setClickable(true);
            }else{
                currentUser = users.get(0);
                adapter.notifyDataSetChanged();
            }
            setLoginData();
            mZqConfig.saveUsers(users);
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_scode_check_confirm" ) ){
            // Acts only while the dialog is showing. It reads and trims the typed code into scode
            // before verifying it in the background.
            if (scodeCheckDialog != null && scodeCheckDialog.isShowing()) {
                TextView tvCode = (TextView) scodeCheckDialog.findViewById(ResourceUtil.getId(this, "zq_et_scode_check_code"));
                scode = tvCode.getText().toString().trim();
                scodeCheckDialog.dismiss();
                new CheckScodeTask(ZQLoginActivity.this).execute(new String[]{scode});
            }
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_login" ) ){
            String phone = etLoginPhone.getText().toString().trim();
            String pwd = etLoginPwd.getText().toString().trim();
            // Only one leading zero is dropped, so "0912" becomes "912" and "00912" becomes
            // "0912".
            if(phone.startsWith("0")){
                phone = phone.substring(1);
            }
            if (!checkAcc(phone)) {
                return;
            }
            if (!checkPwd(pwd)) {
                return;
            }
            // The SD-card requirement is judged from the preselected saved account, not from the
            // typed phone. With no current user, no check is made.
            boolean needSdCard=currentUser!=null && currentUser.getItype().equals("1");
            boolean hasSDCard=ZQConfig.getAppConfig(this).hasSDCard();
            if(needSdCard && !hasSDCard){
                ToastUtil.toastStr(ZQLoginActivity.this, getResources().getString(
                        ResourceUtil.getString(ZQLoginActivity.this, "r_check_sd_card")));
                return;
            }
            // Unlike the other login tasks, this one leaves loginCancel unchanged.
            new LoginWithPwTask(ZQLoginActivity.this).execute(new String[]{phone, pwd});
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_login_register" )){
            new NeedScodeTask(ZQLoginActivity.this).execute();
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_register_confirm" )){
            phoneNumber = etRegisterPhone.getText().toString();
            if (!checkPhone(phoneNumber)) {
                return;
            }
            // On success RegCodeTask moves to the check page and starts the resend countdown.
            new RegCodeTask(ZQLoginActivity.this).execute(new String[]{phoneNumber});
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_register_check_resend" )){
            // Since both check flows share one view, currentPage decides which kind of code is
            // re-sent.
            if (currentPage == PAGE_REGISTER_CHECK) { // 注册
                new RegCodeTask(ZQLoginActivity.this).execute(new String[]{phoneNumber});
            } else {   // 找回密码
                new FindpwdCodeTask(ZQLoginActivity.this).execute(new String[]{phoneNumber});
            }
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_register_check_confirm" )){
            // The code is kept in the field because later tasks in both flows read it.
            code = etRegisterCheckCode.getText().toString().trim();
            if (!checkCode(code)) {
                return;
            }

            // The recovery check verifies the code directly. The registration check starts a
            // chain: QuickTaskOfPhone creates an account, LoginByPhoneRegistTask logs it in,
            // RegcodechkTaskRegist verifies the code, and BindTask binds the phone.
            if (currentPage==PAGE_PASSWORD_CHECK) {
                new RegcodechkTask(ZQLoginActivity.this).execute(new String[]{phoneNumber, code});
            }else if(currentPage == PAGE_REGISTER_CHECK){
                new QuickTaskOfPhone(ZQLoginActivity.this).execute(new String[]{phoneNumber,code});
            }

        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_register_setting_confirm" )){
            String nickname = etRegisterSettingNickname.getText().toString().trim();
            String pwd = etRegisterSettingPwd.getText().toString().trim();
            String rpwd = etRegisterSettingRpwd.getText().toString().trim();
            if(! checkNickName(nickname)){
                return;
            }
            if (!checkPwd(pwd, rpwd)) {
                return;
            }
            // The arguments go in the order phone, password, nickname, customer code, SMS code,
            // matching the indices RegisterTask passes to register().
            new RegisterTask(ZQLoginActivity.this).execute(new String[]{phoneNumber, pwd, nickname, scode, code});
        } else if(v.getId() == ResourceUtil.getId(this, "zq_tv_login_forget" )){
            // Opens the recovery page and clears the SMS-flow flag, so the tasks that follow treat
            // this as ordinary recovery.
            showView(PAGE_PASSWORD);
            isSetPasswordBySMS=false;
        }else if(v.getId() == ResourceUtil.getId(this, "zq_tv_login_temporary" )){
            // 临时登录入口不做处理
        }else if(v.getId() == ResourceUtil.getId(this, "zq_btn_password_confirm" )){
            // On success FindpwdCodeTask moves to the check page and starts the countdown.
            phoneNumber = etPasswordPhone.getText().toString().trim();
            if (!checkPhone(phoneNumber)) {
                return;
            }
            new FindpwdCodeTask(ZQLoginActivity.this).execute(new String[]{phoneNumber});
        } else if(v.getId() == ResourceUtil.getId(this, "zq_btn_password_setting_confirm" )){
            String pwd = etPasswordSettingPwd.getText().toString().trim();
            String rpwd = etPasswordSettingRpwd.getText().toString().trim();
            if (!checkPwd(pwd, rpwd)) {
                return;
            }
            // Sends the phone and new password together with the code confirmed on the check step.
            new FindpwdTask(ZQLoginActivity.this).execute(new String[]{phoneNumber, pwd, code});
        } else if (v.getId() == ResourceUtil.getId(this, "zq_ll_login_main_back")){
            // The title-bar back row behaves exactly like the hardware back key.
            back();
        }else if (v.getId() == ResourceUtil.getId(this, "zq_tv_register_terms")){
            startActivity(new Intent(this,ZQRegisterTermsActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only request code 301, used in onClick, is handled here, and only with a toast; the
        // blocked click is not replayed. Other codes go to the superclass.
        if (301 != requestCode)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        else
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ToastUtil.toastStr(this, "权限获取成功");
        } else {
            ToastUtil.toastStr(this, "权限获取失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default finish, so back() can step between pages
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Maps each page to the previous one in its flow, such as register-setting to register-check
     * or password-setting to password-check. On either landing page it finishes the activity.
     */
    private void back(){
        switch (currentPage) {
        case PAGE_LOGIN_NSAVED:
        case PAGE_LOGIN_SAVED:
            finish();
            break;
        case PAGE_LOGIN:
            // Returns to whichever landing page matches whether a current account still exists.
            if (currentUser != null) {
                showView(PAGE_LOGIN_SAVED);
            }else{
                showView(PAGE_LOGIN_NSAVED);
            }
            break;
        case PAGE_REGISTER:
        case PAGE_PASSWORD:
            showView(PAGE_LOGIN);
            break;
        case PAGE_REGISTER_CHECK:
            showView(PAGE_REGISTER);
            break;
        case PAGE_REGISTER_SETTING:
            showView(PAGE_REGISTER_CHECK);
            break;
        case PAGE_PASSWORD_CHECK:
            showView(PAGE_PASSWORD);
            break;
        case PAGE_PASSWORD_SETTING:
            showView(PAGE_PASSWORD_CHECK);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A PopupWindow still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (popAccount != null && popAccount.isShowing()) {
            popAccount.dismiss();
        }

        // Only reports when no login succeeded. A screen closed before any login task started
        // counts as a cancel, and otherwise as a failure.
        if (!ZQApiClient.getInstance().isLogin()) {
            if (loginCancel) {  // 用户主动取消
                ZQGameSDK.getInstance().getLoginResponser().onResponse(ResultCode.LOGIN_CANCEL, "", null);
            } else {
                ZQGameSDK.getInstance().getLoginResponser().onResponse(ResultCode.LOGIN_FAIL, "", null);
            }
        }
    }

    /**
     * 登录
     */
    private class LoginTask extends AsyncTask<String, Void, Account> {

        private Context context;

        public LoginTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Lazily creates the shared dialog the first time a task needs it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Account doInBackground(String... arg0) {
            // Marks that a login was attempted, so closing the screen afterward reports a failure
            // instead of a cancel.
            loginCancel = false;
            return ZQApiClient.getInstance().login(arg0[0], arg0[1]);
        }

        @Override
        protected void onPostExecute(Account result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Status 0 reports success and closes the screen. R_HAS_BIND shows a message formatted
            // with the returned account id, and any other status is passed to ToastUtil.toast.
            if (result.getStatus() == 0) {
                showLoginSuccess(result);
                ZQLoginActivity.this.finish();
            }else if(result.getStatus() == ServerConstants.StateCode.R_HAS_BIND){
                ToastUtil.toastStr(context, context.getString(ResourceUtil.getString(context, "toast_temporary_hasbind" ),result.getAccId()));
            }
            else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 快速注册
     */
    private class RegQuickTask extends AsyncTask<String, Void, Account> {

        private Context context;


        public RegQuickTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Account doInBackground(String... arg0) {
            loginCancel = false;
            // The argument is the accepted customer code, or "" when none was required.
            return ZQApiClient.getInstance().regQuick(arg0[0]);
        }

        @Override
        protected void onPostExecute(final Account result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result means no response, shown as the not-connected message.
            if (result == null) {
                ToastUtil.toastFromResId(context, ResourceUtil.getString(context,"r_not_connect"));
            }else if (result.getStatus() == 0) {
                try {
                    // The new account becomes current so the saved page and later steps use it.
                    currentUser=result;
                    // Builds an off-screen view showing the new id and password and renders it
                    // into a bitmap.
                    View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_quick_reg_save"), null);
                    EditText etID = (EditText) view.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_id"));
                    EditText etPwd = (EditText) view.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_pwd"));
                    TextView tvToast = (TextView) view.findViewById(ResourceUtil.getId(context, "zq_tv_quickreg_show"));
                    etID.setText(result.getAccId());
                    etPwd.setText(result.getPwd());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(llp);

                    view.buildDrawingCache();
                    // Measures with an AT_MOST width of (1 << 29) - 1 = 536 870 911 px and an
                    // unspecified height, so the view takes its natural size. layout then places
                    // it at that size so the drawing cache has real dimensions.
                    view.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                            View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    view.setDrawingCacheEnabled(true);

                    Bitmap bitmap = view.getDrawingCache();

                    // Saves the image under the account's path and asks the media scanner to index
                    // the file. Any exception only changes the toast, and registration continues.
                    ImageUtils.saveImageToSD(ImageUtils.getAccountPath(result.getAccId()), bitmap, 70);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                            + ImageUtils.getAccountPath(result.getAccId()))));
                    ToastUtil.toastFromResId(context,ResourceUtil.getString(context, "toast_temporary_saved"));
                } catch (Exception e) {
                    ToastUtil.toastFromResId(context,ResourceUtil.getString(context,"toast_temporary_nsaved"));
                }
                // Hashing happens after the image was captured, so the picture shows the plain
                // password while the login below receives the MD5 digest.
                result.setPwd(MD5.md5(result.getPwd()));
                showView(PAGE_LOGIN_SAVED);
                // 每次注册新建对话框，登录的是这次注册的账号
                quickRegDialog = new QuickRegDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        quickRegDialog.dismiss();
                        // The button closes the dialog and logs in with the id and hashed password
                        // of this registration's result.
                        new LoginTask(context).execute(new String[]{result.getAccId(), result.getPwd()});
                    }
                });
                quickRegDialog.show();
            } else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 注册(快速注册转正式注册)
     */
    private class QuickTaskOfPhone extends AsyncTask< String, Void, Account > {

        private Context context;
        /**
         * Phone and code are stored during the background step and handed to the next task in the
         * chain.
         */
        private String phone;
        private String smsCode;

        public QuickTaskOfPhone(Context context) {
            this.context = context;
        }


        @Override
        protected Account doInBackground(String... arg0) {
            loginCancel = false;
            phone=arg0[0];
            smsCode=arg0[1];
            // Creates a quick account with an empty customer code; the phone is bound to it later.
            return ZQApiClient.getInstance().regQuick("");
        }

        @Override
        protected void onPostExecute(final Account result) {
            super.onPostExecute(result);
            if(result == null){
                ToastUtil.toastFromResId(context, ResourceUtil.getString(context,"r_not_connect"));
                return;
            }
            if (result.getStatus() == 0) {
                Log.i(TAG,"currentPage="+currentPage);
                currentUser=result;
                // The password is replaced by its MD5 digest before logging in, and currentUser
                // keeps that digest for BindTask.
                result.setPwd(MD5.md5(result.getPwd()));
                new LoginByPhoneRegistTask(context,phone,smsCode).execute(new String[]{currentUser.getAccId(), currentUser.getPwd()});

            } else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 手机注册 登录
     */
    private class LoginByPhoneRegistTask extends AsyncTask<String, Void, Account> {
        private String phone;
        private String smsCode;
        private Context context;
        /**
         * Carries the phone and SMS code through the login so the code can be verified afterward.
         */
        public LoginByPhoneRegistTask(Context context,String phone,String smsCode){
            this.context=context;
            this.phone=phone;
            this.smsCode=smsCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Account doInBackground(String... arg0) {
            loginCancel = false;
            return ZQApiClient.getInstance().login(arg0[0], arg0[1]);
        }

        @Override
        protected void onPostExecute(Account result) {
            super.onPostExecute(result);
            // Only after a successful login is the SMS code checked. A failure stops the chain
            // with a toast.
            if (result.getStatus() == 0) {
                RegcodechkTaskRegist regcodechkTaskRegist = new RegcodechkTaskRegist(context);
                regcodechkTaskRegist.execute(new String[]{phone, smsCode});
            } else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 登录
     *
     */
    private class LoginWithPwTask extends AsyncTask<String, Void, Account> {

        private Context context;

        public LoginWithPwTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Account doInBackground(String... arg0) {
            // Passes the typed phone and password unchanged.
            return ZQApiClient.getInstance().login(arg0[0], arg0[1]);
        }

        @Override
        protected void onPostExecute(Account result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result.getStatus() == 0) {
                // On success the logged-in account is marked as having a password and added to the
                // saved users before success is reported.
                ZQApiClient.getInstance().getLoginAccount().setIsSetPwd(true);
                ZQConfig.getAppConfig(context).addUser(ZQApiClient.getInstance().getLoginAccount());
                showLoginSuccess(result);
                ZQLoginActivity.this.finish();
            } else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 注册
     */
    private class RegisterTask extends AsyncTask<String, Void, Account> {

        private Context context;

        public RegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Account doInBackground(String... arg0) {
            loginCancel = false;
            // Arguments arrive as phone, password, nickname, customer code, SMS code.
            return ZQApiClient.getInstance().register(arg0[0], arg0[1], arg0[2], arg0[3], arg0[4]);
        }

        @Override
        protected void onPostExecute(Account result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.getStatus() == 0) {
                showLoginSuccess(result);
                ZQLoginActivity.this.finish();
            } else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 找回密码
     */
    private class FindpwdTask extends AsyncTask<String, Void, Account> {

        private Context context;

        public FindpwdTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Account doInBackground(String... arg0) {
            // Arguments arrive as phone, new password, SMS code.
            return ZQApiClient.getInstance().findpwd(arg0[0], arg0[1], arg0[2]);
        }

        @Override
        protected void onPostExecute(Account result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.getStatus() == 0) {
                showLoginSuccess(result);
                // The logged-in account is stored as a saved user only when the reset finished on
                // the password-setting page.
                if(currentPage == PAGE_PASSWORD_SETTING){
                    ZQApiClient.getInstance().getLoginAccount().setIsSetPwd(true);
                    ZQConfig.getAppConfig(context).addUser(ZQApiClient.getInstance().getLoginAccount());
                }
                ZQLoginActivity.this.finish();
            } else {
                ToastUtil.toast(context, result.getStatus());
            }
        }
    }

    /**
     * 注册 获取短信验证码
     */
    private class RegCodeTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public RegCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            return ZQApiClient.getInstance().regCode(arg0[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // From the register page, success opens the check page, fills its phone label and
            // starts the countdown. From the check page, which means a resend, only the countdown
            // restarts. On any other page nothing changes.
            if (result == 0) {
                switch (currentPage){
                case PAGE_REGISTER:
                    showView(PAGE_REGISTER_CHECK);
                    tvRegisterCheckPhone.setText(phoneNumber);
                    timeCount.start();
                    break;
                case PAGE_REGISTER_CHECK:
                    timeCount.start();
                    break;
                }
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * 注册 短信验证
     */
    private class RegcodechkTaskRegist extends AsyncTask<String, Void, Integer> {

        private Context context;
        private String smsCode;

        public RegcodechkTaskRegist(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Keeps the code so it can be cached after a successful check.
            smsCode=arg0[1];
            return ZQApiClient.getInstance().regcodechk(arg0[0], arg0[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // On the registration check page the phone is bound and the verified code cached, so a
            // later SMS password flow can reuse it without a new SMS. The shared dialog stays up,
            // and BindTask's onPostExecute dismisses it. In the SMS password flow the setting page
            // opens instead.
            if (result == 0) {
                if(currentPage == PAGE_REGISTER_CHECK){
                    BindTask bindTask = new BindTask(context);
                    // Bind arguments are the client's uid, the phone, the current account's hashed
                    // password and the client's nickname.
                    bindTask.execute(new String[]{ZQApiClient.getInstance().getUid(), phoneNumber, currentUser.getPwd(),
                            ZQApiClient.getInstance().getNickName(), "2"});
                    ZQApiClient.getInstance().setValidSmsCode(smsCode);
                }else if(isSetPasswordBySMS){
                    showView(PAGE_PASSWORD_SETTING);
                }

            } else {
                // Failure dismisses the dialog and shows the status.
                progressDialog.dismiss();
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * 找回密码 短信验证
     */
    private class RegcodechkTask extends AsyncTask<String, Void, Integer> {

        private Context context;
        private String smsCode;

        public RegcodechkTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            smsCode=arg0[1];
            return ZQApiClient.getInstance().regcodechk(arg0[0], arg0[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A valid code opens the password-setting page.
            if (result == 0) {
                showView(PAGE_PASSWORD_SETTING);
            } else {
                // Clearing the cached code means the next SMS password flow in onCreate requests a
                // fresh SMS instead of re-checking a rejected code.
                ZQApiClient.getInstance().clearValidSmsCode();
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * 注册 绑定
     */
    private class BindTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public BindTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            return ZQApiClient.getInstance().bindUser(arg0[0], arg0[1], arg0[2], arg0[3]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Binding completes phone registration, so success reports the client's logged-in
            // account and closes the screen.
            if (result == 0) {
                showLoginSuccess(ZQApiClient.getInstance().getLoginAccount());
                ZQLoginActivity.this.finish();
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * 找回密码 获取短信验证码
     */
    private class FindpwdCodeTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public FindpwdCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            return ZQApiClient.getInstance().findpwdCode(arg0[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == 0) {
                // From the recovery page, success opens the shared check page with the phone label
                // and starts the countdown. From the check page, which means a resend or the SMS
                // flow in onCreate, only the countdown restarts.
                switch (currentPage) {
                case PAGE_PASSWORD:
                    showView(PAGE_PASSWORD_CHECK);
                    tvRegisterCheckPhone.setText(phoneNumber);
                    timeCount.start();
                    break;
                case PAGE_PASSWORD_CHECK:
                    timeCount.start();
                    break;
                }
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * 检测scode
     */
    private class NeedScodeTask extends AsyncTask<Void, Void, Integer> {

        private Context context;
        private boolean isQuickRegist;

        public NeedScodeTask(Context context) {
            this.context = context;
        }
        /**
         * Returns this so the flag can be set and execute called in one chain.
         */
        public NeedScodeTask setIsQuickRegist(boolean isQuickRegist){
            this.isQuickRegist=isQuickRegist;
            return  this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // The server says whether a customer code is required, or returns an error status.
            return ZQApiClient.getInstance().needScode(context);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (result) {
            // With no code needed, a quick-register request or a start from the not-saved page
            // registers immediately; otherwise the phone registration page opens.
            case ServerConstants.StateCode.R_EXPERIENCE_UNEED:
                if(isQuickRegist){
                    new RegQuickTask(context).execute(new String[]{""});
                }else{
                    if (currentPage == PAGE_LOGIN_NSAVED) {
                        new RegQuickTask(context).execute(new String[]{""});
                    } else {
                        showView(PAGE_REGISTER);
                    }
                }
                break;
            case ServerConstants.StateCode.R_EXPERIENCE_NEED:
                // The flag is copied to the activity because the dialog's confirm leads to a
                // separate CheckScodeTask that cannot see this task's field.
                scodeQuickRegist = isQuickRegist;
                if (scodeCheckDialog == null) {
                    scodeCheckDialog = new ScodeCheckDialog(context, ZQLoginActivity.this);
                }
                scodeCheckDialog.show();
                break;
            // Any other status is shown as an error.
            default:
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * 检测scode
     */
    private class CheckScodeTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public CheckScodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            return ZQApiClient.getInstance().checkScode(arg0[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // After the code is accepted, the choice is the same as in NeedScodeTask: quick
            // register when flagged or on the not-saved page, otherwise open phone registration.
            // The accepted scode is passed along.
            if (result == 0) {
                if (scodeQuickRegist || currentPage == PAGE_LOGIN_NSAVED) {
                    new RegQuickTask(context).execute(new String[]{scode});
                } else {
                    showView(PAGE_REGISTER);
                }
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }
}
