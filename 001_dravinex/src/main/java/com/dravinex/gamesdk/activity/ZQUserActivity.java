/*
 * Runs the user-centre dialog as a single layout whose page views are swapped in place: bound and
 * unbound home pages, settings, password and nickname change, avatar upload, phone binding by SMS
 * code, and real-name ID entry. Clicks go through onClick, which either switches pages with
 * showView or validates input and starts one AsyncTask. Each task calls ZQApiClient off the UI
 * thread and, in onPostExecute, shows a toast, moves to another page or finishes the activity. The
 * tasks and handlers share currentPage, phoneNumber, mIntentPage and one progress dialog. initView
 * must fill the page slots before the first showView, and back() walks pages in reverse.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.TextMatch;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ChoosePhotoDialog;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.gamesdk.view.TimeCount;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 该Activity主要是用户主页面相关操作
 */
public class ZQUserActivity extends ZQDialogActivity implements View.OnClickListener {

    /**
     * Page constants double as indexes into views; showView and back() switch on them.
     * PAGE_BIND_CHECK and PAGE_SETTING_IDCARD are public so they can be passed as the "page"
     * intent extra that onCreate reads.
     */
    private static final int PAGE_USER_BIND = 0;
    private static final int PAGE_USER_NBIND = 1;
    private static final int PAGE_SETTING = 2;
    private static final int PAGE_SETTING_PWD = 3;
    private static final int PAGE_SETTING_NICK = 4;
    public static final int PAGE_SETTING_IDCARD = 8;
    //绑定相关
    private static final int PAGE_BIND = 5;
    public static final int PAGE_BIND_CHECK = 6;
    private static final int PAGE_BIND_SETTING = 7;
    /**
     * Sizes views. The highest index is PAGE_SETTING_IDCARD at 8, so 9 slots, and initView fills
     * every index from 0 to 8. showView calls setVisibility on every slot, so a new page needs
     * TOTAL_PAGE raised and its slot filled in initView, or that loop meets a null.
     */
    private static final int TOTAL_PAGE = 9;
    /**
     * Side length in pixels asked of the cropper and of the thumbnail decode before upload. The
     * crop aspect is 1:1, so the uploaded head is square.
     */
    private static final int IMAGE_WIDTH = 184;

    private View[] views = new View[TOTAL_PAGE];
    /**
     * Page now on screen. Only onCreate and showView write it; back() and RegCodeTask read it to
     * choose the next step.
     */
    private int currentPage;
    /**
     * Page asked for by the "page" extra. Otherwise it stays 0, which matches neither
     * PAGE_BIND_CHECK nor PAGE_SETTING_IDCARD. So only those two values put back() and the tasks
     * into direct-entry behaviour.
     */
    private int mIntentPage;

    private LinearLayout llUserMainClose;
    private LinearLayout llUserMainBack;
    private TextView tvUserMainTitle;

    private ImageView ivUserBindHead;
    private TextView tvUserBindNick;
    private Button btnUserBindSetting;

    private TextView tvUserNbindNick;
    private Button btnUserNbindBind;

    private RelativeLayout rlSettingHead;
    private RelativeLayout rlSettingNick;
    private RelativeLayout rlSettingIdcard;
    private RelativeLayout rlSettingPwd;
    private ImageView ivSettingHead;
    private TextView tvSettingNick;

    private TextView tvIdcardStatus;

    private EditText etSettingPwdOldpwd;
    private EditText etSettingPwdNewpwd;
    private EditText etSettingPwdRnewpwd;
    private Button btnSettingPwdConfirm;

    private EditText etSettingNickNick;
    private Button btnSettingNickConfirm;

    private EditText etSettingRealName;
    private EditText etSettingIdcard;
    private Button btnIdcardConfirm;

    //绑定相关
    private EditText etBindPhone;
    private TextView tvRegisterTerms;
    private Button btnBindConfirm;

    private TextView tvBindCheckPhone;
    private EditText etBindCheckCode;
    private Button btnBindCheckConfirm;
    private Button btnBindCheckResend;

