/*
 * Base activity for the SDK's dialog-style screens. At creation it resolves string, layout, id and
 * drawable resources by name. It then offers input checks that each show a toast on failure and
 * return whether the input passed. Subclasses must run this onCreate first, because every check
 * and the success toast read the ids stored there. showLoginSuccess is the shared end of a login:
 * it records the account, turns auto-login on, notifies the game's login callback, shows a toast
 * with nickname and avatar, and may start the floating window.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.ResultCode;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.FloatWindowService;

import java.util.regex.Pattern;

public class ZQDialogActivity extends Activity{

	private int strToastCheckCode;
    private int strToastCheckPhone;
    private int strToastCheckAcc;
    private int strToastCheckPwd;
    private int strToastCheckRpwd;
    private int strToastCheckNick;
    private int strToastCheckNick2;
    
    private int layoutZqToastLoginSuccess;
    private int idZqTvLoginSuccessName;
    private int idZqIvLoginSuccessHead;
    private int dwZqHead;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strToastCheckCode=ResourceUtil.getString(this, "toast_check_code");
		strToastCheckPhone=ResourceUtil.getString(this, "toast_check_phone");
		strToastCheckAcc=ResourceUtil.getString(this, "toast_check_acc");
		strToastCheckPwd=ResourceUtil.getString(this, "toast_check_pwd");
		strToastCheckRpwd=ResourceUtil.getString(this, "toast_check_rpwd");
		strToastCheckNick=ResourceUtil.getString(this, "toast_check_nick");
		strToastCheckNick2=ResourceUtil.getString(this, "toast_check_nick2");
		
		layoutZqToastLoginSuccess=ResourceUtil.getLayout(this, "zq_toast_login_seccess");
		idZqTvLoginSuccessName=ResourceUtil.getId(this, "zq_tv_login_success_name");
		idZqIvLoginSuccessHead=ResourceUtil.getId(this, "zq_iv_login_success_head");
		dwZqHead=ResourceUtil.getDrawable(this, "zq_head");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// Consuming an outside touch keeps the default Activity handling, which can finish a
			// window that closes on outside touches, from dismissing this screen.
			if(isOutOfBounds(this, event)){
				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * 判断触屏事件的坐标是否超出窗体范围
	 * @param context 触屏UI界面
	 * @param event 触屏事件
	 * */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Coordinates are relative to the window, so negative values or values past the decor
		// view's size mean the touch landed outside; the scaled window slop adds a small margin
		// before that counts.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
	
	protected boolean checkCode(String code){
		// Exactly six digits, for example "012345"; code must not be null, since matches is called
		// on it.
		boolean state=code.matches("^\\d{6}$");
		if(!state){
			ToastUtil.toastFromResId(this, strToastCheckCode);
		}
		return state;
	}
    
    protected boolean checkPhone(String phone){
        // Eleven digits starting with 1, so "10000000000" passes while "20000000000" or a
        // ten-digit number fails.
        boolean state=phone.matches("^1\\d{10}$");
		if(!state){
			ToastUtil.toastFromResId(this, strToastCheckPhone);
		}
		return state;
	}
    
    protected boolean checkAcc(String string){
		// TextUtils.isEmpty treats null and the empty string alike, so both fail here.
		boolean state=!TextUtils.isEmpty(string);
		if(!state){
			ToastUtil.toastFromResId(this, strToastCheckAcc);
		}
		return state;
	}
    
    protected boolean checkPwd(String pwd){
   		boolean state=pwd.matches("^[A-Za-z0-9]{6,12}+$");
   		if(!state){
   			ToastUtil.toastFromResId(this, strToastCheckPwd);
   		}
   		return state;
   	}
    
    protected boolean checkPwd(String pwd,String rpwd){
    	// The format check runs first and shows its own toast, so at most one toast appears, and a
    	// mismatch is reported only for a well-formed password.
    	if(checkPwd(pwd)){
      		boolean state=pwd.equals(rpwd);
       		if(!state){
       			ToastUtil.toastFromResId(this, strToastCheckRpwd);
       		}
       		return state;
    	}else{
    		return false;
    	}
  	}
    
    protected boolean checkNickName(String string){
    	// Only letters, digits and CJK characters are allowed, and the weighted length must be 4
    	// to 16, where wide characters count twice. For example, "ab中" has three characters plus
    	// one extra, giving 4, which passes.
    	boolean state=Pattern.compile("[a-zA-Z0-9\u4E00-\u9FA5]+").matcher(string).matches();
		if(state){
			int count=getCHLength(string);
			if(string.length()+count>=4&&string.length()+count<=16){
				return true;
			}
			ToastUtil.toastFromResId(this, strToastCheckNick2);
			return false;
		}
		ToastUtil.toastFromResId(this, strToastCheckNick);
		return false;
	}
    
    private int getCHLength(String string){
		char[] cs=string.toCharArray();
		int count=0;
		for(int i=0;i<cs.length;i++){
			// A binary string longer than eight digits means a char value of 256 or more; '中' is
			// 0x4E2D, which has fifteen binary digits, so it is counted.
			int num=Integer.toBinaryString(cs[i]).length();
			if(num>8){
				count++;
			}
		}
		return count;
	}
    
    protected void showLoginSuccess(Account account){
		// The account is stored and auto-login is enabled before the game's login callback runs.
		ZQApiClient.getInstance().setLoginAccount(account);
		ZQConfig.getAppConfig(this).setAutoLogin(true);
		ZQGameSDK.getInstance().getLoginResponser().onResponse(ResultCode.LOGIN_SUCCESS, "", null);
		Toast toast=new Toast(this);
		View view=LayoutInflater.from(this).inflate(layoutZqToastLoginSuccess, null);
		TextView textView=(TextView) view.findViewById(idZqTvLoginSuccessName);
		ImageView iView=(ImageView) view.findViewById(idZqIvLoginSuccessHead);
		BitmapManager bmpManager=new BitmapManager(BitmapFactory.decodeResource(getResources(), dwZqHead));
		bmpManager.loadBitmap(account.getImg(), iView);
		textView.setText(account.getNickName());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setView(view);
		toast.show();
		if(ZQConfig.getAppConfig(this).isShowFloatView()){
		    startService(new Intent(this, FloatWindowService.class));
		}
		// Only type "1" accounts also open the user screen; trim tolerates spaces around the
		// stored type.
		if(account.getItype().trim().equals("1")){
			ZQGameSDK.getInstance().showUser();
		}
	}
    
    
    /**
     * 限制昵称的最大长度
     */
    protected class EditTextWatcher implements TextWatcher{
    	private int editStart;
    	private int editEnd;
    	private EditText editText;
    	
    	public EditTextWatcher(EditText mEditText) {
    		this.editText = mEditText;
    	}

    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    	}

    	@Override
    	public void onTextChanged(CharSequence s, int start, int before,
    			int count) {
    	}

    	@Override
    	public void afterTextChanged(Editable s) {
    		editStart=editText.getSelectionStart();
            editEnd=editText.getSelectionEnd();
            String string=editText.getText().toString();
            int count=getCHLength(string);
            // Above a weighted length of 16, the character just before the cursor, normally the
            // one just typed, is removed and the cursor is put back at its old index.
            if(string.length()+count>16){
        	  s.delete(editStart-1, editEnd);
        	  int temp=editStart;
        	  editText.setText(s);
        	  editText.setSelection(temp);
            }
    	}
    }
}
