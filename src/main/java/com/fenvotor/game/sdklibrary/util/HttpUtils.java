/*
 * Sends signed HTTP GET and JSON POST requests through one shared OkHttp client and returns the
 * response body as a string. initConfig must run first, because the base URL, app code and secret
 * are static fields read on every call. get and post both build the full URL, join app code,
 * timestamp, nonce, encoded path plus query (and the JSON body for POST) and the secret,
 * Base64-encode that string, and sign it. The result travels in the X-Signature header beside
 * X-Timestamp and X-Nonce. get makes its own timestamp and nonce, while callers of postJson and
 * postObject pass theirs in.
 */
package com.fenvotor.game.sdklibrary.util;

import android.util.Base64;

import com.fenvotor.game.sdklibrary.excption.GamemamaException;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 工具类，基于 OkHttp，请求带签名、时间戳和随机数请求头。
 */
public class HttpUtils {

    /**
     * Seconds, used for both the connect and the read timeout of CLIENT.
     */
    private static final int DefaultTimeout = 20;

    /**
     * Empty until initConfig runs; get and post read these three fields at call time, so a later
     * initConfig changes every request after it.
     */
    private static String mAppCode = "";
    private static String mAppSecret = "";
    private static String mBaseURL = "";

    private static final Gson gson = new Gson();

    /**
     * Built once during class initialization and shared by get and post.
     */
    private static final OkHttpClient CLIENT;

    static {
        // 使用系统默认的证书校验配置 SSLContext
        try {
            // Passing a null KeyStore to init makes the factory use the platform's default trust
            // anchors, and the first manager is cast to X509TrustManager so OkHttp can be given it
            // together with the socket factory.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new java.security.SecureRandom());
            CLIENT = new OkHttpClient.Builder()
                    .connectTimeout(DefaultTimeout, TimeUnit.SECONDS)
                    .readTimeout(DefaultTimeout, TimeUnit.SECONDS)
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();
        } catch (Exception e) {
            // A failure here fails class initialization, so no method of HttpUtils can be used
            // afterwards.
            throw new GamemamaException("SSL configuration failed", e);
        }
    }

    private static final String SignType = "HmacSHA256";

    private HttpUtils() {
        // Throwing here stops instances from being made even through reflection.
        throw new IllegalStateException("HttpUtils class");
    }

