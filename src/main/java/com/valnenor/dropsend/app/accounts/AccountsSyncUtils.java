/*
 * Static helpers around the Android AccountManager for this app's account type. AddAccount
 * registers an account with a password and optional domain data, and on success stores the email
 * in default SharedPreferences as the last user. getPassword, getDomain and isAccountBussines look
 * that stored email up among accounts of the type and read the matching field. getLastEmail clears
 * the stored email when no accounts of the type exist, and RemoveAccount removes the account it
 * names.
 */
package com.valnenor.dropsend.app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valnenor.dropsend.app.log.AppLog;

public class AccountsSyncUtils {
    private static final String TAG = "{AccountsSyncUtils}";
    private static final String PREF_LAST_USER_EMAIL = "last_email";
    private static final String PREF_SETUP_COMPLETE = "setup_complete";
    private static final String EXTRA_DOMAIN = "e.key.domain";
    private static final String EXTRA_BUSSINES = "e.key.is.bussines";

    public static void CreateSyncAccount(Context context) {
        boolean newAccount = false;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean setupComplete = sharedPreferences.getBoolean(PREF_SETUP_COMPLETE, false);

        // Get an instance  of the Android account manager
        final Account account = GenericAccountService.GetAccount();
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account already exists or cannot be added,
        // so newAccount is true only on first creation.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            newAccount = true;
            AppLog.d(TAG, "Account added");

        }

        // Runs for a newly added account or while setup_complete is unset; its only action is a
        // log line.
        if (newAccount || !setupComplete) {
            AppLog.d(TAG, "This is new account");
        }

    }

    public static boolean AddAccount(Context context, String email, String password, String domain, boolean bussines) {
        // An account is identified by email plus this app's account type; the lookups below match
        // on that email through a.name.
        Account account = new Account(email, GenericAccountService.getAccountType());
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // A fresh Bundle is created before any key is put, so the shared Bundle.EMPTY constant is
        // never written to.
        Bundle userData = Bundle.EMPTY;

        // Domain and business flag are stored only when domain is non-null. With a null domain,
        // isAccountBussines later reads a missing key, and Boolean.parseBoolean(null) yields
        // false.
        if (domain != null) {
            userData = new Bundle();
            userData.putString(EXTRA_DOMAIN, domain);
            // Account user data holds strings, so the flag is stored as "true" or "false" and
            // parsed back in isAccountBussines.
            userData.putString(EXTRA_BUSSINES, String.valueOf(bussines));

        }

        AppLog.d(TAG, "Account add -> ", email);
        // Only on success does the email become the last user, the key that getPassword,
        // getDomain, isAccountBussines and RemoveAccount rely on. If the email is already
        // registered, preferences are left unchanged.
        if (accountManager.addAccountExplicitly(account, password, userData)) {
            AppLog.d(TAG, "Account added");
            // success
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putString(PREF_LAST_USER_EMAIL, email).apply();
            return true;
        }
        AppLog.d(TAG, "Account not added");
        return false;
    }

    /**
     * Goes through getLastEmail, so with no accounts of the type it clears the stored email,
     * removes nothing and never calls callback. Otherwise removal is asynchronous, and the null
     * handler makes callback run on the main thread.
     */
    public static void RemoveAccount(Context context, AccountManagerCallback<Boolean> callback) {

        String lastEmail = getLastEmail(context);

        if (!TextUtils.isEmpty(lastEmail)) {
            Account a = new Account(lastEmail, GenericAccountService.getAccountType());
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            accountManager.removeAccount(a, callback, null);
        }
    }

    /**
     * Returns every account of this app's type; the result is empty when none exist.
     */
    public static Account[] getAccounts(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        return accountManager.getAccountsByType(GenericAccountService.getAccountType());
    }

    /**
     * Returns null when no email is stored or no account of the type has that name. It reads
     * preferences directly, so unlike getLastEmail it never clears a stale email.
     */
    public static String getPassword(Context context) {
        AccountManager am = null;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lastEmail = sharedPreferences.getString(PREF_LAST_USER_EMAIL, null);

        if (lastEmail == null)
            return null;

        am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account accounts[] = am.getAccountsByType(GenericAccountService.getAccountType());
        for (Account a : accounts) {
            if (lastEmail.equals(a.name)) {
                final String password = am.getPassword(a);
                return password;
            }
        }
        return null;
    }

    /**
     * Same lookup as getPassword, but returns the domain user data, which is null for an account
     * added with a null domain.
     */
    public static String getDomain(Context context) {
        AccountManager am = null;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lastEmail = sharedPreferences.getString(PREF_LAST_USER_EMAIL, null);

        if (lastEmail == null)
            return null;

        am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account accounts[] = am.getAccountsByType(GenericAccountService.getAccountType());
        for (Account a : accounts) {
            if (lastEmail.equals(a.name)) {
                final String domain = am.getUserData(a, EXTRA_DOMAIN);
                return domain;
            }
        }
        return null;
    }

    /**
     * The stored email counts only while at least one account of the type exists; with none, the
     * preference is deleted and null returned. The email is not checked against the names of the
     * existing accounts.
     */
    public static String getLastEmail(Context context) {
        String email = null;
        Account[] accounts = getAccounts(context);
        if (accounts == null || accounts.length == 0) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(PREF_LAST_USER_EMAIL)
                    .apply();
            return null;
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        email = sharedPreferences.getString(PREF_LAST_USER_EMAIL, null);
        return email;
    }

    /**
     * Returns false when no email is stored, no account matches, or the flag is anything but
     * "true" ignoring case. For example, "TRUE" gives true and a missing value gives false.
     */
    public static boolean isAccountBussines(Context context) {
        AccountManager am = null;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lastEmail = sharedPreferences.getString(PREF_LAST_USER_EMAIL, null);

        if (lastEmail == null)
            return false;

        am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account accounts[] = am.getAccountsByType(GenericAccountService.getAccountType());
        for (Account a : accounts) {
            if (lastEmail.equals(a.name)) {
                final String bussines = am.getUserData(a, EXTRA_BUSSINES);
                return Boolean.parseBoolean(bussines);
            }
        }
        return false;
    }

}
