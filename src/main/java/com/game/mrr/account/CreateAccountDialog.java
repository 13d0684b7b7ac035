/*
 * Shows a full-screen form for a login and an email and creates an account from them. The create
 * button checks both fields, Base64-encodes the login and runs AccountService.createAccount in an
 * AsyncTask. onPostExecute shows the answer as a toast and closes the dialog only on success. An
 * exception during the request is logged and leaves the dialog open with no message; cancel closes
 * it without any request.
 */
package com.game.mrr.account;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.game.mrr.R;
import com.game.mrr.util.AppLog;

public class CreateAccountDialog extends Dialog {

    private TextView loginField;

    private TextView emailField;

    private Context context;

    public CreateAccountDialog(Context context) {
        super(context, R.style.FullDialog);
        // The layout must be set before the findViewById calls below, or they find no views.
        this.setContentView(R.layout.createaccountdialog);
        this.context = context;

        loginField = findViewById(R.id.accountlogin);
        emailField = findViewById(R.id.accountemail);

        Button create = findViewById(R.id.accountcreate);
        Button cancel = findViewById(R.id.accountcancel);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before any request is made; text made only of
                // spaces counts as filled.
                if (loginField.getText().length() == 0 || emailField.getText().length() == 0) {
                    Toast.makeText(CreateAccountDialog.this.context, "Заполните все поля.", Toast.LENGTH_LONG).show();
                } else {
                    // The login bytes are Base64-encoded and trimmed to drop the trailing line
                    // break that Base64.DEFAULT adds; createAccount then URL-encodes this text
                    // again.
                    final String login = Base64.encodeToString(CreateAccountDialog.this.loginField.getText().toString().getBytes(), Base64.DEFAULT).trim();
                    // The email is sent as typed, with no format check here.
                    final String email = CreateAccountDialog.this.emailField.getText().toString();
                    // The request runs off the main thread; its answer is shown back on it.
                    new AsyncTask<Void, Void, AccountResponse>() {
                        @Override
                        protected AccountResponse doInBackground(Void... params) {
                            try {
                                return AccountService.createAccount(login, email);
                            } catch (Exception e) {
                                AppLog.logError(getClass().getSimpleName(), "CREATE_ACCOUNT", e);
                                e.printStackTrace();
                                // Null tells onPostExecute that the failure has already been
                                // logged.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(AccountResponse response) {
                            // After an exception the dialog stays open with both fields intact, so
                            // the user can try again.
                            if (response == null) {
                                return;
                            }
                            // On failure getMessage returns the server or network error text.
                            if (!response.success) {
                                Toast.makeText(CreateAccountDialog.this.context, response.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                // values[0] is read directly because on success getMessage returns
                                // fixed text instead of the server's message; only this branch
                                // closes the dialog.
                                Toast.makeText(CreateAccountDialog.this.context, response.getValues()[0], Toast.LENGTH_LONG).show();
                                CreateAccountDialog.this.dismiss();
                            }
                        }
                    }.execute();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountDialog.this.dismiss();
            }
        });
    }
}
