package com.dravinex.gamesdk.callback;

/**
 * SDK 回调：code 为结果码（0 成功），msg 为说明，ext 为附带的数据
 */
public interface IResponse<T> {

    void onResponse(int code, String msg, T ext);
}
