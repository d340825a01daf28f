/*
 * Turns a JSON reply body into a Result by copying its integer "error" into the code and, for a
 * nonzero code, its "message" string. RecoverRequest.applyRecover creates one per reply and reads
 * only the code.
 */
package com.cmcm.cloud.user.core.login;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.user.core.result.Result;

import org.json.JSONException;
import org.json.JSONObject;

class PwdFinderParser {
    final RecoverRequest recoverRequest;

    PwdFinderParser(RecoverRequest recoverRequest) {
        this.recoverRequest = recoverRequest;
    }

    public Result parse(String responseBody) {
        Result result = new Result();

        try {
            JSONObject jsonRoot = new JSONObject(responseBody);

            int errorCode = jsonRoot.getInt("error");
            // The code is stored before "message" is read, so a failed reply with no "message"
            // keeps its code, and the JSONException is only logged.
            result.setCode(errorCode);

            if (errorCode != 0) {
                result.setMessage(jsonRoot.getString("message"));
            }
        } catch (JSONException e) {
            CmLog.logWarn(CmLogFeature.network,
                    String.format("pwdFinderJsonParser %s", CmLog.describeThrowable(e)));
        }

        return result;
    }
}
