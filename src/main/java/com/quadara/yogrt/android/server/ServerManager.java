/*
 * Builds one cached Retrofit client for YogrtService and stamps every outgoing request with signed
 * authorization headers and device identifiers. getService creates the adapter once under the
 * class lock. Its interceptor reads the current access token and values cached in SharedPref,
 * calls getAuthorizationHeaders, and adds the resulting headers. getAndroidId, getLocalMacAddress
 * and getGoogleAdId write identifiers under the same SharedPref keys the interceptor reads, so
 * those optional headers appear only after the helpers have run. getDeviceInfo is called from the
 * interceptor only when no device id is cached yet.
 */
package com.quadara.yogrt.android.server;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.utils.Build;
import com.quadara.yogrt.commons.constant.Client;
import com.quadara.yogrt.commons.util.GeneratorUtils;
import com.quadara.yogrt.commons.util.HashUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class ServerManager {

    /**
     * Built on the first getService call and returned unchanged afterwards, so the Context passed
     * to later calls has no effect.
     */
    private static YogrtService mYogrtService = null;

    /**
     * This holds the most recent nonce. Each getAuthorizationHeaders call overwrites it, one call
     * at a time.
     */
    private static String nonce;

    private static int REQUEST_PERMISSION;

    /**
     * The class lock stops two concurrent first calls from each building an adapter. Only the
     * first caller's application context is captured by the interceptor.
     */
    public synchronized static YogrtService getService(Context context) {
        if (mYogrtService == null) {
            // The interceptor keeps this context for the life of the process, so the application
            // context is held rather than the caller's, which may be an Activity.
            final Context applicationContext = context.getApplicationContext();
            String end_point = Build.getHttpServer();

            // This sets keep-alive off for every HttpURLConnection in the process, not just this
            // client, in line with the Connection: close header added to each request.
            System.setProperty("http.keepAlive", "false");

            UrlConnectionClient client = new UrlConnectionClient() {
                @Override
                protected HttpURLConnection openConnection(Request request) throws IOException {
                    HttpURLConnection connection = super.openConnection(request);
                    // Only the connect timeout is set, to 10000 ms (10 s); the read timeout stays
                    // at the client default.
                    connection.setConnectTimeout(10000);
                    return connection;
                }
            };

            // BASIC keeps auth headers and tokens out of the log
            RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.BASIC;
            RestAdapter adapter = new RestAdapter.Builder()
                    .setClient(client)
                    .setEndpoint(end_point)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {

                            // This runs on every request. Before login the token is null, so uid
                            // and oauth_token stay null; the Authorization value then begins with
                            // the text "null" and the X-abn-uid header carries null.
                            AccessToken accessToken = YogrtSdk2.getInstance().getAccessToken();

                            String uid = null;
                            String oauth_token = null;
                            if (accessToken != null) {
                                uid = accessToken.getUid();
                                oauth_token = accessToken.getToken();
                            }
                            String app_token = SharedPref.read("yogrt_app_token", applicationContext);
                            Map<String, String> oauthHeaders = getAuthorizationHeaders(app_token, oauth_token, uid);
                            for (Map.Entry<String, String> entry : oauthHeaders.entrySet()) {
                                request.addHeader(entry.getKey(), entry.getValue());
                            }

                            // The device id is computed once and cached. If getDeviceInfo returns
                            // "" because the phone-state permission is missing, that empty value
                            // is stored, and the next request tries again.
                            String device_id = SharedPref.read("X-abn-deviceid", applicationContext);
                            if (TextUtils.isEmpty(device_id)) {
                                device_id = getDeviceInfo(applicationContext);
                                SharedPref.write("X-abn-deviceid",device_id,applicationContext);
                            }
                            request.addHeader("X-abn-client", Client.ANDROID.name());
                            request.addHeader("X-abn-deviceid", device_id);
                            request.addHeader("X-abn-version", String.valueOf(Build.getVersion()));

                            // These four headers are sent only when a helper has already cached a
                            // non-empty value under the matching key.
                            String android_id = SharedPref.read("X-abn-android_id", applicationContext);
                            if (!TextUtils.isEmpty(android_id))
                                request.addHeader("X-abn-android_id", android_id);

                            String mac = SharedPref.read("X-abn-mac", applicationContext);
                            if (!TextUtils.isEmpty(mac))
                                request.addHeader("X-abn-mac", mac);

                            String gps_adid = SharedPref.read("X-abn-gps_adid", applicationContext);
                            if (!TextUtils.isEmpty(gps_adid))
                                request.addHeader("X-abn-gps_adid", gps_adid);

                            String referrer = SharedPref.read("X-abn-referrer", applicationContext);
                            if (!TextUtils.isEmpty(referrer))
                                request.addHeader("X-abn-referrer", referrer);

                            request.addHeader("X-abn-uid", uid);
                            request.addHeader("X-abn-app-id", app_token);
                            // The same app token is sent both as the app id and as the app token.
                            request.addHeader("X-abn-app-token", app_token);
                            request.addHeader("Connection","close");
                        }
                    })
                    .setLogLevel(logLevel).build();

            mYogrtService = adapter.create(YogrtService.class);

        }
        return mYogrtService;
    }

    /**
     * Without READ_PHONE_STATE this returns "". Otherwise it builds "id-mac": the id is the
     * telephony device id, falling back to the Wi-Fi MAC, then to ANDROID_ID. For example, with
     * device id D and MAC M the result is "D-M"; with no device id it is "M-M". Any exception
     * yields a random UUID, which the interceptor then caches as the device id.
     */
    public static String getDeviceInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            String device_id = tm.getDeviceId();
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();

            if (TextUtils.isEmpty(device_id))
                device_id = mac;

            if (TextUtils.isEmpty(device_id))
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            // If the MAC is null, string concatenation writes the text "null" after the dash.
            return device_id + "-" + mac;
        } catch (Exception e) {
            e.printStackTrace();
            return UUID.randomUUID().toString();
        }
    }

    /**
     * Reads ANDROID_ID, caches it under the key the interceptor reads for X-abn-android_id, and
     * returns it. Any exception returns null, and nothing is written.
     */
    public static String getAndroidId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPref.write("X-abn-android_id" ,android_id,context);
            return android_id;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is cached under the X-abn-mac key. On the API 23+ branch, the method returns ""
     * when wlan0 has no hardware address, and null when no wlan0 interface is found or an
     * exception occurs.
     */
    public static String getLocalMacAddress(Context context) {
        String mac = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // WifiInfo no longer reports the real MAC, so read it from the wlan0 interface
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X formats a byte as two uppercase hex digits, treating negative bytes
                        // as unsigned. For example, bytes 0x0A and 0x1B give "0A:1B:", and the
                        // trailing colon is trimmed below to "0A:1B".
                        res1.append(String.format("%02X:", b));
                    }

                    // This guards a zero-length address, where deleteCharAt(-1) would throw.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    mac = res1.toString();
                    SharedPref.write("X-abn-mac" ,mac ,context);
                    break;
                }
            } catch (Exception e) {
                mac = null;
            }

        }
        else {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
                SharedPref.write("X-abn-mac" ,mac ,context);
            }catch (Exception e){
                e.printStackTrace();
                mac = null;
            }

        }

        return mac;

    }

    /**
     * Returns whatever id is cached now. If that is empty, it starts a background thread, because
     * Play Services refuses this lookup on the main thread. The fetched id reaches callers and
     * request headers only on later calls. Each call made while the cache is still empty starts
     * another thread.
     */
    public static String getGoogleAdId(final Context context) {
        String google_adid  = SharedPref.read("X-abn-gps_adid" ,context);
        if (TextUtils.isEmpty(google_adid)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String adId = adInfo.getId();
                        SharedPref.write("X-abn-gps_adid" ,adId ,context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return google_adid;
    }

    /**
     * Synchronized because each call overwrites the shared static nonce. The Authorization value
     * is "token:signature", and the map also carries the millisecond timestamp and the nonce. The
     * timestamp is sent but does not go into the signature.
     */
    public static synchronized Map<String, String> getAuthorizationHeaders(String app_key, String oauth_token, String uid) {
        String timestamp = "" + System.currentTimeMillis();
        nonce = GeneratorUtils.nonce("");
        String signature = signature(app_key, oauth_token, uid, nonce);
        String authorization = oauth_token + ":" + signature;
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Authorization", authorization);
        result.put("X-abn-timestamp", timestamp);
        result.put("X-abn-nonce", nonce);

        return result;
    }

    // SHA-256 hex over app token, user token, uid and nonce joined by fixed separators
    private static String signature(String appToken, String token,
                                    String uid, String nonce) {
        // For appToken A, token T, uid U and nonce N, the signed string is "$A%T/U#N^". Null
        // arguments are appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("$").append(appToken).append("%").append(token)
                .append("/").append(uid).append("#").append(nonce).append("^");
        return HashUtils.toHex(HashUtils.sha256(sb.toString()));
    }
}
