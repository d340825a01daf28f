/*
 * Persists the signed-in user's profile in a preferences store named user_info and reads it back
 * through typed getters. saveUserInfo copies a whole UserInfo in one pass, first remembering the
 * previous account type and name under pre_ keys, and also writes the account name and type to a
 * file under BACKUP_DIR. Display name, face URL and face path pass through StoredValueCodec on
 * both write and read. clearKeys removes the per-session keys but leaves the pre_ keys in place.
 * One shared instance is handed out by getInstance.
 */
package com.cmcm.onionlive.login.sdk.kbackup.signin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.FileUtils;
import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.CloudPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.util.StoredValueCodec;
import com.cmcm.onionlive.ui.thumbnail.ThumbnailDecoder;

import java.util.ArrayList;
import java.util.List;

public class UserInfoStore {
    private CloudPreferences prefs = null;
    /**
     * Static final, so it is computed once when the class loads from the external storage root at
     * that time.
     */
    public final static String BACKUP_DIR = Environment.getExternalStorageDirectory()
            + "/CM_Backup/";
    private static UserInfoStore instance = null;

    private UserInfoStore(Context context) {
        prefs = new CloudPreferences("user_info", context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public synchronized static UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }

        return instance;
    }

    public int getAccountType() {
        // Returns 0 when nothing has been saved or after clearKeys removed the key.
        return prefs.getInt("account_type", 0);
    }

    public void setAccountType(int accountType) {
        prefs.setInt("account_type", accountType);
    }

    public void setPreAccountName(String preAccountName) {
        prefs.setString("pre_account_name", preAccountName);
    }

    public void setPreEmail(String preEmail) {
        prefs.setString("pre_email", preEmail);
    }

    public void setPreAccountType(int accountType) {
        prefs.setInt("pre_account_type", accountType);
    }

    public String getAccountName() {
        return prefs.getString("account_name", null);
    }

    public String getCmuid() {
        return prefs.getString("cmuid", null);
    }

    public String getDisplayId() {
        return prefs.getString("displayId", null);
    }

    public int getGender() {
        return prefs.getInt("gender", 0);
    }

    public String getDisplayName() {
        String displayName = prefs.getString("display_name", null);
        // Stored encoded by setDisplayName and saveUserInfo, so it is decoded here; the raw
        // preference holds the encoded form.
        return StoredValueCodec.decode(displayName);
    }

