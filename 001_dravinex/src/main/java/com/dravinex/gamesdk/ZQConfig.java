/*
 * Keeps the SDK's local settings and the remembered accounts in one shared instance. The float
 * window's side and height and the auto-login flag live in the private SharedPreferences file
 * "config". They are written with commit, so each setter finishes the write before it returns.
 * Accounts sit in an in-memory list that getUsers fills once from users.xml in the app's files
 * directory. addUser and removeUser change that list and rewrite the whole file through saveUsers.
 * All file and preference access uses the Context captured by the first getAppConfig call.
 */
package com.dravinex.gamesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ZQConfig {

    /**是否显示悬浮窗*/
    private boolean isShowFloatView;

    /**
     * Kept only in memory, unlike the preference-backed values below, so it is not restored after
     * the process restarts.
     */
    public boolean isShowFloatView() {
        return isShowFloatView;
    }

    public void setShowFloatView(boolean showFloatView) {
        isShowFloatView = showFloatView;
    }

    public static final String VERSION_NAME = "0.9.1.7";
    public static final String VERSION_CODE = "917";

    private static final String IS_FLOAT_LEFT = "isLeft";
    private static final String IS_AUTO_LOGIN = "isAutoLogin";
    private static final String APP_CONFIG = "config";

    private static ZQConfig zqConfig;
    private static final String FLOAT_Y = "floatY";

    private Context mContext;

    /**
     * Creates the instance on the first call only; the context passed then is used for all later
     * file and preference access, and contexts from later calls are ignored.
     */
    public static ZQConfig getAppConfig(Context context) {
        if (zqConfig == null) {
            zqConfig = new ZQConfig();
            zqConfig.mContext = context;
        }
        return zqConfig;
    }

    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
    }

    public void setIsFloatLeft(boolean isLeft) {
        SharedPreferences sp = getSharedPreferences(mContext);
        sp.edit().putBoolean(IS_FLOAT_LEFT, isLeft)
                .commit();
    }

    public void setFloatY(int y) {
        getSharedPreferences(mContext).edit().putInt(FLOAT_Y, y).commit();
    }

    public int getFloatY() {
        // Defaults to 0 when no height has been stored.
        return getSharedPreferences(mContext).getInt(FLOAT_Y, 0);
    }

    public boolean isFloatLeft() {
        SharedPreferences sp = getSharedPreferences(mContext);
        // Defaults to true, so the float view counts as left until setIsFloatLeft(false) is
        // stored.
        return sp.getBoolean(IS_FLOAT_LEFT, true);
    }

    public boolean isAutoLogin() {
        SharedPreferences sp = getSharedPreferences(mContext);
        // Defaults to false, so auto login stays off until setAutoLogin(true) is committed.
        return sp.getBoolean(IS_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences sp = getSharedPreferences(mContext);
        sp.edit().putBoolean(IS_AUTO_LOGIN, isAutoLogin).commit();
    }

    /**用户帐号列表*/
    private List<Account> userList = new ArrayList<>();

    /**保存用户帐号列表*/
    public boolean saveUsers(List<Account> accounts) {
        // Replaces users.xml with the serialized list each time; returns false if creating the
        // stream or writing throws, true otherwise, and errors while closing are ignored.
        OutputStream os = null;
        OutputStreamWriter writer = null;
        try {
            File file = getUsersFile();
            os = new FileOutputStream(file);
            writer = new OutputStreamWriter(os);
            writer.write(Account.writeToString(accounts));
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {

            }
        }
        return true;
    }


    /**获得一个包含了所有用户信息列表*/
    public List<Account> getUsers() {
        // The file is read only while the cached list is empty; once filled, every call returns
        // the same list object that addUser and removeUser modify.
        if (userList.isEmpty()) {
            InputStream is = null;
            try {
                File file = getUsersFile();
                File legacyFile = new File(ImageUtils.getRootPath() + "users.xml");
                // When the files-directory copy is absent but users.xml exists under
                // ImageUtils.getRootPath(), that copy is parsed and written to the files
                // directory, and it is deleted only if that save succeeded.
                if (!file.exists() && legacyFile.exists()) {
                    is = new FileInputStream(legacyFile);
                    userList = Account.parse(is);
                    if (saveUsers(userList)) {
                        legacyFile.delete();
                    }
                } else {
                    is = new FileInputStream(file);
                    userList = Account.parse(is);
                }
            } catch (Exception e) {
                // Any failure, including a missing file when neither copy exists, yields a fresh
                // empty list that is not cached, so the next call reads the file again.
                return new ArrayList<>();
            } finally {
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return userList;
    }

    private File getUsersFile() {
        return new File(mContext.getFilesDir(), "users.xml");
    }

    /**
     * Searches only the cached list, so it finds nothing until getUsers has loaded it; with a uid,
     * an entry matches on uid or accId, without one on accId alone, and the first match or null is
     * returned.
     */
    public Account getUser(Account account) {
        for (int i = 0; i < userList.size(); i++) {
            if (account.getUid() != null) {
                if (account.getUid().equals(userList.get(i).getUid())
                        || account.getAccId().equals(userList.get(i).getAccId())){
                    return userList.get(i);
                }
            } else {
                if (account.getAccId().equals(userList.get(i).getAccId())){
                    return userList.get(i);
                }
            }
        }
        return null;
    }

    /**添加一个用户帐号*/
    public void addUser(Account account) {
        // A stored entry that matches by uid or accId is dropped. The new account inherits that
        // entry's set-password flag and ID card when it lacks them, so an update never clears
        // either. The new account is then put first (the list is newest first) and the list saved.
        for (int i = 0; i < userList.size(); i++) {
            if (account.getUid() != null) {
                if (account.getUid().equals(userList.get(i).getUid())
                        || account.getAccId().equals(userList.get(i).getAccId())){
                    Account storedAccount = userList.get(i);
                    if(storedAccount.getIsSetPwd()){
                        account.setIsSetPwd(true);
                    }
                    if (TextUtils.isEmpty(account.getIdCard()) && !TextUtils.isEmpty(storedAccount.getIdCard())){
                        account.setIdCard(storedAccount.getIdCard());
                    }
                    // Decrementing i keeps the loop on the entry that slid into the removed slot:
                    // in [A, B, C] with B matching at i = 1, i is 1 again on the next pass and C
                    // is still checked, so every match is dropped.
                    userList.remove(i--);
                }
            } else {
                if (account.getAccId().equals(userList.get(i).getAccId())){
                    Account storedAccount = userList.get(i);
                    if(storedAccount.getIsSetPwd()){
                        account.setIsSetPwd(true);
                    }
                    if (TextUtils.isEmpty(account.getIdCard()) && !TextUtils.isEmpty(storedAccount.getIdCard())){
                        account.setIdCard(storedAccount.getIdCard());
                    }
                    userList.remove(i--);
                }
            }
        }
        userList.add(0, account);
        saveUsers(userList);
    }

    /**移除某个用户帐号*/
    public void removeUser(Account account) {
        // Removes the first entry equal to the given account and rewrites the file even when
        // nothing was removed.
        userList.remove(account);
        saveUsers(userList);
    }

    public boolean hasSDCard() {
        //判断SD卡是否插入
        return Environment.getExternalStorageState()
                .equals((Environment.MEDIA_MOUNTED));
    }

}
