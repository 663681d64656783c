/*
 * Wraps a security SDK's device-token calls behind a process-wide singleton reached through
 * getInstance. The public initToken and updateToken overloads all lead into one private initToken.
 * That method initializes the SDK once, checks the app name and key, and caches them in static
 * fields. It then starts a token request whose outcome reaches the caller's InitResultListener as
 * a token plus one of the STATUS_ codes. getTokenResult reads the current token and, when none is
 * available, restarts initialization from the cached name and key.
 */
package com.alipay.deviceid.legacy;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.legacy.config.Configuration;
import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.common.legacy.config.Locale;
import com.alipay.alipaysecuritysdk.face.legacy.APDID;
import com.alipay.alipaysecuritysdk.face.legacy.APSecuritySdk;
import com.alipay.alipaysecuritysdk.modules.util.DeviceIdHelper;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.alipaysecuritysdk.modules.y.StringSanitizer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class APDeviceTokenClient {

  /**
   * Volatile so the double-checked locking in getInstance never publishes a partly built instance.
   */
  private static volatile APDeviceTokenClient deviceTokenClientInstance;

  /**
   * Set only after SDK init succeeds, so a failed init is retried on the next initToken call; it
   * is per instance, but the instance is a singleton.
   */
  private boolean hasInited = false;
  private Context context = null;
  private AtomicBoolean isRepInitializing = new AtomicBoolean(false);

  /**
   * Together with appKeyClientCache, holds the last name and key that passed validation in
   * initToken; getTokenResult reuses the pair to restart initialization.
   */
  private static String appNameCache = "";

  private static String randomStr = "";
  private static String appKeyClientCache = "";
  private static String DEEPSEC_BIZ_TOKEN = "YOUR_DEEPSEC_BIZ_TOKEN";

  private APDeviceTokenClient(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("DeviceTokenClient initialization error: context is null.");
    } else {
      this.context = context;
    }
  }

  /**
   * Same as the four-argument overload with no md5/traceid map.
   */
  public void initToken(String name, String appKeyClient, InitResultListener initResultListener) {
    initToken(name, appKeyClient, null, false, initResultListener);
  }

  /**
   * 必须要传递appKeyClient，否则回调STATUS_APPKEYCLIENT_EMPTY
   *
   * @param name               接入方业务能力名称
   * @param appKeyClient       接入方的appKeyClient
   * @param map                可选的md5与traceid，如果无则传null
   * @param initResultListener 初始化结果回调
   **/
  public void initToken(String name, String appKeyClient, Map<String, String> map,
      InitResultListener initResultListener) {
    initToken(name, appKeyClient, map, false, initResultListener);
  }

  /**
   * 设置初始化环境
   *
   * @param envMode 环境，未知值时使用ONLINE
   */
  public static void setEnvConfig(int envMode) {
    // The public ENVIRONMENT_ constants are not passed through unchanged: ENVIRONMENT_PRE (2)
    // sends 1 and ENVIRONMENT_DAILY (1) sends 3, while ENVIRONMENT_ONLINE and any unknown value
    // fall to the default and send 0.
    switch (envMode) {
      case ENVIRONMENT_DAILY:
        APSecuritySdk.getInstance().setConfiguration(Locale.China, 3);
        break;
      case ENVIRONMENT_PRE:
        APSecuritySdk.getInstance().setConfiguration(Locale.China, 1);
        break;
      case ENVIRONMENT_SIT:
        APSecuritySdk.getInstance().setConfiguration(Locale.China, 2);
        break;
      case ENVIRONMENT_AAA:
        APSecuritySdk.getInstance().setConfiguration(Locale.China, 4);
        break;
      default:
        APSecuritySdk.getInstance().setConfiguration(Locale.China, 0);
        break;
    }
  }

  /**
   * 获取单例
   *
   * @return 单例
   */
  public static APDeviceTokenClient getInstance(Context context) {
    // Only the first call constructs the client, so the Context from that call is kept and
    // contexts passed later are ignored; a null context on that first call throws
    // IllegalArgumentException.
    if (deviceTokenClientInstance == null) {
      synchronized (APDeviceTokenClient.class) {
        if (deviceTokenClientInstance == null) {
          deviceTokenClientInstance = new APDeviceTokenClient(context);
        }
      }
    }
    return deviceTokenClientInstance;
  }

  /**
   * getTokenResult fills only apdidToken; apdid and clientKey are always left as empty strings.
   */
  public static class TokenResult {
    public String apdid;
    public String apdidToken;
    public String clientKey;
  }

  /**
   * 使用缓存的appName获取token
   *
   * @return TokenResult
   */
  public TokenResult getTokenResult() {
    // Passes the cached app name as the request id; it is empty until an initToken call has passed
    // validation.
    return getTokenResult(appNameCache);
  }

  /**
   * 获取token，为空时用缓存的参数重新初始化
   *
   * @return TokenResult
   */
  public TokenResult getTokenResult(String requestId) {
    final TokenResult result = new TokenResult();
    result.apdid = "";
    result.clientKey = "";
    result.apdidToken = "";
    // Any exception from the SDK leaves apdidToken at its empty default, which sends control to
    // the re-initialization branch below.
    try {
      result.apdidToken = APDID.getTokenResult(requestId).apdidToken;
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result.apdidToken != null && !"".equals(result.apdidToken)) {
      SdkLogger.log("SEC_SDK-apdid", "gettoken " + appNameCache);
      return result;
    } else if (appNameCache != null && appKeyClientCache != null && !"".equals(appNameCache)
        && !"".equals(appKeyClientCache)) {
      // Restarts initialization with a no-op listener and returns the still-empty result right
      // away, so the token can only be seen by a later getTokenResult call.
      initToken(appNameCache, appKeyClientCache, new InitResultListener() {
        @Override
        public void onResult(String apdidToken, int code) {
        }
      });
      return result;
    } else {
      // Reached when there is no token and no cached name/key pair, so nothing is retried; this
      // also turns a null token into an empty string.
      result.apdidToken = "";
    }
    return result;
  }

  /**
   * @param map 可选，其中的md5与traceid放入请求参数
   */
  private void initToken(String appName, String appKeyClient, Map<String, String> map,
      boolean isUpdateToken, InitResultListener initResultListener) {
    // SDK initialization runs before the argument checks below, so the app name from the first
    // call configures the SDK even if that call is then rejected as empty.
    try {
      // 自带初始化
      if (!hasInited) {
        String salt = "";
        // The name "zorro" selects the FinTech locale and passes DEEPSEC_BIZ_TOKEN as the salt;
        // every other name uses the China locale with an empty salt.
        if (StringSanitizer.isEqual(appName, "zorro")) {
          salt = DEEPSEC_BIZ_TOKEN;
          APSecuritySdk.getInstance().setConfiguration(appName, Locale.FinTech, 0);
        } else {
          APSecuritySdk.getInstance().setConfiguration(appName, Locale.China, 0);
        }
        APSecuritySdk.getInstance().init(context, appName, salt);
        hasInited = true;
      }
    } catch (Exception e) {
      // An init failure is only printed and hasInited stays false, so the next call tries again;
      // the token request below still goes ahead.
      e.printStackTrace();
    }

    if (StringSanitizer.isEmpty(appName)) {
      if (initResultListener != null) {
        initResultListener.onResult("", STATUS_APPNAME_EMPTY);
      }
      return;
    }

    if (StringSanitizer.isEmpty(appKeyClient)) {
      if (initResultListener != null) {
        initResultListener.onResult("", STATUS_APPKEYCLIENT_EMPTY);
      }
      return;
    }

    // The caches are updated only after both checks pass, so a rejected call never overwrites the
    // pair getTokenResult retries with.
    appKeyClientCache = appKeyClient;
    appNameCache = appName;

    Map<String, String> apiParamsMap = new HashMap<String, String>();
    apiParamsMap.put("appKeyClient", appKeyClient);
    //openapi 为该业务传递数据包标记
    apiParamsMap.put("appchannel", "openapi");
    // md5 and traceid are added only for a non-empty map, and a missing key becomes an empty
    // string: a map holding just md5=abc yields md5=abc and traceid="".
    if (map != null && map.size() > 0) {
      String md5 = map.get("md5");
      String traceId = map.get("traceid");
      apiParamsMap.put("md5", md5 == null ? "" : md5);
      apiParamsMap.put("traceid", traceId == null ? "" : traceId);
    }
    try {
      // Both branches use the same parameters and callback logic. Success gives STATUS_OK with the
      // SDK's token, failure gives STATUS_UNKNOWD with an empty token, and a null listener makes
      // the callback do nothing.
      if (isUpdateToken) {
        APDID.updateToken(appName, apiParamsMap,
            new com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener() {
              @Override
              public void onResult(Boolean isSuccess,
                  com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult result, String message) {
                if (initResultListener == null){
                    return;
                }
                if(isSuccess){
                    initResultListener.onResult(result.apdidToken,STATUS_OK);
                  } else{
                    SdkLogger.log("SEC_SDK-apdid", "init apdid failed " + message);
                    initResultListener.onResult("", STATUS_UNKNOWD);
                  }
              }
            });
      } else {
        APDID.initToken(appName, apiParamsMap,
            new com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener() {
              @Override
              public void onResult(Boolean isSuccess,
                  com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult result, String message) {
                if (initResultListener == null){
                    return;
                }
                if(isSuccess){
                    initResultListener.onResult(result.apdidToken,STATUS_OK);
                  } else{
                    SdkLogger.log("SEC_SDK-apdid", "init apdid failed " + message);
                    initResultListener.onResult("", STATUS_UNKNOWD);
                  }
              }
            });
      }
      return;
    } catch (Exception e) {
      // An exception while starting either SDK request is reported as STATUS_MODULE_NOT_FOUND.
      if (initResultListener != null) {
        initResultListener.onResult("", STATUS_MODULE_NOT_FOUND);
      }
    }
  }

  /**
   * 更新token
   *
   * @param appName            同初始化接口
   * @param appKeyClient       同初始化接口
   * @param map                同初始化接口
   * @param initResultListener 同初始化接口
   */
  public void updateToken(String appName, String appKeyClient, Map<String, String> map,
      InitResultListener initResultListener) {
    // Same flow as initToken, including the one-time SDK init and the validation, but the request
    // goes through the SDK's updateToken.
    initToken(appName, appKeyClient, map, true, initResultListener);
  }

  public interface InitResultListener {

    void onResult(String apdidToken, int code);
  }

  public static final int ENVIRONMENT_ONLINE = 0x00;
  public static final int ENVIRONMENT_DAILY = 0x01;
  public static final int ENVIRONMENT_PRE = 0x02;
  public static final int ENVIRONMENT_SIT = 0x03;
  public static final int ENVIRONMENT_AAA = 0x04;

  /**
   * Result codes passed to InitResultListener.onResult; every code other than STATUS_OK comes with
   * an empty token.
   */
  public static final int STATUS_OK = 0;
  public static final int STATUS_UNKNOWD = 1;
  public static final int STATUS_APPNAME_EMPTY = 2;
  public static final int STATUS_APPKEYCLIENT_EMPTY = 3;
  public static final int STATUS_MODULE_NOT_FOUND = 4;

  /**
   * 设置网关地址
   *
   * @param gatewayAddress 网关地址
   */
  public static void setGatewayAddress(String gatewayAddress) {
    APSecuritySdk.getInstance().setConfiguration(Configuration.createConfiguration(gatewayAddress, 0));
  }

  /**
   * Returns null for a null context but an empty string when the helper throws, so callers can
   * tell the two cases apart.
   */
  public String getExactID(Context context) {
    if (context == null) {
      return null;
    }
    try {
      return DeviceIdHelper.getExactId(context);
    } catch (Throwable t) {
      return "";
    }
  }

  public void setConfiguration(String name, Configuration configuration) {
    // configuration must not be null, because its locale, gateway and envMode are read for the log
    // before it is stored.
    SdkLogger.log("SEC_SDK-sdk", "set local: " + configuration.locale + ", gateway:" + configuration.gateway + ", env:" + configuration.envMode);
    GlobalConfig.setConfiguration(name, configuration);
  }
}
