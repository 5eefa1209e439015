/*
 * Turns an HttpResponse into an integer errorCode and a user-facing resultMsg, and builds
 * synthetic error responses for interceptors. A successful response is parsed as JSON, and its ret
 * and msg fields are taken. A response carrying an exception is classified by exception type; when
 * the request asks for certificate checks, its cause chain is then scanned for clock or Wi-Fi
 * proxy problems, using the device's network type. The remaining cases describe empty or non-200
 * responses. Negative codes come from this class's own parsing or defaults, and codes from 20000
 * upward mark network failures.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.centauri.comm.CTILog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateNotYetValidException;

import javax.security.cert.CertificateExpiredException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import text.StrBuilder;
import utils.CryptoUtil;
import http.HttpRequest;
import http.HttpResponse;

public final class ResultBuilder {
    /**
     * Both fields keep these defaults when no constructor branch sets them, for example with a
     * null context.
     */
    public String resultMsg = "default_resultMsg";

    public int errorCode = -1;

    public static HttpResponse buildErrorResponse(int errorCode, String errorMessage) {
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.exception = null;
        // 内部定义httpResponse.code为100 表示自定义错误
        httpResponse.code = 100;
        // ret is written as a quoted string, so a reader that uses optString and parseInt, as the
        // constructor does, gets the integer back.
        httpResponse.body = "{\"ret\": \"" + errorCode + "\", \"msg\":\""
                + errorMessage + "\"}";
        return httpResponse;
    }

    public ResultBuilder(Context context, HttpResponse httpResponse) {
        if (httpResponse.isSuccess()) //successResponse
        {
            // Wraps a bare body in braces only when it has neither brace, so "ret":"0" becomes
            // {"ret":"0"}. A body with just one of the two braces is left as is and may fail to
            // parse.
            if (!TextUtils.isEmpty(httpResponse.body)
                    && !httpResponse.body.startsWith("{")
                    && !httpResponse.body.endsWith("}"))
                httpResponse.body = StrBuilder.of("{")
                        .append(httpResponse.body)
                        .append("}")
                        .toString();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(httpResponse.body);
            } catch (JSONException e) {
                e.printStackTrace();
                // Distinct negative codes tell the local failures apart: -101 for an unparsable
                // body, -102 for a missing or empty ret, and -103 for a non-integer ret.
                errorCode = -101;
                resultMsg = "The system is busy, please try again later";
                return;
            }

            String ret = jsonObject.optString("ret");
            if (!TextUtils.isEmpty(ret)) {
                try {
                    errorCode = Integer.parseInt(ret);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorCode = -103;
                    resultMsg = "The system is busy, please try again later";
                    return;
                }
                // msg is read only after ret has parsed, and optString gives an empty string when
                // msg is absent.
                resultMsg = jsonObject.optString("msg");
            } else {
                errorCode = -102;
                resultMsg = "The system is busy, please try again later";
            }
        } else if (null != httpResponse.exception) // is error response
        {
            if (context != null) {
                // The two timeout checks must come before IOException, because both timeout types
                // are IOException subclasses and would otherwise be reported as 20005.
                if (httpResponse.exception instanceof ConnectTimeoutException) {
                    resultMsg = "Network connection timed out, please check the network";
                    errorCode = 20001;
                } else if (httpResponse.exception instanceof SocketTimeoutException) {
                    resultMsg = "The network response timed out, please check the network";
                    errorCode = 20002;
                } else if (httpResponse.exception instanceof IOException) {
                    resultMsg = "The network connection is abnormal, please check the network";
                    errorCode = 20005;
                } else {
                    resultMsg = "Network error, please try again later";
                    errorCode = 20000;
                }

                Throwable throwable = httpResponse.exception;

                HttpRequest request = httpResponse.request;

                // 需要证书校验时 沿异常链逐层检测系统时间和代理问题
                if (request != null && request.isCertCheckEnabled()) {
                    // Each level of the cause chain, starting at the top exception, can overwrite
                    // errorCode and resultMsg, so the last matching level wins. For example, a
                    // top-level IOException with no cause, whose message matches none of the
                    // checks, ends as 20101, while a lone SocketTimeoutException like that keeps
                    // 20002.
                    do {
                        boolean timeIllegal = false;
                        if (throwable instanceof CertificateExpiredException || throwable instanceof CertificateNotYetValidException) {
                            timeIllegal = true;
                        } else {
                            String description = throwable.toString();
                            if (!TextUtils.isEmpty(description)) {
                                if ((description.contains("validation time")
                                        && description.contains("current time"))
                                        || (description.contains("GMT")
                                        && description.contains("compared to"))
                                ) {
                                    timeIllegal = true;
                                } else if (description.contains("Could not validate certificate")) {
                                    // Converts milliseconds to seconds so the clock can be
                                    // compared with the preset. A clock that is above zero but
                                    // earlier than the preset counts as wrong time.
                                    long currentTimestamp = System.currentTimeMillis() / 1000;

                                    // 预制的10位时间戳
                                    long PRESET_TIMESTAMP = 1451577600;

                                    if (currentTimestamp > 0 && PRESET_TIMESTAMP > currentTimestamp) {
                                        timeIllegal = true;
                                    }
                                }
                            }
                        }
                        if (timeIllegal) // 时间非法
                        {
                            errorCode = 20100;
                            resultMsg = StrBuilder.of("Your device system time is incorrect, please change it")
                                    .append(formatErrorCode(errorCode))
                                    .toString();
                        }

                        // The system's default proxy host, empty or null when none is set; it is
                        // used only for the Wi-Fi proxy check below.
                        String hostIp = Proxy.getDefaultHost();

                        /**
                         * 几个网络类型定义
                         * 0无网络
                         * 1000代表WiFi 网络
                         * 4代表4G网络
                         * 3代表3G网络
                         * 1或2代表其他移动网络
                         */
                        int networkType = getNetworkType(context);

                        // Proxy advice needs all three conditions: Wi-Fi (1000), a system proxy
                        // host, and a missing trust anchor at this level. It runs after the time
                        // check, so it overrides 20100 set at the same level.
                        boolean proxyBySystem = networkType == 1000 && !TextUtils.isEmpty(hostIp)
                                && throwable.toString().contains("Trust anchor for certification path not found");

                        if (proxyBySystem) //当前使用了系统的代理
                        {
                            // 提示用户取消代理
                            errorCode = 20102;
                            resultMsg = StrBuilder.of("Your wifi has a proxy set up, please change it")
                                    .append(formatErrorCode(errorCode))
                                    .toString();
                        }

                        // This applies to every level that is not a timeout or an unknown host,
                        // unless a level already gave the clock (20100) or proxy (20102) advice.
                        if (errorCode != 20100 && errorCode != 20102
                                && !(throwable instanceof ConnectTimeoutException)
                                && !(throwable instanceof SocketTimeoutException)
                                && !(throwable instanceof UnknownHostException)
                                ) {
                            errorCode = 20101;
                            resultMsg = StrBuilder.of("The system is busy, please try again later")
                                    .append(formatErrorCode(errorCode))
                                    .toString();
                        }

                    } while ((throwable = throwable.getCause()) != null);
                }

            } else {
                // With no context the network checks cannot run, so errorCode and resultMsg keep
                // their defaults.
                CTILog.e("CTIHttpResponse","http-core, context null!");
            }
        } else if (httpResponse.code == 200) {
            // Reached for a 200 response that is neither a success nor an exception. Only the
            // message changes, and errorCode stays -1.
            if (TextUtils.isEmpty(httpResponse.body))
                resultMsg = "Network connection returns empty results, please try again later";
        } else {
            // For example, code 404 gives "Network error (error code404)", and errorCode stays -1.
            resultMsg = StrBuilder.of("Network error (error code")
                    .append(httpResponse.code)
                    .append(")")
                    .toString();
        }
    }

    public static String formatErrorCode(int code) {
        // For example, 20100 gives (100-100-20100), which is appended to the messages of the
        // certificate-chain codes.
        return "(100-100-" + code + ")";
    }

    /**
     * Order matters: Wi-Fi is tested before the mobile types. The fallback covers any connected
     * network not matched above, giving 1 when CryptoUtil.isFastNetwork reports true and 2
     * otherwise. Any exception yields 0.
     */
    private static int getNetworkType(Context context) {
        try {
            if (!isConnected(context)) {
                return 0;
            }
            if (isWifi(context)) {
                return 1000;
            }
            if (is4G(context)) {
                return 4;
            }
            if (is3G(context)) {
                return 3;
            }
            return CryptoUtil.isFastNetwork(context) ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static boolean isConnected(Context context) {
        try {
            // Any exception, including a null context, yields false.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isWifi(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Matches by the active network's type name, compared case-insensitively with WIFI.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && "WIFI".equalsIgnoreCase(activeNetworkInfo.getTypeName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean is4G(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // True only for a connected mobile network whose telephony type is LTE. A missing
            // telephony service throws, and the exception is caught as false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && "MOBILE".equalsIgnoreCase(activeNetworkInfo.getTypeName())
                    && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()
                    == TelephonyManager.NETWORK_TYPE_LTE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean is3G(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && "MOBILE".equalsIgnoreCase(activeNetworkInfo.getTypeName())) {
                int type = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                // UMTS, EVDO_A, HSDPA, HSUPA and HSPA count as 3G; other non-LTE mobile types fall
                // through to the 1-or-2 fallback.
                return type == TelephonyManager.NETWORK_TYPE_UMTS
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || type == TelephonyManager.NETWORK_TYPE_HSDPA
                        || type == TelephonyManager.NETWORK_TYPE_HSUPA
                        || type == TelephonyManager.NETWORK_TYPE_HSPA;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
