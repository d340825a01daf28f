/*
 * Runs account requests as a singleton and reports each one through a LoginCallback and an
 * optional Handler. Login, register, the Facebook, Google and WeChat logins, and applyRecover
 * share a busy flag and each runs on a new thread. The logins and register save the user on
 * success, then report through notifyResult and then notifyHandler. On success notifyResult
 * refreshes the face image before calling the callback. The context is held weakly and checked
 * before every use.
 */
package com.cmcm.onionlive.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.cloud.user.core.sdk.usermanager.UserManagerImpl;
import com.cmcm.onionlive.login.sdk.kbackup.common.FilePaths;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.controller.WeChatLoginHelper;
import com.cmcm.onionlive.utils.FileUtil;

import java.lang.ref.WeakReference;

/**
 * Singleton that runs account requests on background threads. It reports through an optional
 * LoginCallback and an optional Handler. Type codes are 1 email login, 2 register, 3 Facebook
 * login, 4 Google login, 5 sync, 6 password recovery, 7 WeChat and 8 logout.
 */
public class LoginManager {
    /**
     * Equal to the type codes that register and login pass to notifyStart and notifyResult.
     */
    public static int typeRegister = 2;
    public static int typeLogin = 1;
    /**
     * Request codes of the password and SMS login pages, whose RESULT_OK closes the options page.
     */
    public static final int MODE_PASSWORD = 2001;
    public static final int MODE_SMS = 2002;

    /**
     * Held weakly, so the singleton does not keep the context from being collected; every get()
     * follows an isContextRecycled check.
     */
    WeakReference<Context> contextRef;
    LoginCallback callback = null;
    /**
     * One guard for login, register, the social logins and applyRecover: a call made while it is
     * true returns at once, with no onStart, result or message. logout and syncAccount ignore it.
     */
    boolean busy = false;

