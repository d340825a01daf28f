/*
 * Runs account server operations behind one object that first checks network state, returns -3
 * when offline, and otherwise repeats a call up to four times. After every attempt the loop asks
 * shouldRetry, which keeps a static counter of consecutive -4 results shared by all methods and
 * instances, so -4 results from one call carry into the next. shouldRetry reads
 * UserConfig.appContext, which in this class only getInstance sets. Caught exceptions are logged
 * and the last code seen is returned.
 */
package com.cmcm.cloud.user.core.sdk.usermanager;

import android.content.Context;
import android.util.Pair;

import com.cmcm.cloud.common.utils.FileUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.user.core.UserConfig;
import com.cmcm.cloud.user.core.prefs.UserSdkPrefs;
import com.cmcm.cloud.user.core.login.AccountExistRequest;
import com.cmcm.cloud.user.core.login.UserSession;
import com.cmcm.cloud.user.core.login.AccountRequest;
import com.cmcm.cloud.user.core.login.BackupRequest;
import com.cmcm.cloud.user.core.login.LoginApi;
import com.cmcm.cloud.user.core.login.MissionManager;
import com.cmcm.cloud.user.core.login.PaymentStatusRequest;
import com.cmcm.cloud.user.core.login.RawResponseHolder;
import com.cmcm.cloud.user.core.login.RegisterRequest;
import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.cloud.user.core.server.ServerAddress;

import java.io.IOException;

/**
 * 用户管理接口实现类
 *
 */
public class UserManagerImpl implements IUserManager {

    private PaymentStatusRequest paymentStatusRequest = null;

    private AccountRequest accountRequest = null;

    private Context context = null;

    private UserSession sessionStore = null;

    private BackupRequest backupRequest = null;

    private LoginApi accountLoginClient = null;

    private RegisterRequest registerClient = null;

    private MissionManager missionManager = null;

    private AccountExistRequest accountExistRequest = null;

    /**
     * Created lazily by getInstance and then reused for every later context passed in.
     */
    private static UserManagerImpl instance = null;

    /**
     * Static, so consecutive -4 results are counted across every method and instance until a
     * different code resets it.
     */
    private static int retryCount = 0;

    /**
     * Builds one request client per server operation from the same context; unlike getInstance it
     * leaves UserConfig untouched.
     */
    public UserManagerImpl(Context context) {
        this.context = context;
        this.sessionStore = UserSession.getInstance();
        this.paymentStatusRequest = new PaymentStatusRequest(this.context);
        this.accountRequest = new AccountRequest(this.context);
        this.backupRequest = new BackupRequest(this.context);
        this.accountLoginClient = new LoginApi(this.context);
        this.registerClient = new RegisterRequest(this.context);
        this.missionManager = new MissionManager(this.context);
        this.accountExistRequest = new AccountExistRequest(this.context);
    }

    /**
     * Only the first call sets UserConfig.appContext and loads the stored session and metadata,
     * before the constructor builds the clients; later calls ignore their context and return the
     * same object.
     */
    public static final UserManagerImpl getInstance(Context context) {
        if (instance == null) {
            UserConfig.appContext = context;
            UserConfig.loadSession(context);
            UserConfig.loadMetaData(context);
            instance = new UserManagerImpl(context);
        }
        return instance;
    }

    /**
     * Downloads url into the file at path.
     *
     * @param path
     * @param url
     */
    public int downloadFile(String path, String url) {
        // -3 means no network. Otherwise the code is from the last attempt, or -1 when the file
        // cannot be written.
        int resultCode = -1;
        if (ServerAddress.checkNetwork(context)) {
            try {
                // Starts as -1 with no bytes so result is never null after the loop; at most four
                // requests are made.
                Pair<Integer, byte[]> result = Pair.create(-1, null);
                for (int i = 0; i < 4; i++) {
                    result = accountRequest
                            .requestBytes(url);
                    // A null code leaves resultCode at its previous value, so a retryable code
                    // from an earlier attempt can still drive the retry decision.
                    if (result.first != null) {
                        resultCode = result.first;
                    }
                    CmLog.logDebug(CmLog.CmLogFeature.user, "resultCode = " + resultCode + " i = " + i);
                    if (!shouldRetry(resultCode)) {
                        break;
                    }
                }
                // Only the bytes of the last attempt are used; earlier responses are discarded.
                byte[] buffer = result.second;
                // The file is written only when the server returned 0 with bytes.
                // The write alone then decides 0 or -1.
                if (resultCode == 0 && buffer != null) {
                    boolean written = FileUtils.verify(path, buffer);
                    if (written) {
                        resultCode = 0;
                    } else {
                        resultCode = -1;
                    }
                }
            } catch (IOException e) {
                // An IOException skips the write and returns the code of the last completed
                // attempt, or -1 if the first request threw.
                if (e != null) {
                    CmLog.logInfo(CmLog.CmLogFeature.user, "e = " + e.getMessage());
                }
            }
        } else {
            resultCode = -3;
            CmLog.logInfo(CmLog.CmLogFeature.user, " no net");
        }

        return resultCode;
    }

    /**
     * Logs the account out on the server and clears the stored session.
     */
    public int logout(String loginAccount, String loginToken) {
        // Always returns 0, whatever logout does.
        accountLoginClient.logout(loginAccount, loginToken);
        return 0;
    }

