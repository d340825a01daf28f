/*
 * Asks the server whether a user name is registered and returns the answer as a three-slot int
 * array. Slot 0 holds a status code, and slots 1 and 2 hold 1 or 0 flags read from the "exist" and
 * "exist_google" fields. The request is a form post signed with a checksum over the name, device
 * id, app settings and a millisecond timestamp, sent through a ServerAddress instance of its own.
 * Any failure becomes a negative code in slot 0 and leaves both flags at 0.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.ByteUtils;
import com.cmcm.cloud.common.utils.DeviceUtils;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.user.core.UserConfig;
import com.cmcm.cloud.user.core.server.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountExistRequest {
    private static final String checkUserPath = ServerAddress.baseUrl + "/check_user";

    private Context context = null;
    private ServerAddress netClient = null;

    public AccountExistRequest(Context context) {
        this.context = context;
        // Builds a fresh ServerAddress instead of using ServerAddress.getInstance(), so this
        // client is not shared with the other request classes.
        this.netClient = new ServerAddress();
    }

    public int[] checkUser(String userName) {
        // error, is_exist, is_exist_in_google
        final int ERROR_INDEX = 0;
        final int IS_EXIST_INDEX = 1;
        final int IS_EXIST_IN_GOOGLE_INDEX = 2;
        // Slots 1 and 2 start at 0, so every failure path reports both flags as "not found".
        int[] results = new int[] { -31004, 0, 0 };

        // TextUtils.isEmpty is true for both null and "", so neither sends a request; the result
        // is {-31002, 0, 0}.
        if (TextUtils.isEmpty(userName)) {
            results[ERROR_INDEX] = -31002;
            return results;
        }

        int resultCode = -1;
        int errorCode = -1;
        String responseBody = null;

        String uuid = DeviceUtils.getUuid(context);
        // One tstamp string is both hashed into vc and sent as a parameter, so the two always
        // match; UserConfig.appCode goes into the hash but is never sent.
        String tstamp = Long.toString(System.currentTimeMillis());

        // 校验和
        long vc = ByteUtils.checksum(String.format("%s%s%s%s%s",
                userName, uuid, UserConfig.appId, UserConfig.appCode, tstamp).getBytes());

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // 用户名
        params.add(new BasicNameValuePair("user", userName));
        // 设备id
        params.add(new BasicNameValuePair("uuid", uuid));
        // 渠道号
        params.add(new BasicNameValuePair("cnl", UserConfig.appId));
        // 时间戳
        params.add(new BasicNameValuePair("tstamp", tstamp));
        // 校验和
        params.add(new BasicNameValuePair("vc", Long.toString(vc)));

        ByteResponse byteResponse = new ByteResponse();
        resultCode = netClient.post(checkUserPath, params, byteResponse);
        // The body is read only when the transport code is 0; a null or zero-length body gives
        // -31006.
        if (resultCode == 0) {
            byte[] b = byteResponse.getBytes();
            if (b != null && b.length != 0) {
                responseBody = ByteUtils.bytesToString(b, "UTF-8");

                try {
                    JSONObject jsonRoot = new JSONObject(responseBody);
                    errorCode = jsonRoot.getInt("error");
                    // A nonzero server error e becomes -31000 - e, so 3 becomes -31003.
                    if (errorCode == 0) {
                        boolean isExist = jsonRoot.optBoolean("exist", false);
                        boolean isExistInGoogle = jsonRoot.optBoolean("exist_google", false);
                        results[IS_EXIST_INDEX] = isExist ? 1 : 0;
                        results[IS_EXIST_IN_GOOGLE_INDEX] = isExistInGoogle ? 1 : 0;
                    } else {
                        // 其他错误码
                        errorCode = -31000 - errorCode;
                    }
                } catch (JSONException ex) {
                    // A body that is not JSON, or lacks an integer "error", gives -31007 with both
                    // flags still 0.
                    errorCode = -31007;
                }
            } else {
                // 服务器返回的数据为空
                errorCode = -31006;
            }
        } else {
            // 其他错误码
            if (resultCode > 0) {
                // Only positive transport codes are remapped, so 12 becomes -31012; a negative
                // code leaves errorCode at -1.
                errorCode = -31000 - resultCode;
            }
        }

        // On success this writes the server's 0, so slot 0 is 0 exactly when the flags came from
        // the reply.
        results[ERROR_INDEX] = errorCode;

        return results;
    }

}
