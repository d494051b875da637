/*
 * Lets a user set a new password after proving they hold an activation code, with an optional
 * first step that asks the server to resend that code. onCreate reads a request kind from the
 * launching intent. For the settings request it builds a model from stored country code, phone
 * number and GCM id, and runs the resend task, which stores the returned code in shared
 * preferences on success. The click listener then checks the typed fields against that stored code
 * and, on a match, runs the confirm task, which stores the new token and may open LoginActivity.
 * Both tasks share one preferences file and are cancelled in onDestroy.
 */
package com.quabevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quabevel.constants.MessageConstants;
import com.quabevel.fragments.InformativeDialog;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.models.LoginAndRegistrationModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class ForgotPasswordActivity extends ActionBarActivity {

    
    /**
     * Request kind read from the intent extras in onCreate. It is compared against integer string
     * resources to decide whether a code is fetched on start, whether success leads to
     * LoginActivity, and what the home button does.
     */
    private int request;
    
    private EditText   editTextActivationCode,
                       editTextPassword,
                       editTextPasswordConfirmation;
    private Button     buttonForgotPasswordOk;
    
    /**
     * Kept in fields so onDestroy can cancel them. A new task is built for each run because an
     * AsyncTask instance executes only once.
     */
    private ForgotPasswordActivationCodeAsyncTask forgotPasswordActivationCodeAsyncTask;
    private ForgotPasswordConfirmAsynTask         forgotPasswordConfirmAsynTask;
    
    private class CustomOnClickListener implements OnClickListener {
        
        /**
         * The activity whose preferences are read on each click and which is handed to the confirm
         * task.
         */
        private Activity activity;

        public CustomOnClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            
            switch (view.getId()) {
            
                case R.id.buttonForgotPasswordOk: {

                    // Preferences are opened on every click, so the check sees any activation code
                    // written by the resend task after the screen opened.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(
                            getResources().getString(R.string._SP_QUABEVEL),
                            Context.MODE_PRIVATE);
                    
                    // The checks run in order and stop at the first failure, each showing one
                    // dialog: empty code, empty password, password rules, mismatch with the
                    // confirmation, then a wrong code. Password fields are trimmed for these
                    // checks.
                    if (editTextActivationCode.getText().toString().trim().length() == 0) {
                        
                        DialogFragment dialog = new InformativeDialog(MessageConstants.EMPTY_ACTIVATION_CODE);
                        dialog.show(getSupportFragmentManager(), "");
                    } else if (editTextPassword.getText().toString().trim().length() == 0) {
                        
                        DialogFragment dialog = new InformativeDialog(MessageConstants.EMPTY_PASSWORD);
                        dialog.show(getSupportFragmentManager(), "");
                    } else if (!Utility.isValidPassword(editTextPassword.getText().toString().trim())) {
                        
                        DialogFragment dialog = new InformativeDialog(MessageConstants.INVALID_PASSWORD);
                        dialog.show(getSupportFragmentManager(), "");
                    } else if (! (editTextPassword.getText().toString().trim().equals(editTextPasswordConfirmation.getText().toString().trim()))) {
                        
                        DialogFragment dialog = new InformativeDialog(MessageConstants.PASSWORD_DOES_NOT_MATCH);
                        dialog.show(getSupportFragmentManager(), "");
                    } else if (!Utility.getMD5EncodedString(editTextActivationCode.getText().toString()).equals(sharedPreferences.getString(getResources().getString(R.string._SP_ACTIVATION_CODE), null))) {
                        
                        DialogFragment dialog = new InformativeDialog(MessageConstants.WRONG_ACTIVATION_CODE);
                        dialog.show(getSupportFragmentManager(), "");
                    } else {
                        
                        // The payload is built from stored values plus the hashed new password.
                        // That hash is taken of the untrimmed text, while the checks above used
                        // the trimmed text.
                        LoginAndRegistrationModel loginAndRegistrationModel = new LoginAndRegistrationModel();
                        loginAndRegistrationModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
                        loginAndRegistrationModel.setPassword(Utility.getMD5EncodedString(editTextPassword.getText().toString()));
                        loginAndRegistrationModel.setCountryCode(sharedPreferences.getString(getResources().getString(R.string._SP_COUNTRY_CODE), null));
                        loginAndRegistrationModel.setPhoneNumber(sharedPreferences.getString(getResources().getString(R.string._SP_PHONE_NUMBER), null));
                        // The stored activation code is sent rather than the typed one; the check
                        // above has already required the two to agree after hashing.
                        loginAndRegistrationModel.setActivationCode(sharedPreferences.getString(getResources().getString(R.string._SP_ACTIVATION_CODE), null));
                        loginAndRegistrationModel.setGcmRegistrationId(sharedPreferences.getString(getResources().getString(R.string._SP_GCM_REG_ID), null));
                        
                        // Only the latest task is kept in the field, so onDestroy cancels that one
                        // if the user taps more than once.
                        forgotPasswordConfirmAsynTask = new ForgotPasswordConfirmAsynTask(activity);
                        forgotPasswordConfirmAsynTask.execute(loginAndRegistrationModel);
                    }
                }
                break;
                default: {

                }
                break;
            }
        }
        
    }
    
    /**
     * Asks the server to resend the activation code. On success it stores the returned code under
     * the activation-code key that the click check compares against later.
     */
    private class ForgotPasswordActivationCodeAsyncTask extends AsyncTask<LoginAndRegistrationModel, Void, LoginAndRegistrationModel> {
        
        private SharedPreferences sharedPreferences;
        private DialogFragment dialog;

        public ForgotPasswordActivationCodeAsyncTask(Activity activity) {
            // Preferences are captured in the constructor so onPostExecute can write to them
            // without holding the activity.
            this.sharedPreferences = activity.getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
                    Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the network call. The same field is later reused for
            // the error dialog.
            dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "");
        }

        @Override
        protected LoginAndRegistrationModel doInBackground(LoginAndRegistrationModel... loginAndRegistrationModel) {
            
           NetworkOperations networkOperations = new NetworkOperations(ForgotPasswordActivity.this.getApplicationContext());
           // Runs off the UI thread. Only the first argument is read, so execute must be given at
           // least one model.
           return networkOperations.resendActivation(loginAndRegistrationModel[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(LoginAndRegistrationModel loginAndRegistrationModel) {
            super.onPostExecute(loginAndRegistrationModel);
            
            // All UI work is skipped once the task is cancelled, so no dialog is dismissed or
            // shown after onDestroy.
            if (!isCancelled()) {
                
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null result or a null message id is treated as a server error. Any other
                // non-success id is passed straight to InformativeDialog.
                if (loginAndRegistrationModel != null && loginAndRegistrationModel.getMessageId() != null) {
                    
                    if (loginAndRegistrationModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
                        
                        // commit writes synchronously on the UI thread, and its success flag is
                        // ignored.
                        sharedPreferences.edit().
                        putString(getResources().getString(R.string._SP_ACTIVATION_CODE), loginAndRegistrationModel.getActivationCode()).
                        commit();
                    } else {
                        
                        dialog = new InformativeDialog(loginAndRegistrationModel.getMessageId().intValue());
                        dialog.show(getSupportFragmentManager(), "");
                    }
                } else {
                    
                    dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
                    dialog.show(getSupportFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Sends the new password. On success it stores the returned token and resets the
     * rooting-activity preference to the start value.
     */
    private class ForgotPasswordConfirmAsynTask extends AsyncTask<LoginAndRegistrationModel, Void, UserModel> {

        private SharedPreferences sharedPreferences;
        private LoadingDialog     dialog;
        private Activity         activity;

        public ForgotPasswordConfirmAsynTask(Activity activity) {
            this.activity = activity;
            sharedPreferences = activity.getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
                    Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "");
        }

        @Override
        protected UserModel doInBackground(LoginAndRegistrationModel... loginAndRegistrationModel) {
            
            // Unlike the resend task, this passes the activity itself as the context, not the
            // application context.
            NetworkOperations networkOperations = new NetworkOperations(activity); 
            return networkOperations.forgotPassword(loginAndRegistrationModel[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(UserModel userModel) {
            super.onPostExecute(userModel);
            if (!isCancelled()) {
                
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                if (userModel != null && userModel.getMessageId() != null) {
                    
                    // The sharedPreferences test only guards the success branch. If it were null,
                    // a success id would fall to the else and be shown as a message dialog.
                    if (userModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL && sharedPreferences != null) {
                        
                        // The token and the rooting activity are written through one editor and
                        // committed together.
                        sharedPreferences.edit().putString(getResources().getString(R.string._SP_TOKEN),
                                userModel.getToken()).putString(getResources().getString(R.string._SP_ROOTING_ACTIVITY),
                                getResources().getString(R.string._ROOTING_START_ACTIVITY)) 
                                .commit();
                        // This dialog is shown even when the branch below finishes the activity
                        // right after.
                        DialogFragment dialog = new InformativeDialog(MessageConstants.PASSWORD_SUCCESSFULLY_CHANGED);
                        dialog.show(getSupportFragmentManager(), "");
                        // Only login and root requests move on to LoginActivity; every other
                        // request stays on this screen with the dialog. The compared string
                        // resources must parse as integers, or parseInt throws.
                        if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_USER_INFO_FROM_LOGIN)) ||
                                request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT))) {
                            Toast.makeText(activity, R.string.message_password_changed_successfully, Toast.LENGTH_LONG).show();
                            Intent loginInfoIntent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(loginInfoIntent);
                            activity.finish();
                        }
                        
                    } else {
                        
                        DialogFragment dialog = new InformativeDialog(userModel.getMessageId().intValue());
                        dialog.show(getSupportFragmentManager(), "");
                    }
                } else {
                    
                    DialogFragment dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
                    dialog.show(getSupportFragmentManager(), "");
                }
            }
        }

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view each time the activity becomes visible, not only on first
        // creation.
        Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_FORGOT_PASSWORD_ACTIVITY), ForgotPasswordActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        
        ActionBar actionBar = getSupportActionBar();
        // There is no null check, so the theme must supply an action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        buttonForgotPasswordOk = (Button)   findViewById(R.id.buttonForgotPasswordOk);
        editTextActivationCode = (EditText) findViewById(R.id.editTextActivationCode);
        editTextPassword       = (EditText) findViewById(R.id.editTextRegisterActivityPassword);
        editTextPasswordConfirmation  = (EditText) findViewById(R.id.editTextRegisterActivityPasswordConfirmation);
        
        buttonForgotPasswordOk.setOnClickListener(new CustomOnClickListener(this));
        
        // The launching intent must carry extras, because getExtras returns null without them. A
        // missing request key gives 0 from getInt.
        Bundle bundle = getIntent().getExtras();
        request       = bundle.getInt(getResources().getString(R.string._B_REQUEST));
        
        SharedPreferences sharedPreferences = getSharedPreferences(
                getResources().getString(R.string._SP_QUABEVEL),
                Context.MODE_PRIVATE);
        
        // The model for the resend request is built from stored identity values. It is only sent
        // for the settings request.
        LoginAndRegistrationModel loginAndRegistrationModel= new LoginAndRegistrationModel();
        loginAndRegistrationModel.setGcmRegistrationId(sharedPreferences.getString(getResources().getString(R.string._SP_GCM_REG_ID), null));
        loginAndRegistrationModel.setCountryCode(sharedPreferences.getString(getResources().getString(R.string._SP_COUNTRY_CODE), null));
        loginAndRegistrationModel.setPhoneNumber(sharedPreferences.getString(getResources().getString(R.string._SP_PHONE_NUMBER), null));
        String gcmRegistrationId = sharedPreferences.getString(getResources().getString(R.string._SP_GCM_REG_ID),
                null);
        if (Utility.isEmptyOrNull(gcmRegistrationId)) {
            loginAndRegistrationModel.setGcmRegistrationId(gcmRegistrationId);
        }
       
        // Only the settings request fetches a new activation code on open. For other requests the
        // code must already be in preferences, or the click check always reports a wrong code.
        if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_FORGOT_PASSWORD_FROM_SETTINGS))) {
            forgotPasswordActivationCodeAsyncTask = new ForgotPasswordActivationCodeAsyncTask(ForgotPasswordActivity.this);
            forgotPasswordActivationCodeAsyncTask.execute(loginAndRegistrationModel);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the running network call. The cancelled flag then stops
        // onPostExecute from touching the UI.
        if (forgotPasswordActivationCodeAsyncTask != null && !forgotPasswordActivationCodeAsyncTask.isCancelled()) {
            forgotPasswordActivationCodeAsyncTask.cancel(true);
        }
        if (forgotPasswordConfirmAsynTask != null && !forgotPasswordConfirmAsynTask.isCancelled()) {
            forgotPasswordConfirmAsynTask.cancel(true);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        case android.R.id.home:
            
            // For the root request, the up button resets the rooting-activity preference to the
            // start value and opens LoginActivity. The settings request and any other kind just
            // finish.
            if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_FROM_ROOT))) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
                
                Editor editor = sharedPreferences.edit();
                editor.putString(getResources().getString(R.string._SP_ROOTING_ACTIVITY),
                        getResources().getString(R.string._ROOTING_START_ACTIVITY));
                editor.commit();
                
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else if (request == Integer.parseInt(getResources().getString(R.string._REQUEST_TO_FORGOT_PASSWORD_FROM_SETTINGS))) {
                
            }
            finish();
            break;
        default:
            break;
        }
        // The call falls through to the superclass for every item, including home after finish has
        // been called.
        return super.onOptionsItemSelected(item);
    }

}