    /**
     * 注册
     *
     * @param userInfo
     */
    public int register(UserInfo userInfo, RawResponseHolder holder, String username, String email,
                        String password) {
        int resultCode = -1;
        if (ServerAddress.checkNetwork(context)) {
            try {
                // Up to four tries, stopping on the first code shouldRetry rejects: for example
                // -5, -5, 0 returns 0 after three calls, while four -2 results return -2.
                for (int i = 0; i < 4; i++) {
                    resultCode = this.registerClient.register(userInfo, holder, username, email,
                            password);
                    CmLog.logDebug(CmLog.CmLogFeature.register, "resultCode = " + resultCode + " i = " + i);
                    if (shouldRetry(resultCode)) {
                        continue;
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // Catches any Exception, not only IOException, so runtime failures inside register
                // also end with the last code seen.
                if (e != null) {
                    CmLog.logInfo(CmLog.CmLogFeature.register, "e = " + e.getMessage());
                }
            }
        } else {
            resultCode = -3;
            CmLog.logInfo(CmLog.CmLogFeature.register, "no net");
        }
        return resultCode;
    }

    /**
     * 登录
     *
     * @param userInfo
     * @param email
     * @param idToken
     */
    public int loginWithGoogle(UserInfo userInfo, RawResponseHolder holder, String email,
                     String idToken) {
        int resultCode = -1;
        if (ServerAddress.checkNetwork(context)) {
            try {
                // Same retry loop as register; an IOException ends it and returns the last code,
                // or -1 if the first attempt threw.
                for (int i = 0; i < 4; i++) {
                    resultCode = this.accountLoginClient.loginWithGoogle(userInfo, holder, email,
                            idToken);
                    CmLog.logDebug(CmLog.CmLogFeature.login, "resultCode = " + resultCode + " i = " + i);
                    if (shouldRetry(resultCode)) {
                        continue;
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                if (e != null) {
                    CmLog.logInfo(CmLog.CmLogFeature.login, "e= " + e.getMessage());
                }
            }
        } else {
            resultCode = -3;
            CmLog.logInfo(CmLog.CmLogFeature.login, "no net");
        }
        return resultCode;
    }

    /**
     * password login(plus)
     *
     * @param userInfo
     * @param userName
     * @param pwd
     */
    public int loginByPassword(UserInfo userInfo, RawResponseHolder holder, String userName,
                               String pwd) {
        int resultCode = -1;
        if (ServerAddress.checkNetwork(context)) {
            try {
                // Password login follows the same four-attempt loop and offline -3 result as the
                // other login methods.
                for (int i = 0; i < 4; i++) {
                    resultCode = this.accountLoginClient.loginWithPassword(userInfo, holder,
                            userName, pwd);
                    CmLog.logDebug(CmLog.CmLogFeature.login, "resultCode = " + resultCode + " i = " + i);
                    if (shouldRetry(resultCode)) {
                        continue;
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                if (e != null) {
                    CmLog.logInfo(CmLog.CmLogFeature.login, "e = " + e.getMessage());
                }
            }
        } else {
            resultCode = -3;
            CmLog.logInfo(CmLog.CmLogFeature.login, "no net");
        }
        return resultCode;
    }

    /**
     * 第三种帐号登录
     *
     * @param userInfo
     * @param userName
     * @param accessToken
     */
    public int loginWithFacebook(UserInfo userInfo, RawResponseHolder holder, String userName,
                              String accessToken, String userFace) {
        int resultCode = -1;
        if (ServerAddress.checkNetwork(context)) {
            try {
                for (int i = 0; i < 4; i++) {
                    resultCode = this.accountLoginClient.loginWithFacebook(userInfo, holder,
                            userName, accessToken, userFace);
                    CmLog.logDebug(CmLog.CmLogFeature.login, "resultCode = " + resultCode + " i = " + i);
                    if (shouldRetry(resultCode)) {
                        continue;
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                if (e != null) {
                    CmLog.logInfo(CmLog.CmLogFeature.login, "e=" + e.getMessage());
                }
            }
        } else {
            resultCode = -3;
            CmLog.logInfo(CmLog.CmLogFeature.login, "no net");
        }
        return resultCode;
    }

    // -4 is always retried; every second consecutive -4 toggles the backup switch
    private boolean shouldRetry(int resultCode) {
        boolean ret = false;

        // These codes are retried and break any run of -4 results by resetting the counter.
        if (resultCode == -2 || resultCode == -6
                || resultCode == -5 || resultCode == -8
                || resultCode == -7) {
            ret = true;
            retryCount = 0;
        } else if (resultCode == -4) {
            ret = true;
            // Trace: a -4 makes the counter 1; a second -4 in a row makes it 2, which flips the
            // stored backup switch and resets the count to 0.
            retryCount++;

            if (retryCount >= 2) {
                retryCount = 0;

                // Any failure while reading or writing the preference is swallowed so the retry
                // still happens.
                try {
                    UserSdkPrefs.getInstance(UserConfig.appContext).setCmBackupSwitch(
                            !UserSdkPrefs.getInstance(UserConfig.appContext).isCmBackupSwitch());
                } catch (Exception ex) {
                }
            }
        } else {
            // Success and every other code end the retry loop and reset the counter.
            retryCount = 0;
        }

        return ret;
    }

    public void syncSession(UserInfo userinfo) {
        // Replaces the info held by the UserSession singleton obtained at construction.
        sessionStore.setInfo(userinfo);
    }

    public int applyRecover(String userName) {
        // Calls the client once, without the network check or retries the login methods use.
        return this.accountLoginClient.applyRecover(userName);
    }

    public int[] queryErrorCodes(String username) {
        // Also a single call with no network check; the array comes straight from the user check.
        return this.accountExistRequest.checkUser(username);
    }
}
