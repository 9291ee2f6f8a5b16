/*
 * Posts a request body as JSON to the request URL and turns the reply into an HttpResponse. For
 * https URLs the server is checked against certificates bundled as raw resources
 * com_sdk_base_certificate_0, _1 and so on, or against the platform default trust when there are
 * none. The code becomes the reply's JSON "code" field, else the HTTP status, or -1 when the
 * exchange fails. Failures while building the connection are rethrown unchecked.
 */
package com.gg.sdk.event.log.http;

import android.content.Context;
import android.text.TextUtils;

import com.gg.sdk.event.log.EventFactory;
import com.gg.sdk.event.log.y.AppContextHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class HttpClient {

    public static HttpResponse post(HttpRequest request) {
        URL url;
        try {
            // A null or malformed URL throws here and is rethrown by the outer catch.
            url = new URL(request.getUrl());
            HttpURLConnection urlConnection = null;

            String baseUrl = request.getUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                throw new RuntimeException("url is null");
            }
            if (baseUrl.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();

                //对服务器证书进行校验, 如果没有配置证书则使用系统默认的证书校验
                Context context = AppContextHolder.context;
                // Only https needs the context, for its resource lookup; a missing context is
                // rethrown to the caller.
                if (context == null) throw new NullPointerException("context == null");
                SSLSocketFactory sslSocketFactory = null;

                // getIdentifier returns 0 for a missing resource, so ids are collected from suffix
                // 0 upward until the first gap; with _0, _1 and _3 present, only _0 and _1 are
                // used.
                int certificateId = context.getResources(). getIdentifier(("com_sdk_base_certificate_" + 0), "raw", context.getPackageName());
                List<Integer> idList = new ArrayList<>();
                int i = 0;
                while (certificateId != 0) {
                    idList.add(certificateId);
                    certificateId = context.getResources().getIdentifier(("com_sdk_base_certificate_" + (++i)), "raw", context.getPackageName());
                }

                try {
                    if (idList.size() == 0) {
                        //使用系统默认的证书校验
                        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                    } else {
                        //手机证书验证
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        //创建一个默认类型的KeyStore
                        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        //加载信任的证书到KeyStore
                        keyStore.load(null, null);
                        // Each certificate is stored with its list index as alias, and the trust
                        // manager built from this store accepts only these certificates, not the
                        // system ones.
                        for (int j = 0; j < idList.size(); j++) {
                            InputStream is = context.getResources().openRawResource(idList.get(j));
                            keyStore.setCertificateEntry(String.valueOf(j), cf.generateCertificate(is));
                            if (is != null) {
                                is.close();
                            }
                        }
                        //创建一个默认类型的TrustManagerFactory
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        //用我们之前的keyStore实例初始化TrustManagerFactory,这样tmf就会信任keyStore中的证书
                        tmf.init(keyStore);
                        //创建一个默认类型的SSLContext
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        //用上面得到的trustManagers初始化SSLContext，这样sslContext就会信任keyStore中的证书
                        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
                        sslSocketFactory = sslContext.getSocketFactory();
                    }
                } catch (Exception e) {
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            // 设置连接超时为60秒
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);
            // 设置请求内容类型为JSON, 请求方式为POST
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");
            // 不使用缓存
            urlConnection.setUseCaches(false);
            // 设置此方法,允许向服务器输出内
            urlConnection.setDoInput(true);
            // setDoOutput(true) is what lets getOutputStream below succeed.
            urlConnection.setDoOutput(true);

            StringBuffer sb = new StringBuffer();

            HttpResponse response = new HttpResponse(request);
            // -1 stays if anything below throws before a status is read.
            response.setCode(-1);

            try {
                //POST请求
                byte[] body = request.getBody().getBytes("UTF-8");
                //获得OutputStream, 写入post数据
                OutputStream out = urlConnection.getOutputStream();
                // getOutputStream has already opened the connection, so the connect call that
                // follows has no further effect.
                out.write(body);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                response.setCode(responseCode);

                InputStream in;
                // A status of 400 or above is read from the error stream; if that stream is null,
                // the reader throws and the code becomes -1.
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    //请求失败
                    in = urlConnection.getErrorStream();
                } else {
                    in = urlConnection.getInputStream();
                }
                // No charset is given, so the reply is decoded with the platform default.
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(inputStreamReader);
                String read = null;
                while ((read = br.readLine()) != null) {
                    sb.append(read);
                }
                // The reply must be one JSON object; an HTTP 200 with a plain text body throws
                // here and yields -1.
                JSONObject jsonObject = new JSONObject(sb.toString());
                // A "code" field overrides the status: {"code":0} gives 0, while {} after HTTP 200
                // keeps 200; errMsg becomes "" when absent.
                int code = jsonObject.optInt("code", responseCode);
                String message = jsonObject.optString("errMsg");

                response.setCode(code);
                response.setMessage(message);
            } catch (Exception e) {
                EventFactory.getDebugLogger().log(e.getMessage());
                response.setCode(-1);
                response.setMessage(e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return response;
        } catch (Throwable e) {
            // Any Throwable from setup, checked ones included, leaves unchanged through rethrow.
            throw rethrow(e);
        }

    }

    // 将受检异常原样抛出, 无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, while
        // the erased cast throws the original object; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }

}
