/*
 * Signs a user in with an email, a password and, for business accounts, a domain, either from the
 * form or automatically from a stored account. onCreate tries the stored account first and then
 * wires up the form. attemptLogin validates the fields and sets ApiHelper.Domain before
 * initApiAndDoLogin runs. initApiAndDoLogin chains two asynchronous calls, login then getAccount,
 * and only when both report status 1 does it save the account, open NavigationActivity and finish
 * this screen. Failure paths restore the form and call endLogin, then report the error in a toast
 * or on the password field.
 */
package com.valnenor.dropsend.app.activities.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.activities.BaseActivity;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetAccountResponse;
import com.valnenor.dropsend.app.net.network.datamodels.PostResponse;
import com.valnenor.dropsend.app.net.network.datamodels.SimpleError;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;

import java.net.ConnectException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "{LoginActivity}";
    /**
     * attemptLogin returns at once while this is non-null; a successful account fetch resets it to
     * null.
     */
    private Object mAuthTask = null;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mDomainView;

    private View login_view;
    private ProgressBar pbLogin;

    private String mEmail;
    private String mPassword;
    private Button loginButton;
    private CheckBox mIsBusinessBox;

    private ProgressDialog dialog;
    private String mDomain;
    private boolean isBusiness = false;
    private ActionBar actionBar;

    /**
     * Rendered with Html.fromHtml and LinkMovementMethod in onCreate, so both links in this text
     * can be tapped.
     */
    private static final String FORGOT_PASSWORD = "If you forgot your password, tap <a href=\"https://myaccount.service.example/login/send_password\">here</a> <br>" +
                "to get a new one. Or you can create<br>" +
                "a new account <a href=\"http://www.service.example/pricingsignup.php\">here</a>";
    /**
     * These fields are filled from the getAccount response. If its data is null they keep their
     * earlier values, and domainResult is the domain that AddAccount stores.
     */
    private boolean isBusinessResult;
    private String planID;
    private long storageSize;
    private String domainResult;
    /**
     * Public and static, so it outlives this activity and is overwritten by each successful
     * account fetch.
     */
    public static long userID;
    private String rootFolderResult;
    @BindView(R.id.forgot_password)
    protected TextView tvForgotPassword;

    @Override
    protected boolean finishMeOnLogout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is set up before super.onCreate and before the layout is inflated.
        initActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        ButterKnife.bind(this);

        login_view = findViewById(R.id.login_view);
        pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
        mIsBusinessBox = (CheckBox) findViewById(R.id.is_business);

        // Log in automatically with the stored account, if there is one
        String email = AccountsSyncUtils.getLastEmail(this);
        // A stored email triggers automatic login, with the form hidden behind the progress bar;
        // without a stored password the form is shown again.
        if(TextUtils.isEmpty(email)==false) {
            login_view.setVisibility(View.GONE);
            pbLogin.setVisibility(View.VISIBLE);

            String domain = AccountsSyncUtils.getDomain(this);
            // A stored domain not contained in the default domain marks a business account: the
            // box is checked and ApiHelper.Domain is set before the automatic login runs.
            if (domain != null && ApiHelper.getDefaultDomain().contains(domain) == false) {
                isBusiness = true;
                mIsBusinessBox.setChecked(true);
                mIsBusinessBox.invalidate();
                AccountsSyncUtils.isAccountBussines(this);
                ApiHelper.Domain = domain;
            }

            String password = AccountsSyncUtils.getPassword(this);
            // On this path mEmail and mPassword are still null, so a successful automatic login
            // does not call AddAccount again.
            if (password != null) {
                initApiAndDoLogin(this, email, password);

            } else {
                login_view.setVisibility(View.VISIBLE);
                pbLogin.setVisibility(View.GONE);
            }
        }

        // Set up the login form.
        tvForgotPassword = findViewById(R.id.forgot_password);
        tvForgotPassword.setText(Html.fromHtml(FORGOT_PASSWORD));
        tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
        mEmailView = (EditText) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The sign-in action (R.id.login, set as the action id when business is off) or
                // Enter logs in only for a standard account. For a business account it returns
                // false and leaves the action to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    if (isBusiness == false) {
                        attemptLogin();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        loginButton = (Button) findViewById(R.id.sign_in_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mDomainView = (EditText) findViewById(R.id.domain);
        mDomainView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Mirrors the password listener: from this field, only a business account logs in.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    if (isBusiness == true) {
                        attemptLogin();
                        return true;
                    } else {
                        return false;
                    }

                }
                return false;
            }
        });

        mIsBusinessBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps isBusiness, the password field's IME action and the domain field's
                // visibility in step with the box. Business gets a Next action; standard gets the
                // sign-in label under R.id.login, which the password listener checks for.
                isBusiness = isChecked;
                if (isBusiness) {
                    mPasswordView.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);
                } else {
                    mPasswordView.setImeOptions(EditorInfo.IME_NULL);
                    mPasswordView.setImeActionLabel(getString(R.string.action_sign_in_short), R.id.login);
                }
                updateUi();
            }
        });


        // Sets the domain field's initial visibility; isBusiness may already be true from the
        // stored domain above.
        updateUi();
    }

    /**
     * Shows only the logo: the title, the up arrow and the home button are all disabled.
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.dropsend_actionbar_logo);
    }

    private void updateUi() {
        // INVISIBLE rather than GONE, so the field keeps its space and the layout does not shift
        // when the box is toggled.
        mDomainView.setVisibility(isBusiness ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mDomainView.setError(null);

        // Store values at the time of the login attempt.
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mDomain= mDomainView.getText().toString();
        // isBusiness is re-read from the box so the domain check below uses its current state.
        isBusiness = mIsBusinessBox.isChecked();

        // Checks run password, then email, then domain, and each failure overwrites focusView, so
        // focus lands on the last failing field in that order. For example, an empty email with a
        // 3-character password marks both fields and focuses email.
        boolean cancel = false;
        View focusView = null;


        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            // Passwords shorter than 4 characters are rejected; "abc" fails and "abcd" passes.
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            // Only the presence of "@" is checked, so "a@" passes.
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // length() here is the length of the domain text, and the domain is required only for
        // business accounts.
        if (isBusiness && mDomainView.length() == 0){
            mDomainView.setError(getString(R.string.error_field_required));
            focusView = mDomainView;
            cancel = true;
        }



        // cancel is only ever set together with focusView, so focusView is non-null in this
        // branch.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress dialog and perform the user login attempt.
            startLogin();
            // Set before initApiAndDoLogin. Standard accounts reset it to null, so a domain from
            // an earlier business attempt is not carried over.
            ApiHelper.Domain = isBusiness ? mDomain : null;
            initApiAndDoLogin(this, mEmail, mPassword);
        }
    }

    /**
     * Serves both the form, after startLogin, and automatic login, where no dialog is shown.
     * context is used only for the toasts. Failure paths restore the form and call endLogin; a
     * fully successful login calls endLogin before leaving the screen.
     */
    public void initApiAndDoLogin(final Context context,String userName,String password){

        // The data service is initialised on every call, after the caller has set
        // ApiHelper.Domain.
        Api.InitDataService();
        Api.getDataService().login(userName, password, new Callback<PostResponse>() {
            @Override
            public void success(PostResponse loginResponse, Response response) {
                AppLog.d(TAG, " login  success " + loginResponse);
                // Status 1 means the login succeeded; any other status, or a null body, goes to
                // the error branch below.
                if (loginResponse != null && loginResponse.getStatus() == 1) {
                    Api.getDataService().getAccount(new Callback<GetAccountResponse>() {
                        @Override
                        public void success(GetAccountResponse accountResponse, Response response) {
                            AppLog.d(TAG, " getAccount  success " + accountResponse);
                            if (accountResponse != null && accountResponse.getStatus() == 1) {
                                if (accountResponse.getData() != null) {
                                    isBusinessResult = accountResponse.getData().getIsBusiness();
                                    planID = accountResponse.getData().getPlanId();
                                    storageSize = accountResponse.getData().getStorageMax();
                                    domainResult = accountResponse.getData().getDomain();
                                    userID = accountResponse.getData().getAccountId();
                                }
                                mAuthTask = null;

                                endLogin();
                                // Only attemptLogin sets these, so accounts are saved from the
                                // form and not on automatic login. The form's isBusiness flag is
                                // stored together with the domain the server returned.
                                if(mEmail!=null && mPassword!=null){
                                    AccountsSyncUtils.AddAccount(LoginActivity.this, mEmail,mPassword,domainResult, isBusiness);
                                }
                                gotoShellActivity();
                            } else {
                                // For a status other than 1, the form is shown again, and a toast
                                // appears only when the response carries errors; otherwise no
                                // message is shown.
                                login_view.setVisibility(View.VISIBLE);
                                pbLogin.setVisibility(View.GONE);
                                endLogin();
                                if (accountResponse != null && accountResponse.getErrors() != null && accountResponse.getErrors().size() > 0) {
                                    showSimpleErrorToast(accountResponse.getErrors(), "Incorrect account",context);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            login_view.setVisibility(View.VISIBLE);
                            pbLogin.setVisibility(View.GONE);

                            AppLog.d(TAG, " getAccount  failure " + error);

                            endLogin();
                            // Any getAccount failure reported through this callback is shown as a
                            // connection error.
                            String message = getString(R.string.error_connection);

                            showSimpleErrorToast(null, message,context);

                        }
                    });
                } else {
                    login_view.setVisibility(View.VISIBLE);
                    pbLogin.setVisibility(View.GONE);
                    endLogin();
                    // With a response body, the toast shows the first server error message, or the
                    // incorrect-password text when there are none. With no body, the error goes on
                    // the password field instead of a toast.
                    if (loginResponse != null) {
                        String message = getString(R.string.error_incorrect_password);
                        if (loginResponse != null && loginResponse.getErrors() != null && loginResponse.getErrors().size() > 0) {
                            showSimpleErrorToast(loginResponse.getErrors(), message, context);
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mPasswordView.setError(getString(R.string.error_incorrect_password));
                        mPasswordView.requestFocus();
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Restores the form and button on every failure, including the automatic path
                // where the form was hidden.
                login_view.setVisibility(View.VISIBLE);
                pbLogin.setVisibility(View.GONE);
                endLogin();
                // A toast appears when the error has a cause (no connection) or a response (an HTTP
                // error status).
                if (error.getCause() != null || error.getResponse() != null)
                {
                    String message = getString(R.string.error_connection);
                    // A ConnectException gets the domain message only for a business account,
                    // which is the only login that uses a domain.
                    if(error.getCause() instanceof ConnectException){
                        if(error.getCause().toString().contains("failed to connect to")){
                            if (isBusiness){

                            }
                        }
                        if (isBusiness) message = getString(R.string.msg_domai_issnt_correct);
                    }else{
                        // For other causes, a business login whose error message contains "No
                        // address" is also reported as a wrong domain; a standard login keeps the
                        // connection message.
                        if (isBusiness && error.getMessage()!=null){
                            if (error.getMessage() != null && error.getMessage().contains("No address")){
                                message = getString(R.string.msg_domai_issnt_correct);
                            }
                        }
                    }
                    Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void gotoShellActivity() {
        Intent intent = new Intent(LoginActivity.this, NavigationActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from NavigationActivity does not return
        // here.
        finish();
    }

    /**
     * Disables the button and shows an indeterminate, non-cancelable dialog until endLogin runs.
     */
    private void startLogin(){
        loginButton.setEnabled(false);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getBaseContext().getString(R.string.prompt_login_in_process));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * dialog is null on the automatic login path, which never calls startLogin, hence the null
     * check.
     */
    private void endLogin() {
        loginButton.setEnabled(true);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The first error's message replaces the default; for example, a list whose first message is
     * "X" shows "X". A null or empty list shows messageDefault.
     */
    public void showSimpleErrorToast(List<SimpleError> errors, String messageDefault, Context context){
        String message = messageDefault;
        if(errors != null && errors.size()>0){
            message = errors.get(0).getMessage();
        }
        Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
    }
}
