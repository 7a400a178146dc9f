/*
 * Callback contract the SDK uses to hand a result back.
 */
package com.dravinex.gamesdk.callback;

/**
 * SDK回调：code为结果码(0成功)，msg为说明，ext为附带的数据
 */
public interface IResponse<T> {

    void onResponse(int code, String msg, T ext);
}
