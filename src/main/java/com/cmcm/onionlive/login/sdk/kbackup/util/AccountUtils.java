/*
 * Reads the device's system accounts through AccountManager with the application context, turns
 * them into name strings, and picks one valid email as the primary address by domain priority.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.cmcm.onionlive.app.OnionLiveApplication;

/**
 * 功能：系统帐号相关的操作
 */
public class AccountUtils {

    public static Account[] getAccounts() {
        AccountManager accountManager = AccountManager.get(OnionLiveApplication.appContext);
        Account[] accountList = null;
        // Any exception from the account query is swallowed, so callers get null rather than a
        // failure.
        try {
            accountList = accountManager.getAccounts();
        } catch (Exception e) {
        }

        return accountList;
    }

    public static String[] getAccountNames() {
        String[] names = null;
        Account[] accountList = getAccounts();
        // A null account array gives null names, not an empty array.
        if (accountList != null) {
            names = new String[accountList.length];
            for (int i = 0; i < accountList.length; i++) {
                Account account = accountList[i];
                names[i] = account.name;
            }
        }

        return names;
    }

    /**
     * 优先级：gmail > hotmail > yahoo > 其他有效邮箱
     */
    public static String getPrimaryEmail() {
        String gmail = "";
        String hotmail = "";
        String yahoo = "";
        String other = "";

        String[] accountNames = getAccountNames();
        if (accountNames != null) {
            for (String name : accountNames) {
                if (!TextUtils.isEmpty(name))
                    if (EmailValidator.isValidEmail(name)) {
                        name = name.toLowerCase();

                        // lastIndexOf finds the domain text anywhere in the name, not just at the
                        // end.
                        if (gmail.isEmpty() && -1 != name.lastIndexOf("@gmail.com")) {
                            gmail = name;
                        } else if (hotmail.isEmpty() && -1 != name.lastIndexOf("@hotmail.com")) {
                            hotmail = name;
                        } else if (yahoo.isEmpty() && -1 != name.lastIndexOf("@yahoo.com")) {
                            yahoo = name;
                        } else {
                            other = name;
                        }
                    }
            }
        }

        // Returns an empty string when no account name is a valid email.
        String primaryEmail = "";
        if (!gmail.isEmpty()) {
            primaryEmail = gmail;
        } else if (!hotmail.isEmpty()) {
            primaryEmail = hotmail;
        } else if (!yahoo.isEmpty()) {
            primaryEmail = yahoo;
        } else if (!other.isEmpty()) {
            primaryEmail = other;
        }

        return primaryEmail;
    }
}