    private static LoginManager instance = null;
    /**
     * True, with a log line, when either the reference or the context it points to is gone.
     */
    final boolean isContextRecycled() {
        if (contextRef == null || contextRef.get() == null) {
            boolean recycled = true;
            CmLog.logInfo(CmLogFeature.alone, "context has recycle");
            return recycled;
        } else {
            return false;
        }
    }
    public static LoginManager getInstance(Context context) {
        // Only the first call's context is kept; later calls get the same instance and their
        // argument is ignored.
        if(instance==null) {
            instance = new LoginManager(context);
        }
        return instance;
    }
    private LoginManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void login(final String username, final String password,
                      final LoginHandler handler) {
        // A login made while any guarded request runs is dropped without telling the callback or
        // the handler.
        if (busy) {
            return;
        }
        busy = true;
        // onStart runs on the calling thread, before the worker thread starts.
        notifyStart(1);
        final UserInfo userInfo = new UserInfo();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(isContextRecycled()) {
                    return;
                }
                UserManagerImpl userManagerImpl = UserManagerImpl.getInstance(contextRef.get());
                int errCode = userManagerImpl.loginByPassword(userInfo,
                        null, username, password);
                // busy is cleared right after the network call, before saving and reporting, so a
                // new request can start while this one is still reporting.
                busy = false;
                if(isContextRecycled()) {
                    return;
                }
                // Only a zero code saves the UserInfo that was passed to loginByPassword.
                if (errCode == 0) {
                    UserInfoStore.getInstance(contextRef.get()).saveUserInfo(userInfo);
                }
                // notifyResult runs first, so on success refreshUserFace finishes before the
                // callback or the Handler (message 7005, accountType 6) sees the result.
                notifyResult(1, errCode);
                notifyHandler(handler, 7005, 1,
                        errCode);
            }

        }).start();
    }

    public void register(final String username, final String password,
                         final String imei, final LoginHandler handler) {
        if (busy) {
            return;
        }
        busy = true;
        notifyStart(2);
        final UserInfo userInfo = new UserInfo();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(isContextRecycled()) {
                    return;
                }
                // Same flow as login, but it reports type 2 and posts 7006. Type 2 maps to no
                // accountType, so the Bundle holds only errCode.
                int errCode = UserManagerImpl.getInstance(contextRef.get()).register(userInfo,
                        null, username, password, imei);
                busy = false;
                if(isContextRecycled()) {
                    return;
                }
                if (errCode == 0) {
                    UserInfoStore.getInstance(contextRef.get()).saveUserInfo(userInfo);
                }
                notifyResult(2, errCode);
                notifyHandler(handler,
                        7006,
                        2, errCode);
            }

        }).start();
    }

    public void loginWithFacebook(final String loginname, final String accessToken,
                               final String userFace, final LoginHandler handler) {
        if (busy) {
            return;
        }
        busy = true;
        final int type = 3;
        notifyStart(type);
        final UserInfo userInfo = new UserInfo();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(isContextRecycled()) {
                    return;
                }
                // Type 3 reaches the handler as 7005 with accountType 2.
                int errCode = UserManagerImpl.getInstance(contextRef.get()).loginWithFacebook(userInfo,
                        null, loginname, accessToken, userFace);
                busy = false;
                if(isContextRecycled()) {
                    return;
                }
                if (errCode == 0) {
                    UserInfoStore.getInstance(contextRef.get()).saveUserInfo(userInfo);
                }
                notifyResult(type, errCode);
                notifyHandler(handler,
                        7005,
                        type, errCode);
            }

        }).start();
    }

    public void loginWithGoogle(final String email,
                                final String idToken,
                                final LoginHandler handler) {
        if (busy) {
            return;
        }
        busy = true;
        final int type = 4;
        notifyStart(type);
        final UserInfo userInfo = new UserInfo();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(isContextRecycled()) {
                    return;
                }
                // Type 4 reaches the handler as 7005 with accountType 1.
                int errCode = UserManagerImpl.getInstance(contextRef.get()).loginWithGoogle(userInfo,
                        null, email, idToken);
                busy = false;
                if(isContextRecycled()) {
                    return;
                }
                if (errCode == 0) {
                    UserInfoStore.getInstance(contextRef.get()).saveUserInfo(userInfo);
                }
                notifyResult(type, errCode);
                notifyHandler(handler,
                        7005,
                        type, errCode);
            }

        }).start();
    }

    public void loginWithWeChat(final String code, final LoginHandler handler) {
        if (busy) {
            return;
        }
        busy = true;
        notifyStart(7);
        final UserInfo userInfo = new UserInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other logins, the code exchange runs before any context check, since
                // this call takes no context. Type 7 posts 7005 with no accountType.
                int errCode = WeChatLoginHelper.loginWithWeChatCode(userInfo, code);
                busy = false;
                if(isContextRecycled()) {
                    return;
                }
                if (errCode == 0) {
                    UserInfoStore.getInstance(contextRef.get()).saveUserInfo(userInfo);
                }
                notifyResult(7, errCode);
                notifyHandler(handler,
                        7005,
                        7, errCode);
            }
        }).start();
    }

    /**
     * Clears the stored user, then reports type 8 with errcode 0 to the callback on the calling
     * thread.
     */
    public void logout() {
        if(isContextRecycled()) {
            return;
        }
        // Does not check or set busy, so it can run while a login is still in flight.
        UserInfoStore.getInstance(contextRef.get()).clearKeys();
        // Because the code is 0, notifyResult also runs refreshUserFace on this thread, reading
        // the store that was just cleared.
        notifyResult(8, 0);
    }

    /**
     * 同步账户
     */
    public void syncAccount() {
        if(isContextRecycled()) {
            return;
        }
        UserInfoStore store = UserInfoStore.getInstance(contextRef.get());
        // Token and cmuid are read on the calling thread, before the worker starts.
        final String token = store.getToken();
        final String cmuid = store.getCmuid();
        new Thread() {
            public void run() {
                // Type 5 bypasses notifyStart, notifyResult and the busy guard. onStart fires on
                // the worker thread, no face refresh runs and no Handler is told. The request
                // itself is UserManagerImpl.logout with the saved token and cmuid.
                int type = 5;
                if (callback != null) {
                    callback.onStart(type);
                }
                if(isContextRecycled()) {
                    return;
                }
                int errCode = UserManagerImpl.getInstance(contextRef.get())
                        .logout(token, cmuid);
                if (callback != null) {
                    // If the context disappeared, this is skipped even though onStart has already
                    // fired.
                    callback.onResult(type, errCode);
                }
            }
        }.start();
    }

    public void applyRecover(final String username, final Handler handler) {
        if (busy) {
            return;
        }
        busy = true;
        // The callback is not told: the result reaches only the Handler, as 7007 with type 6.
        // toAccountType maps type 6 to no accountType.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isContextRecycled()) {
                    return;
                }
                int errCode = UserManagerImpl.getInstance(contextRef.get()).applyRecover(username);
                busy = false;
                notifyHandler(handler, 7007, 6, errCode);
            }
        }).start();
    }

    private void notifyStart(int type) {
        if (callback != null) {
            callback.onStart(type);
        }
    }

    private void notifyResult(int type, int errCode) {
        // The face download runs on the caller's thread before the callback; for the logins that
        // is the worker thread, for logout the calling thread.
        if (errCode == 0) {
            refreshUserFace();
        }

        if (callback != null) {
            callback.onResult(type, errCode);
        }
    }

    /**
     * An empty face URL deletes the face image file. Otherwise downloadFile decides whether the
     * path is saved or cleared to null.
     */
    private void refreshUserFace() {
        if(isContextRecycled()) {
            return;
        }
        UserInfoStore store = UserInfoStore.getInstance(contextRef.get());
        String faceUrl = store.getUserFace();
        if (TextUtils.isEmpty(faceUrl)) {
            FileUtil.deleteFile(FilePaths.faceImagePath);
        } else {
            if(isContextRecycled()) {
                return;
            }
            String path = FilePaths.faceImagePath;
            int errCode = UserManagerImpl.getInstance(contextRef.get())
                    .downloadFile(path, faceUrl);
            if (errCode == 0) {
                store.setUserFacePath(path);
            } else {
                store.setUserFacePath(null);
            }
        }
    }

    private void notifyHandler(Handler handler, int what, int type, int errCode) {
        if (handler != null) {
            // A null handler means nothing is posted. Otherwise a new Message goes to the
            // handler's queue, so the receiver runs on that handler's thread.
            Message msg = new Message();
            Bundle b = new Bundle();
            msg.what = what;
            b.putInt("errCode", errCode);
            int accountType = toAccountType(type);
            // The key is put only when the value is nonzero. A reader using getInt("accountType",
            // 0), as LoginActivityHandler does, therefore sees 0 for register, WeChat and
            // recovery.
            if (accountType != 0) {
                b.putInt("accountType", accountType);
            }
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private int toAccountType(int type) {
        int accountType;
        // Example: type 1 (email) gives 6, 3 gives 2 and 4 gives 1; any other type, such as 2, 6
        // or 7, gives 0.
        switch (type) {
            case 3:
                accountType = 2;
                break;
            case 4:
                accountType = 1;
                break;
            case 1:
                accountType = 6;// 邮箱
                break;
            default:
                accountType = 0;
        }
        return accountType;
    }
}
