/*
 * Builds request URLs by appending query parameters to a given string; each method returns null
 * when StringUtils.isEmpty reports the URL empty, and when appending picks '?' or '&' by whether
 * the URL already contains a '?'. appendCommonParams either strips a third-party marker or adds
 * the login token, user id and device and app settings; appendWithdrawParams adds product fields,
 * or falls back to appendCommonParams when no product is given; appendCountdownParams adds a
 * countdown flag and encoded text.
 */
package com.taldania.finance.utils;

import com.taldania.finance.model.ProductInfo;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;

/**
 * url重新拼组拼
 */
public class UrlUtils {
  /**
   * If this substring appears anywhere in the URL, a token is taken to be already present and none
   * is appended.
   */
  private static final String TRD_LOGIN_CONSTANT = "token=";
  private static final String THIRD_FLAG = "hsinaif=third";

  public static String appendCommonParams(String url) {
    String ret = null;
    if (StringUtils.isEmpty(url)) {
      return null;
    }
    // 判断转发业务对token的需求
    if (url.contains(THIRD_FLAG)) {
      // 不需要token
      int startIndex = url.indexOf(THIRD_FLAG);
      StringBuilder temp = new StringBuilder(url.trim());
      // Example: "a?hsinaif=third&x=1" takes the first branch, which drops the flag and the '&'
      // after it, giving "a?x=1"; "a?b=1&hsinaif=third" and "a?hsinaif=third" take the second,
      // which drops the separator before the flag, giving "a?b=1" and "a".
      if (String.valueOf(url.charAt(startIndex - 1)).equals("?")
          && startIndex + THIRD_FLAG.length() < url.length()) {
        temp.replace(startIndex, startIndex + THIRD_FLAG.length() + 1, "");
      } else {
        temp.replace(startIndex - 1, startIndex + THIRD_FLAG.length(), "");
      }

      ret = temp.toString();
    } else {
      String prefix = "?";
      if (url.contains(prefix)) {
        prefix = "&";
      }

        // The user is read before the login check but dereferenced only in the logged-in branch.
        UserInfo user = UserContext.getUser();
      StringBuilder temp = new StringBuilder(url.trim());
      // 需要token, 但未携带，需要拼接公共参数
      if (UserContext.isLoggedIn() && !url.contains(TRD_LOGIN_CONSTANT)) {
        temp.append(prefix).append("token=").append(user.getToken());
        temp.append("&fromUserId=").append(user.getAccountId());
        // The trailing '&' lets the shared channel and device parameters below follow without a
        // separator of their own.
        temp.append("&");
      } else {
        temp.append(prefix);
      }
          temp.append("channel=").append(DefaultSettings.channelId);
          temp.append("&appVersion=").append(DefaultSettings.ver);
          temp.append("&mjbName=").append(DefaultSettings.mjbname);
          temp.append("&deviceType=").append(DefaultSettings.deviceType);
          temp.append("&deviceId=").append(DefaultSettings.deviceId);
          // The timestamp differs on each call, so two calls on the same URL give different
          // strings.
          temp.append("&timestamp=").append(System.currentTimeMillis());
      ret = temp.toString();
    }
    return ret;
  }



  /**
   * 
   * 功  能：拼装查询提现申请针对性参数
   * Param productInfo 继承ProductInfo基础所有字段
   * 返回值: 拼接参数后的url，productInfo为空时拼接公共参数
   */
  public static String appendWithdrawParams(String url, ProductInfo productInfo) {

    if (StringUtils.isEmpty(url)) {
      return null;
    }

    String prefix = "?";
    if (url.contains(prefix)) {
      prefix = "&";
    }

    // With no product the withdraw fields are skipped and only the common parameters are added.
    if (productInfo == null) {
      return appendCommonParams(url);
    } else {
      StringBuffer temp = new StringBuffer(url.trim());
      // Product fields are appended as they are, without the URL encoding that
      // appendCountdownParams applies to its text.
      temp.append(prefix).append("isDayWithdraw=").append(productInfo.selected)
          .append("&content=").append(productInfo.title).append("&applyAmount=")
          .append(productInfo.price).append("&bankLogo=").append(productInfo.code)
          .append("&bankName=").append(productInfo.name).append("&bankNumber=")
          .append(productInfo.desc).append("&periods=").append(productInfo.quantity);
      return temp.toString();
    }

  }

  public static String appendCountdownParams(String url, boolean isCountdown,
      String text) {
    if (StringUtils.isEmpty(url)) {
      return null;
    }
    String prefix = "?";
    if (url.contains(prefix)) {
      prefix = "&";
    }
    StringBuffer temp = new StringBuffer(url.trim()).append(prefix);
    temp.append("iscountdown=").append(isCountdown);
    String mes = StringUtils.urlEncode(text);
    temp.append("&messtext=").append(mes);
    return temp.toString();
  }

}
