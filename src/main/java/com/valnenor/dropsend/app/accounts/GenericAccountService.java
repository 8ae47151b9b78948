/*
 * onCreate builds the authenticator, and onBind hands out its binder, so binding depends on
 * onCreate having run first, which the service lifecycle ensures. Every Account this class builds
 * uses the same fixed name and type.
 */
package com.valnenor.dropsend.app.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Owns the account type, so that AccountsSyncUtils may add accounts with addAccountExplicitly.
 * The authenticator does nothing itself: accounts are only added by the app.
 */
public class GenericAccountService extends Service {
    /**
     * Returned by getAccountType and used in GetAccount, so the two always agree.
     */
    private static final String ACCOUNT_TYPE = "com.valnenor.dropsend";
    private static final String ACCOUNT_NAME = "Account";

    private Authenticator authenticator;

    /**
     * The fixed account that AccountsSyncUtils.CreateSyncAccount adds.
     */
    public static Account GetAccount() {
        // A new object on each call, but Account equality compares name and type, so every call
        // names the same account.
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    public static String getAccountType() {
        return ACCOUNT_TYPE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binder of the authenticator built in onCreate, which the framework runs before onBind.
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        /**
         * Property editing, tokens, token labels, credential updates and feature checks all throw
         * UnsupportedOperationException. AbstractAccountAuthenticator reports that to the caller
         * as an unsupported-operation error.
         */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // Returns null instead of an intent or a result bundle, so a request to add an account
            // from outside the app gets nothing from here.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            // Null as well: credentials are never checked.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