    /**
     * 生成HMAC-SHA256签名（Base64 编码，不换行）
     */
    public static String generateHmacSha256Signature(String data) {
        // Keyed with mAppSecret as UTF-8 bytes; get and post pass in the Base64 text of the
        // signing string, not the raw string.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(
                    mAppSecret.getBytes(StandardCharsets.UTF_8),
                    "HmacSHA256");
            mac.init(secretKey);
            byte[] hmacData = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line so it fits in a single header value.
            return Base64.encodeToString(hmacData, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("HMAC-SHA256签名生成失败", e);
        }
    }

    private static String generateMd5Signature(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Unlike the HMAC path, getBytes() here uses the platform default charset.
            byte[] digest = md.digest(data.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Single-digit values get a leading zero, e.g. byte 0x0A gives "a" then "0a", so
                // 16 digest bytes always give 32 hex characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5签名生成失败", e);
        }
    }

    public static String get(String httpUrl, Map<String, String> parameter) throws IOException, NoSuchAlgorithmException {
        HttpUrl httpUrlObj = getHttpUrl(httpUrl, parameter);

        // 构建包含参数的完整请求路径
        String requestPath = httpUrlObj.encodedPath();
        if (httpUrlObj.encodedQuery() != null && !httpUrlObj.encodedQuery().isEmpty()) {
            requestPath += "?" + httpUrlObj.encodedQuery();
        }

        // Whole seconds since the epoch, sent as X-Timestamp.
        long unixTimeStamp = System.currentTimeMillis() / 1000;
        // A new random UUID for each call, sent as X-Nonce.
        String nonce = UUID.randomUUID().toString();

        // 使用包含参数的请求路径进行签名
        String signMessage = String.format("%s%s%s%s%s",
                mAppCode,
                unixTimeStamp,
                nonce,
                requestPath,  // 使用带参数的路径
                mAppSecret
        );
        String base64SignMessage = Base64.encodeToString(signMessage.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // The comparison with SignType picks between HMAC-SHA256 (Base64 output) and MD5
        // (lowercase hex output).
        String signString = SignType.equals("HmacSHA256")
                ? generateHmacSha256Signature(base64SignMessage)
                : generateMd5Signature(base64SignMessage);

        Request request = new Request.Builder()
                .url(httpUrlObj.toString())
                .header("X-Signature", signString)
                .header("X-Timestamp", String.valueOf(unixTimeStamp))
                .header("X-Nonce", nonce)
                .build();

        LogUtils.i("HttpUtils","get signString="+signString);
        LogUtils.i("HttpUtils","get Timestamp="+unixTimeStamp);
        LogUtils.i("HttpUtils","get nonce="+nonce);

        // execute blocks the calling thread, so on Android this must not run on the main thread.
        // HTTP error statuses do not throw, and their body text is returned too. A missing body
        // gives null.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() != null ? response.body().string() : null;
        }
    }


    /**
     * 构建带参数的完整URL
     */
    private static HttpUrl getHttpUrl(String httpUrl, Map<String, String> parameter) {
        // HttpUrl.parse returns null when the joined string is not an absolute http or https URL,
        // and requireNonNull then throws a NullPointerException.
        HttpUrl httpUrlObj = Objects.requireNonNull(HttpUrl.parse(mBaseURL + httpUrl));
        HttpUrl.Builder builder = httpUrlObj.newBuilder();

        // A null map adds no query parameters; values are percent-encoded by addQueryParameter.
        if (parameter != null) {
            for (Map.Entry<String, String> entry : parameter.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 初始化配置
     */
    public static void initConfig(String appCode, String appSecret, String baseURL) {
        HttpUtils.mAppCode = appCode;
        HttpUtils.mAppSecret = appSecret;
        HttpUtils.mBaseURL = baseURL;
    }

    /**
     * Signs the same way as get but puts the JSON body between the request path and the secret, so
     * the server must see the exact same body string.
     */
    private static String post(String httpUrl, Map<String, String> parameter, String json, long unixTimeStamp, String nonce) throws IOException, NoSuchAlgorithmException {
        HttpUrl httpUrlObj = getHttpUrl(httpUrl, parameter);


        // 构建包含参数的完整请求路径
        String requestPath = httpUrlObj.encodedPath();
        if (httpUrlObj.encodedQuery() != null && !httpUrlObj.encodedQuery().isEmpty()) {
            requestPath += "?" + httpUrlObj.encodedQuery();
        }

        String signMessage = String.format("%s%s%s%s%s%s",
                mAppCode,
                unixTimeStamp,
                nonce,
                requestPath,  // 使用带参数的路径
                json,
                mAppSecret
        );
        String base64SignMessage = Base64.encodeToString(signMessage.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        String signString = SignType.equals("HmacSHA256")
                ? generateHmacSha256Signature(base64SignMessage)
                : generateMd5Signature(base64SignMessage);

        LogUtils.i("HttpUtils","post signString='"+signString+"'");

        // With no charset in the media type, OkHttp encodes the string as UTF-8, which matches the
        // UTF-8 bytes used for signing.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(httpUrlObj.toString())
                .post(body)
                .header("X-Signature", signString)
                .header("X-Timestamp", String.valueOf(unixTimeStamp))
                .header("X-Nonce", nonce)
                .build();

        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() != null ? response.body().string() : null;
        }
    }

    /**
     * Sends the caller's JSON string as is, so any whitespace in it is part of the signature.
     */
    public static String postJson(String httpUrl, Map<String, String> parameter, String json, long unixTimeStamp, String nonce) throws IOException, NoSuchAlgorithmException {
        return post(httpUrl, parameter, json, unixTimeStamp, nonce);
    }

    public static <T> String postObject(String httpUrl, Map<String, String> parameter, T object, long unixTimeStamp, String nonce) throws IOException, NoSuchAlgorithmException {
        // Gson's compact output is sent as it is, whitespace inside string values included, so
        // the body that is sent and the body that is signed are the same exact string.
        String json = gson.toJson(object);
        return post(httpUrl, parameter, json, unixTimeStamp, nonce);
    }

}