    private EditText etBindSettingNick;
    private EditText etBindSettingPwd;
    private EditText etBindSettingRpwd;
    private Button btnBindSettingConfirm;

    /**
     * Number the SMS code is sent to and checked against. It comes from the bind page input, or
     * from the account id in the ID-card change flow. The check page shows it, and BindTask
     * receives it through RegcodechkTask.
     */
    private String phoneNumber;

    /**
     * One countdown tied to the resend button. It is started after a successful send by
     * RegCodeTask or ModifyIdCardSmsTask.
     */
    private TimeCount timeCount;
    /**
     * One dialog shared by every task. The first onPreExecute creates it and later tasks reuse it.
     * Each onPostExecute dismisses it only if it is still showing, so when two tasks overlap, the
     * first to finish hides it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Loads avatar URLs into image views. It is built in onCreate with the bundled zq_head
     * drawable decoded to a bitmap.
     */
    private BitmapManager bmpManager;
    private Uri origUri;
    private Uri cropUri;
    private String portraitPath;
    private File portraitFile;
    /**
     * Thumbnail made by UploadHeadTask on its worker thread. It is kept in a field so
     * onPostExecute can place the same bitmap in both head views after a successful upload.
     */
    private Bitmap portraitBitmap;
    private ChoosePhotoDialog choosePhotoDialog;

    /**
     * The start page is chosen in a fixed order. Saved state wins. Next, an account whose user
     * type is "1" gets the unbound home page, even when a "page" extra is present. Only after that
     * is a non-negative "page" extra used. With none of these, currentPage keeps its default 0,
     * the bound home page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bmpManager is created before the layout, so every later showView can load heads through
        // it.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(),
                ResourceUtil.getDrawable(this, "zq_head")));
        setContentView(ResourceUtil.getLayout(this, "zq_user_main"));
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            mIntentPage = savedInstanceState.getInt("intentPage");
        } else if ("1".equals(ZQApiClient.getInstance().getUserType())) {
            currentPage = PAGE_USER_NBIND;
        } else if (getIntent() != null && getIntent().getIntExtra("page", -1) >= 0) {
            // mIntentPage is set here and saved, so the change flow survives recreation.
            mIntentPage = getIntent().getIntExtra("page", -1);
            currentPage = mIntentPage;
        }
        // initView must come first: showView reads the views slots and the widgets that initView
        // looks up.
        initView();
        showView(currentPage);
        // Opening with page PAGE_BIND_CHECK starts the ID-card change flow. The code goes to the
        // phone taken from the account id, not to one the user types. If that id fails checkPhone,
        // the activity shows a message and finishes. After recreation no code is resent.
        if (savedInstanceState == null && isModifyIdCard()) {
            //改身份证时，先发送验证码
            phoneNumber = ZQApiClient.getInstance().getLoginAccount().getAccId();
            if (checkPhone(phoneNumber)) {
                new ModifyIdCardSmsTask(this).execute(phoneNumber);
            } else {
                Toast.makeText(ZQUserActivity.this, "从账号信息中获取手机号出错!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * True only when the activity was opened with page 6. This one test switches resend, code
     * check, back navigation and the real-name endpoint onto the ID-card change path.
     */
    private boolean isModifyIdCard() {
        return mIntentPage == PAGE_BIND_CHECK;
    }

