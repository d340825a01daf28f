/*
 * Asks the server to start account recovery for a user name by posting a checksummed form through
 * the shared ServerAddress client. A non-empty reply is decoded as UTF-8 and passed to
 * PwdFinderParser, and the code it parses decides the result.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;

import com.cmcm.cloud.common.utils.ByteUtils;
import com.cmcm.cloud.common.utils.DeviceUtils;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.user.core.UserConfig;
import com.cmcm.cloud.user.core.result.Result;
import com.cmcm.cloud.user.core.server.ServerAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RecoverRequest {

    private static final String recoverApplyPath = ServerAddress.baseUrl + "/recover/apply";

    private Context context = null;
    private ServerAddress netClient = null;

    public RecoverRequest(Context context) {
        this.context = context;
        this.netClient = ServerAddress.getInstance();
    }

    /**
     * Returns 0 on success and -1 if netClient is null or the reply is empty. A nonzero server
     * code or a positive transport code becomes -15000 minus that code, so 7 becomes -15007.
     */
    public int applyRecover(String user) throws IOException {
        int resultCode = -1;

        String uuid = DeviceUtils.getUuid(context);
        // One tstamp string is both hashed and sent; UserConfig.appCode is hashed but never sent
        // as a parameter.
        String tstamp = Long.toString(System.currentTimeMillis());

        // 校验和
        long vc = ByteUtils.checksum(String.format("%s%s%s%s%s",
                user, uuid, UserConfig.appId, UserConfig.appCode, tstamp).getBytes());

        // The checksum hashes user, uuid, appId, appCode, tstamp, the same order as
        // AccountExistRequest.checkUser; changing the order changes vc.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // 用户名
        params.add(new BasicNameValuePair("user", user));
        // 设备id
        params.add(new BasicNameValuePair("uuid", uuid));
        // 渠道号
        params.add(new BasicNameValuePair("cnl", UserConfig.appId));
        // 时间戳
        params.add(new BasicNameValuePair("tstamp", tstamp));
        // 校验和
        params.add(new BasicNameValuePair("vc", Long.toString(vc)));

        if (netClient != null) {
            String responseBody = null;
            ByteResponse byteResponse = new ByteResponse();
            resultCode = netClient.post(recoverApplyPath, params, byteResponse);
            if (resultCode == 0) {
                byte[] b = byteResponse.getBytes();
                if (b != null && b.length > 0) {
                    responseBody = ByteUtils.bytesToString(b, "UTF-8");

                    // Only the parsed code is used, so any server "message" on the Result is
                    // dropped.
                    Result result = new PwdFinderParser(this).parse(responseBody);
                    resultCode = result.getCode();
                    if (resultCode != 0) {
                        resultCode = -15000 - resultCode;
                    }
                } else {
                    resultCode = -1;
                }
            } else {
                // Negative transport codes pass through unchanged, so -3 is returned as -3.
                if (resultCode > 0) {
                    resultCode = -15000 - resultCode;
                }
            }
        }

        return resultCode;
    }

}