    public void setDisplayName(String displayName) {
        prefs.setString("display_name", StoredValueCodec.encode(displayName));
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getSecureKey() {
        return prefs.getString("secure_key", null);
    }

    public Bitmap getUserFaceBitmap() {
        String path = getUserFacePath();
        // Empty paths and the default_avatar_path marker written by saveUserInfo yield null
        // without loading anything; 400 is passed to loadThumbnail as is.
        return !isEmptyOrDefault(path) ? ThumbnailDecoder.loadThumbnail(path, 400) : null;
    }

    public String getUserFace() {
        String url = prefs.getString("user_face", null);
        return StoredValueCodec.decode(url);
    }

    public void setUserFacePath(String userFacePath) {
        String faceUrl = StoredValueCodec.encode(userFacePath);
        prefs.setString("user_face_path", faceUrl);
    }

    public String getUserFacePath() {
        String path = prefs.getString("user_face_path", null);
        return StoredValueCodec.decode(path);
    }

    public String getUserEmail() {
        return prefs.getString("user_email", null);
    }

    public int getUserEmailVerified() {
        return prefs.getInt("user_email_verified", 0);
    }

    public long getSpaceQuota() {
        return prefs.getLong("space_quota", 0L);
    }

    public long getSpaceLeftSize() {
        return prefs.getLong("space_left_size", 0L);
    }
    /**
     * <p>save the user info into the preferences</p>
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // Read before overwriting so the previous type is saved only on a change. For example,
            // stored 1 and incoming 2 sets pre_account_type to 1, while stored 1 and incoming 1
            // leaves it untouched.
            int preAccountType = getAccountType();

            if (preAccountType != userInfo.getAccountType()) {
                setPreAccountType(preAccountType);
            }

            setAccountType(userInfo.getAccountType());

            String preAccountName = getAccountName();

            // An empty previous name, or the same name, leaves pre_account_name unchanged, so
            // logging in again with the same account keeps the older record.
            if (!TextUtils.isEmpty(preAccountName) && !preAccountName.equals(userInfo.getAccountName())) {
                setPreAccountName(preAccountName);
            }

            prefs.setString("account_name", userInfo.getAccountName());
            prefs.setString("cmuid", userInfo.getCmuid());
            prefs.setString("displayId", userInfo.getDisplayId());
            // Writes two lines to .accname.dat in BACKUP_DIR, the account name and then the type
            // as text, alongside the preferences.
            FileUtils.writeLines(BACKUP_DIR, ".accname.dat", new String[] { userInfo.getAccountName(),
                    String.valueOf(userInfo.getAccountType()) });

            String displayName = StoredValueCodec.encode(userInfo.getDisplayName());

            prefs.setString("display_name", displayName);

            prefs.setString("token", userInfo.getToken());

            String userFace = userInfo.getUserFace();

            // With no face URL, the path is set to the encoded marker, which getUserFacePath
            // decodes before isEmptyOrDefault compares it. With a URL present, the previously
            // stored path is kept.
            if (TextUtils.isEmpty(userFace)) {
                String defaultAvatarPath = StoredValueCodec.encode("default_avatar_path");
                prefs.setString("user_face_path", defaultAvatarPath);
            }

            userFace = StoredValueCodec.encode(userFace);

            prefs.setString("user_face", userFace);

            prefs.setString("user_email", userInfo.getEmail());

            // pre_email is overwritten with the current email on every save, unlike the
            // conditional pre_ values above.
            prefs.setString("pre_email", userInfo.getEmail());

            prefs.setInt("user_email_verified", userInfo.getEmailValidated());

            prefs.setLong("space_quota", userInfo.getTotalQuota());

            prefs.setLong("space_left_size", userInfo.getLeftSize());

            prefs.setString("secure_key", userInfo.getSecureKey());

            // These keys hold differently named fields: space_old takes the expire time and
            // space_change the premium flag.
            prefs.setLong("space_old", userInfo.getExpireTime());

            prefs.setBoolean("space_change", userInfo.isPremium());

            prefs.setBoolean("new_user", userInfo.isNewUser());

            prefs.setString("is_mobile", userInfo.getMobileStatus());

            prefs.setString("mobile", userInfo.getMobile());

            prefs.setString("has_pwd", userInfo.getHasPassword());

            prefs.setInt("gender", genderToInt(userInfo.getGender()));

            // The private setters below store the avatar URL under userinfo_product_id, the
            // storage type under userinfo_pay_type, and the storage used under
            // userinfo_pay_expire_time.
            setSpaceUsed(userInfo.getSpaceUsed());

            setProductId(userInfo.getAvatarUrl());

            setPayType(userInfo.getStorageType());

            setPayExpireTime(userInfo.getStorageUsed());
        }
    }

    private void setPayExpireTime(long usedSpace) {
        prefs.setLong("userinfo_pay_expire_time", usedSpace);
    }

    private void setPayType(int payType) {
        prefs.setInt("userinfo_pay_type", payType);
    }

    private void setProductId(String productId) {
        prefs.setString("userinfo_product_id", productId);
    }

    private void setSpaceUsed(long usedSpace) {
        prefs.setLong("userinfo_space_used", usedSpace);
    }

    public void clearKeys() {
        // The pre_ keys are not in this list, so the previous account type, name and email survive
        // this call.
        List<String> keys = new ArrayList<String>();
        keys.add("account_name");
        keys.add("cmuid");
        keys.add("displayId");
        keys.add("display_name");
        keys.add("account_type");
        keys.add("user_face");
        keys.add("token");
        keys.add("user_email");
        keys.add("user_email_verified");
        keys.add("space_quota");
        keys.add("space_left_size");
        keys.add("subs");
        keys.add("secure_key");
        keys.add("version_time");
        keys.add("quota_time");
        keys.add("subs_time");
        keys.add("space_old");
        keys.add("space_change");
        keys.add("new_user");
        keys.add("is_mobile");
        keys.add("mobile");
        keys.add("has_pwd");
        keys.add("user_face_path");
        keys.add("userinfo_pay_expire_time");
        keys.add("userinfo_pay_type");
        keys.add("userinfo_product_id");
        keys.add("userinfo_space_used");
        keys.add("is_mobile_login");
        keys.add("is_quick_login");
        keys.add("gender");

        prefs.removeKeys(keys);
    }

    private static boolean isDefaultAvatarPath(String avatarPath) {
        return !TextUtils.isEmpty(avatarPath)
                && TextUtils.equals(avatarPath, "default_avatar_path");
    }

    /**
     * getUserFaceBitmap uses this to decide there is no real picture: null, empty and the marker
     * string all count.
     */
    public static boolean isEmptyOrDefault(String avatarPath) {
        return TextUtils.isEmpty(avatarPath) || isDefaultAvatarPath(avatarPath);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Only 1 and 2 are kept. Any other value, such as 3 or -1, is stored as 0, the same default
     * getGender returns for a missing key.
     */
    private int genderToInt(int gender) {
        if (gender == 1) {
            return 1;
        } else if (gender == 2) {
            return 2;
        }

        return 0;
    }
}