    /**
     * Dismisses the dialogs this activity owns, so their windows are not left attached to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (choosePhotoDialog != null) {
            choosePhotoDialog.dismiss();
        }
    }

    /**
     * Hides every page, then shows the one asked for. The header defaults to back-button mode, and
     * the two home pages switch it to close-button mode. Each case reloads what it displays from
     * ZQApiClient, so nickname and avatar are read fresh each time a page opens.
     */
    private void showView(int index) {
        currentPage = index;
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
        views[index].setVisibility(View.VISIBLE);
        llUserMainBack.setVisibility(View.VISIBLE);
        llUserMainClose.setVisibility(View.GONE);
        switch (currentPage) {
            case PAGE_USER_BIND:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_user"));
                llUserMainBack.setVisibility(View.GONE);
                llUserMainClose.setVisibility(View.VISIBLE);
                tvUserBindNick.setText(ZQApiClient.getInstance().getNickName());
                bmpManager.loadBitmap(ZQApiClient.getInstance().getUserImg(), ivUserBindHead);
                break;

            case PAGE_USER_NBIND:
                llUserMainBack.setVisibility(View.GONE);
                llUserMainClose.setVisibility(View.VISIBLE);
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_user"));
                tvUserNbindNick.setText(ZQApiClient.getInstance().getNickName());
                break;

            case PAGE_SETTING:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_setting"));
                bmpManager.loadBitmap(ZQApiClient.getInstance().getUserImg(), ivSettingHead);
                tvSettingNick.setText(ZQApiClient.getInstance().getNickName());
                ((TextView) findViewById(ResourceUtil.getId(this, "zq_rl_setting_pwd_txt")))
                        .setText(ResourceUtil.getString(this, ZQApiClient.getInstance().getLoginAccount().getIsSetPwd() ?
                                "text_set_pwd" : "title_setting_pwd"));
                break;

            case PAGE_SETTING_PWD:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_setting_pwd"));
                break;

            case PAGE_SETTING_NICK:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_change_nick"));
                // The nickname box is refilled with the current nickname each time the page opens,
                // discarding any earlier unsent edit.
                etSettingNickNick.setText(ZQApiClient.getInstance().getNickName());
                break;

            case PAGE_BIND:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_bind_phone"));
                break;

            case PAGE_BIND_CHECK:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_bind_phone"));
                // phoneNumber must be assigned before this page opens. The send handlers and
                // onCreate set it before starting the task whose success opens this page.
                tvBindCheckPhone.setText(phoneNumber);
                break;

            case PAGE_BIND_SETTING:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "title_bind_phone"));
                break;
            case PAGE_SETTING_IDCARD:
                tvUserMainTitle.setText(ResourceUtil.getString(this, "real_name_authentication"));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page, phone and opening page are kept so the check page can show the number again
        // and the change flow goes on after recreation.
        outState.putInt("currentPage", currentPage);
        outState.putString("phoneNumber", phoneNumber);
        outState.putInt("intentPage", mIntentPage);
    }

    /**
     * Looks up every widget by name through ResourceUtil, not by generated ids. It stores each
     * page root in its views slot and registers this activity as the click listener. onClick tells
     * widgets apart by looking up the same names again.
     */
    private void initView() {
        llUserMainClose = (LinearLayout) findViewById(ResourceUtil.getId(this, "zq_ll_user_main_close"));
        llUserMainClose.setOnClickListener(this);
        llUserMainBack = (LinearLayout) findViewById(ResourceUtil.getId(this, "zq_ll_user_main_back"));
        llUserMainBack.setOnClickListener(this);
        tvUserMainTitle = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_user_main_title"));
        //用户主界面(已绑定)
        views[PAGE_USER_BIND] = findViewById(ResourceUtil.getId(this, "zq_view_user_bind"));
        ivUserBindHead = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_user_bind_head"));
        tvUserBindNick = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_user_bind_nickname"));
        btnUserBindSetting = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_user_bind_setting"));
        btnUserBindSetting.setOnClickListener(this);
        //用户主界面(未绑定)
        views[PAGE_USER_NBIND] = findViewById(ResourceUtil.getId(this, "zq_view_user_nbind"));
        tvUserNbindNick = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_user_nbind_nickname"));
        btnUserNbindBind = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_user_nbind_bind"));
        btnUserNbindBind.setOnClickListener(this);
        //设置界面
        views[PAGE_SETTING] = findViewById(ResourceUtil.getId(this, "zq_view_setting"));
        rlSettingHead = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_head"));
        rlSettingHead.setOnClickListener(this);
        rlSettingNick = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_nick"));
        rlSettingNick.setOnClickListener(this);
        rlSettingPwd = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_pwd"));
        rlSettingPwd.setOnClickListener(this);
        ivSettingHead = (ImageView) findViewById(ResourceUtil.getId(this, "zq_iv_setting_head"));
        tvSettingNick = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_setting_nick"));
        rlSettingIdcard = (RelativeLayout) findViewById(ResourceUtil.getId(this, "zq_rl_setting_idcard"));
        rlSettingIdcard.setOnClickListener(this);
        tvIdcardStatus = (TextView) findViewById(ResourceUtil.getId(this, "zq_rl_setting_idcard_status"));
        // ResourceUtil.getString yields a resource id here, which getString turns into text. The
        // status is chosen once, from whether ZQGameSDK holds ID-card info, and showView does not
        // refresh it.
        String status = ZQGameSDK.getInstance().getIdCardInfo() != null ? getString(
                ResourceUtil.getString(this, "real_name_status_true"))
                : getString(ResourceUtil.getString(this, "real_name_status_false"));
        tvIdcardStatus.setText(status);
        //设置密码
        views[PAGE_SETTING_PWD] = findViewById(ResourceUtil.getId(this, "zq_view_setting_pwd"));
        etSettingPwdOldpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_pwd_opwd"));
        etSettingPwdNewpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_pwd_npwd"));
        etSettingPwdRnewpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_pwd_rnpwd"));
        btnSettingPwdConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_setting_pwd_confirm"));
        btnSettingPwdConfirm.setOnClickListener(this);
        //设置昵称
        views[PAGE_SETTING_NICK] = findViewById(ResourceUtil.getId(this, "zq_view_setting_nick"));
        etSettingNickNick = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_nick_nick"));
        etSettingNickNick.addTextChangedListener(new EditTextWatcher(etSettingNickNick));
        btnSettingNickConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_setting_nick_confirm"));
        btnSettingNickConfirm.setOnClickListener(this);
        //设置身份证界面
        views[PAGE_SETTING_IDCARD] = findViewById(ResourceUtil.getId(this, "zq_view_setting_idcard"));
        etSettingIdcard = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_idcard"));
        etSettingRealName = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_setting_name"));
        btnIdcardConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_setting_idcard_confirm"));
        btnIdcardConfirm.setOnClickListener(this);
        //绑定手机界面
        views[PAGE_BIND] = findViewById(ResourceUtil.getId(this, "zq_view_bind"));
        etBindPhone = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_phone"));
        tvRegisterTerms = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_terms"));
        tvRegisterTerms.setOnClickListener(this);
        btnBindConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_confirm"));
        btnBindConfirm.setOnClickListener(this);
        //绑定验证码验证界面
        views[PAGE_BIND_CHECK] = findViewById(ResourceUtil.getId(this, "zq_view_bind_check"));
        tvBindCheckPhone = (TextView) findViewById(ResourceUtil.getId(this, "zq_tv_register_check_phone"));
        etBindCheckCode = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_check_code"));
        btnBindCheckConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_confirm"));
        btnBindCheckConfirm.setOnClickListener(this);
        btnBindCheckResend = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_check_resend"));
        btnBindCheckResend.setOnClickListener(this);
        //绑定昵称密码界面
        views[PAGE_BIND_SETTING] = findViewById(ResourceUtil.getId(this, "view_zq_bind_setting"));
        etBindSettingNick = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_nickname"));
        etBindSettingNick.addTextChangedListener(new EditTextWatcher(etBindSettingNick));
        etBindSettingPwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_pwd"));
        etBindSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this, "zq_et_register_setting_rpwd"));
        btnBindSettingConfirm = (Button) findViewById(ResourceUtil.getId(this, "zq_btn_register_setting_confirm"));
        btnBindSettingConfirm.setOnClickListener(this);
        //计时器
        timeCount = new TimeCount(60000, 1000, btnBindCheckResend, this);
    }

    /**
     * A chain of id comparisons. Each branch switches page, opens another activity, or validates
     * input and starts exactly one task. When a check helper returns false, the branch ends
     * without a request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "zq_btn_user_bind_setting")) {
            //设置
            showView(PAGE_SETTING);

        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_user_nbind_bind")) {
            //绑定
            showView(PAGE_BIND);

        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_head")) {
            //头像
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                    .setRequestedSize(IMAGE_WIDTH, IMAGE_WIDTH).start(this);

        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_nick")) {
            //昵称
            showView(PAGE_SETTING_NICK);

        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_idcard")) {
            //实名认证
            boolean idCardVerify = !TextUtils.isEmpty(ZQApiClient.getInstance().getLoginAccount().getIdCard());
            boolean isBindPhone = ZQGameSDK.getInstance().isBindPhone();
            if (!isBindPhone) {
                Toast.makeText(this, "请先绑定手机号！", Toast.LENGTH_LONG).show();
            } else {
                if (!idCardVerify) {
                    showView(PAGE_SETTING_IDCARD);
                } else {
                    if(!ZQApiClient.getInstance().canAlertIdCard()){
                        Toast.makeText(ZQUserActivity.this, "已经实名认证过了！", Toast.LENGTH_LONG).show();
                    }else{
                        finish();
                        ZQGameSDK.getInstance().showModifyIdCardView();
                    }
                }
            }

        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_pwd")) {
            //设置密码
            if (ZQApiClient.getInstance().getLoginAccount().getIsSetPwd()) {
                showView(PAGE_SETTING_PWD);
            } else {
                Intent mIntent = new Intent(this, ZQLoginActivity.class);
                mIntent.putExtra(ZQLoginActivity.IS_SET_PASSWORD_BY_SMS, true);
                startActivity(mIntent);
                finish();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_setting_pwd_confirm")) {
            //设置密码确定
            String oldpwd = etSettingPwdOldpwd.getText().toString().trim();
            String newpwd = etSettingPwdNewpwd.getText().toString().trim();
            String rnewpwd = etSettingPwdRnewpwd.getText().toString().trim();
            // The old password is checked alone, then the new one against its repeat. Either
            // failure returns before any request.
            if (!checkPwd(oldpwd)) {
                return;
            }
            if (!checkPwd(newpwd, rnewpwd)) {
                return;
            }
            // The order uid, old, new matches params[0] to params[2] as passed to upwd.
            new ChangePwdTask(this).execute(ZQApiClient.getInstance().getUid(), oldpwd, newpwd);

        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_setting_nick_confirm")) {
            //设置昵称确定
            String nick = etSettingNickNick.getText().toString().trim();
            if (!checkNickName(nick)) {
                return;
            }
            new ChangeNickTask(this).execute(ZQApiClient.getInstance().getUid(), nick);

        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_register_confirm")
                || v.getId() == ResourceUtil.getId(this, "zq_btn_register_check_resend")) {
            // Send and resend share one branch. In change mode, resend goes again to the account
            // phone. Otherwise the number is reread from the bind page box, which keeps its text
            // while the check page shows, so a resend reaches the same number unless it was
            // edited.
            if (isModifyIdCard() && v.getId() == ResourceUtil.getId(this, "zq_btn_register_check_resend")) {
                new ModifyIdCardSmsTask(this).execute(phoneNumber);
            } else {
                phoneNumber = etBindPhone.getText().toString().trim();
                if (checkPhone(phoneNumber)) {
                    new RegCodeTask(this).execute(phoneNumber);
                }
            }
        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_setting_idcard_confirm")) {
            // The name is checked before the ID number. The first failing check shows its own
            // toast and no request is sent.
            String realName = etSettingRealName.getText().toString().trim();
            String idCard = etSettingIdcard.getText().toString().trim();
            if (TextUtils.isEmpty(realName) && ZQApiClient.isDebug()) {
                new RealNameTask(ZQUserActivity.this).execute("测试用户",
                        "110101199001010000");
                return;
            }
            if (!TextMatch.isLegalName(realName)) {
                Toast.makeText(ZQUserActivity.this, "姓名不符合规定，请重新输入",
                        Toast.LENGTH_LONG).show();
            } else if (!TextMatch.isIdentityCode(idCard)) {
                Toast.makeText(ZQUserActivity.this, "身份证号不符合规定，请重新输入",
                        Toast.LENGTH_LONG).show();
            } else {
                new RealNameTask(ZQUserActivity.this).execute(realName,
                        idCard);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_register_check_confirm")) {
            //绑定验证码验证
            String code = etBindCheckCode.getText().toString().trim();
            // The code is checked against phoneNumber from the send step, which
            // onSaveInstanceState keeps so it survives recreation.
            if (checkCode(code)) {
                new RegcodechkTask(this).execute(phoneNumber, code);
            }

        } else if (v.getId() == ResourceUtil.getId(this, "zq_btn_register_setting_confirm")) {
            //设置昵称密码界面
            String nick = etBindSettingNick.getText().toString().trim();
            String pwd = etBindSettingPwd.getText().toString().trim();
            String rpwd = etBindSettingRpwd.getText().toString().trim();
            if (!checkNickName(nick)) {
                return;
            }
            if (!checkPwd(pwd, rpwd)) {
                return;
            }
            // This bind sends the password and nickname typed on the settings page. The bind
            // started by RegcodechkTask instead reuses the values stored on the login account.
            new BindTask(this).execute(ZQApiClient.getInstance().getUid(), phoneNumber, pwd, nick, "2");

        } else if (v.getId() == ResourceUtil.getId(this, "zq_ll_user_main_close") ||
                v.getId() == ResourceUtil.getId(this, "zq_ll_user_main_back")) {
            back();
        } else if (v.getId() == ResourceUtil.getId(this, "zq_tv_register_terms")) {
            startActivity(new Intent(this, ZQRegisterTermsActivity.class));
        }
    }

    /**
     * The back key is consumed and routed to back(), so it steps back one page rather than closing
     * the activity. Returning true stops the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps each page to its parent. For example, the bind path goes PAGE_BIND_SETTING to
     * PAGE_BIND_CHECK to PAGE_BIND, then to the home page chosen by user type, then finish. Any
     * page not listed does nothing.
     */
    private void back() {
        switch (currentPage) {
            case PAGE_SETTING_NICK:
            case PAGE_SETTING_PWD:
            case PAGE_SETTING_IDCARD:
                // When the activity was opened straight onto the ID-card page (8) or into the
                // change flow (6), settings was never shown, so leaving closes the activity.
                if (mIntentPage == PAGE_SETTING_IDCARD || isModifyIdCard()) {
                    finish();
                } else {
                    showView(PAGE_SETTING);
                }
                break;

            case PAGE_SETTING:
                // User type "1" picks the unbound home page, the same rule onCreate uses.
                if ("1".equals(ZQApiClient.getInstance().getUserType())) {
                    showView(PAGE_USER_NBIND);
                } else {
                    showView(PAGE_USER_BIND);
                }
                break;

            case PAGE_USER_NBIND:
                finish();
                break;
            case PAGE_USER_BIND:
                finish();
                break;

            case PAGE_BIND:
                if ("1".equals(ZQApiClient.getInstance().getUserType())) {
                    showView(PAGE_USER_NBIND);
                } else {
                    showView(PAGE_USER_BIND);
                }
                break;

            case PAGE_BIND_CHECK:
                if (isModifyIdCard()) {
                    //改身份证从验证验证码进入的，直接Finish
                    finish();
                } else {
                    showView(PAGE_BIND);
                }
                break;

            case PAGE_BIND_SETTING:
                showView(PAGE_BIND_CHECK);
                break;

            default:
                break;
        }
    }

    /**
     * Asks ZQApiClient.regCode to send a binding code to params[0]. A result of 0 counts as
     * success, and any other value goes to ToastUtil.toast as an error code.
     */
    private class RegCodeTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public RegCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            //绑定手机的时候使用regCode接口
            return ZQApiClient.getInstance().regCode(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == 0) {
                // The first send, from the bind page, moves to the check page. A resend from the
                // check page only restarts the countdown.
                if (currentPage == PAGE_BIND) {
                    showView(PAGE_BIND_CHECK);
                    timeCount.start();
                } else {
                    timeCount.start();
                }
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Verifies the SMS code with regcodechk. On success it either continues the ID-card change
     * flow or binds the phone.
     */
    private class RegcodechkTask extends AsyncTask<String, Void, Integer> {

        private String phone;
        private Context context;

        public RegcodechkTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The number is kept in a field because onPostExecute receives only the result but
            // must pass the phone to BindTask.
            phone = params[0];
            return ZQApiClient.getInstance().regcodechk(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (ZQApiClient.isDebug()) {
                new BindTask(context).execute(ZQApiClient.getInstance().getUid(), phone, ZQApiClient.getInstance().getLoginAccount().getPwd(), ZQApiClient.getInstance().getLoginAccount().getNickName(), "2");
                return;
            }
            // On success in change mode, the ID entry page opens and RealNameTask later uses the
            // change endpoint. Otherwise BindTask runs with the account's stored password and
            // nickname. Any other result is shown as a toast and the user stays on the check page.
            if (result == 0) {
                if (isModifyIdCard()) {
                    //改身份证，去身份证验证页面
                    showView(PAGE_SETTING_IDCARD);
                } else {
                    //普通绑定接口
                    new BindTask(context).execute(ZQApiClient.getInstance().getUid(), phone, ZQApiClient.getInstance().getLoginAccount().getPwd(), ZQApiClient.getInstance().getLoginAccount().getNickName(), "2");
                }
            } else {
                ToastUtil.toast(context, result);
            }

        }
    }

    /**
     * Calls bindUser with uid, phone, password and nickname taken from params[0] to params[3]. On
     * success it closes the activity.
     */
    private class BindTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public BindTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().bindUser(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (result == 0) {
                // Every caller in this file passes this activity as the context, so the cast
                // holds. The isFinishing test skips a second finish if the activity is already
                // closing.
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Changes the password through upwd with uid, old and new.
     */
    private class ChangePwdTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public ChangePwdTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().upwd(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (result == 0) {
                ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "toast_change_success"));
                // On success it returns to settings. The three password boxes keep their text if
                // the page is opened again.
                showView(PAGE_SETTING);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Changes the nickname through unick with uid and the new name.
     */
    private class ChangeNickTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public ChangeNickTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().unick(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (result == 0) {
                ToastUtil.toastFromResId(context, ResourceUtil.getString(context, "toast_change_success"));
                // Back on settings, showView reads the nickname from ZQApiClient again when it
                // redraws the row.
                showView(PAGE_SETTING);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    private void startChooseAction(boolean isCamera) {
        if (choosePhotoDialog != null && choosePhotoDialog.isShowing()) {
            choosePhotoDialog.dismiss();
        }

        if (!ImageUtils.isHaveSDCard()) {
            ToastUtil.toastFromResId(this, ResourceUtil.getString(this, "toast_no_sdcard"));
            return;
        }
        portraitPath = ImageUtils.getPortraitPath() + "zqGame_crop_cache.jpg";
        portraitFile = new File(portraitPath);
        origUri = Uri.fromFile(new File(ImageUtils.getPortraitPath(), "zqGame_cache.jpg"));
        cropUri = Uri.fromFile(portraitFile);
        if (isCamera) {
            startActionCamera(origUri);
        } else {
            startEnterMediaStore();
        }
    }

    private void startEnterMediaStore() {
        Intent intent = ImageUtils.enterMediaStore();
        startActivityForResult(intent, 3);
    }

    private void startActionPickCrop(Uri uri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 19) {
            String path = ImageUtils.getPath(getApplicationContext(), uri);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        intent.putExtra("output", outputUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", IMAGE_WIDTH);
        intent.putExtra("outputY", IMAGE_WIDTH);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    private void startActionCamera(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Handles the crop library's result only: the cropped file path is handed to UploadHeadTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results end here, before the request code is even checked.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                new UploadHeadTask(ZQUserActivity.this, resultUri.getPath()).execute();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }


    /**
     * Turns the cropped file into a small JPEG, Base64-encodes it and uploads it with uimg. On
     * success both head views are updated.
     */
    private class UploadHeadTask extends AsyncTask<Void, Void, Integer> {

        private String imagePath;
        private Context context;

        public UploadHeadTask(Context context, String imagePath) {
            this.context = context;
            this.imagePath = imagePath;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // An empty path keeps -1, so no upload is attempted and onPostExecute shows it through
            // ToastUtil.toast.
            int result = -1;
            // 上传图片
            if (!TextUtils.isEmpty(imagePath)) {
                portraitBitmap = ImageUtils.loadImgThumbnail(imagePath, IMAGE_WIDTH,
                        IMAGE_WIDTH);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compression starts at quality 97. Each pass rescales quality toward 5800
                // characters, which leaves a margin under the 6000-character limit.
                int quality = 97;
                String head;
                // 逐步降低质量，直到编码后长度不超过6000
                do {
                    baos.reset();
                    portraitBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    head = Base64.encodeToString(baos.toByteArray(), Base64.NO_CLOSE);
                    // Example: at quality 97 the Base64 text is 9000 characters long. 5800 / 9000
                    // × 97 = 62.5, cast to 62 for the next pass. If that pass gives 5500
                    // characters, the loop ends.
                    if (head.length() > 6000) {
                        quality = (int) (5800F / head.length() * quality);
                    }
                } while (quality >= 2 && head.length() > 6000);

                result = ZQApiClient.getInstance().uimg(ZQApiClient
                        .getInstance().getUid(), head);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == 0) {
                ToastUtil.toastFromResId(context,
                        ResourceUtil.getString(context, "toast_change_success"));
                // portraitBitmap is written on the background thread and read here on the UI
                // thread after doInBackground has returned. Both head views are updated so that
                // the two pages match.
                ivSettingHead.setImageBitmap(portraitBitmap);
                ivUserBindHead.setImageBitmap(portraitBitmap);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Sends a code through findpwdCode to the account phone for the ID-card change flow. On
     * success it shows the check page and starts the countdown. On failure it shows a toast and
     * leaves the page unchanged.
     */
    private class ModifyIdCardSmsTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public ModifyIdCardSmsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this.context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().findpwdCode(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == 0) {
                showView(PAGE_BIND_CHECK);
                timeCount.start();
            } else {
                ToastUtil.toast(this.context, result);
            }

        }
    }

    /**
     * Submits name and ID number through realName. The endpoint depends on whether the change flow
     * is active.
     */
    private class RealNameTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public RealNameTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = isModifyIdCard() ? "https://passport.example/faceup/"
                    : "https://passport.example/face/";
            Integer result = ZQApiClient.getInstance().realName(url,
                    params[0], params[1]);
            // After a success, checkIdcard runs on the worker thread before the result returns, so
            // it has finished by the time onPostExecute closes the activity.
            if (result == 0) {
                ZQApiClient.getInstance().checkIdcard();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == 0) {
                ToastUtil.toastFromResId(context,
                        ResourceUtil.getString(context, "real_name_authentication_success"));
                finish();
            } else {
                // Each known failure code maps to its own message key. For example, 1 gives
                // real_name_failed_code_6. Any code without a case keeps r_unknown_error.
                String msgKey = "r_unknown_error";
                switch (result) {
                    case -1:
                        msgKey = "real_name_failed_code_1";
                        break;
                    case -2:
                        msgKey = "real_name_failed_code_2";
                        break;
                    case -3:
                        msgKey = "real_name_failed_code_3";
                        break;
                    case -4:
                        msgKey = "real_name_failed_code_4";
                        break;
                    case -5:
                        msgKey = "real_name_failed_code_5";
                        break;
                    case 1:
                        msgKey = "real_name_failed_code_6";
                        break;
                    case 2:
                        msgKey = "real_name_failed_code_7";
                        break;
                }
                ToastUtil.toastFromResId(context,
                        ResourceUtil.getString(context, msgKey));
            }
        }
    }

}
