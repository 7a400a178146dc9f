package com.dravinex.bill.dynamic.pay;

import com.dravinex.bill.Log;
import com.dravinex.bill.NetFileManager;
import com.dravinex.bill.dynamic.ConfigureManager;
import com.dravinex.bill.dynamic.MainActivityProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class SignManager extends NetFileManager {

  public static final String TAG = SignManager.class.getSimpleName();
  /**
   * 待签名的内容
   */
  private String content;
  private MainActivityProxy activityProxy;

  /**
   * 父类构造函数，被子类调用
   *
   * @param activityProxy MainActivityProxy
   */
  protected SignManager(MainActivityProxy activityProxy) {
    super(activityProxy.getActivity());
    this.activityProxy = activityProxy;
  }

  protected String getFileName() {
    return null;
  }

  /**
   * 返回上传参数
   *
   * @return String
   */
  protected String getParameters() {
    ConfigureManager userInformation = ConfigureManager.getInstance(context);

    StringBuffer buffer = new StringBuffer();
    String equalsSign = "=";
    String ampersand = "&";
    try {
      buffer.append("?IMEI" + equalsSign + userInformation.getIMEI());
      buffer.append(ampersand + "IMSI" + equalsSign + userInformation
          .getIMSI());
      buffer.append(ampersand + "sc" + equalsSign + userInformation
          .getChannelId());
      buffer.append(ampersand + "pl" + equalsSign + userInformation
          .getModelId());
      buffer.append(ampersand + "pid" + equalsSign + userInformation
          .getProjectId());
      buffer.append(
          ampersand + "iccid" + equalsSign + userInformation.getSimSerialNumber());
      buffer.append(
          ampersand + "province" + equalsSign + URLEncoder.encode(userInformation.getProvince(),
              "UTF-8"));
      buffer.append(ampersand + "city" + equalsSign + URLEncoder
          .encode(userInformation.getCity(), "UTF-8"));

      PaymentOrder paymentOrder = this.activityProxy.getPaymentOrder();
      buffer.append(ampersand + "addinfo" + equalsSign + URLEncoder.encode(paymentOrder
          .getExtrasAsJson(), "UTF-8"));
      buffer.append(ampersand + "content" + equalsSign + URLEncoder.encode(content, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, e.getMessage(), e);
    }
    return buffer.toString();
  }

  /**
   * 请求远程签名
   *
   * @param content 待签名的内容
   * @return 签名结果，失败时为 none
   */
  public String doSign(String content) {
    this.content = content;

    String result = "none";
    String response = this.doGet();
    if (response.equalsIgnoreCase(FAIL) ||
        response.equals("无通知参数")) {
      return result;
    }
    return response;
  }
}
