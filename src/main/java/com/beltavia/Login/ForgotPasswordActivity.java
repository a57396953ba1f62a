/*
 * Lets a user request a password reset by email. The submit button checks that the email box is
 * not empty, then posts the trimmed address to the forgot-password endpoint. A progress dialog
 * covers the screen while the request runs and is dismissed in both callbacks. The user then sees
 * a toast with the server's message, or a generic error if there is no body or the network call
 * fails.
 */
package com.beltavia.Login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.ForgetPasswordModel;
import com.beltavia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnsubmit;
    private EditText et_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_password);
        initView();
    }

    private void initView()
    {
        et_email = (EditText)findViewById(R.id.et_email);
        btnsubmit = (Button)findViewById(R.id.btnsubmit);

        btnsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnsubmit:
                submit();
                break;
        }
    }

    private void submit()
    {
        // the email must not be empty
        if (TextUtils.isEmpty(et_email.getText().toString().trim())) {
            // The input is trimmed first, so a box holding only spaces also counts as empty and
            // stops here.
            Toast.makeText(this, "Email Address", Toast.LENGTH_SHORT).show();
            return;
        }

        FotgetApi();
    }

    public void FotgetApi()
    {
        // The dialog is created and shown before the request so the user waits on it; each
        // callback below dismisses it first.
        final Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();

        Call<ForgetPasswordModel> call = Apis.getAPIService().forgetPassword(et_email.getText().toString().trim());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks back on the main thread, so the toasts can touch the UI.
        call.enqueue(new Callback<ForgetPasswordModel>() {
            @Override
            public void onResponse(Call<ForgetPasswordModel> call, Response<ForgetPasswordModel> response) {
                dialog.dismiss();
                // body() is null for a non-2xx response or an empty body, which falls through to
                // the generic toast.
                ForgetPasswordModel forgetPasswordModel = response.body();
                if (forgetPasswordModel != null)
                {
                    // Status is compared as the string "200". Both branches show the server's
                    // message, so success and failure look the same apart from its text.
                    if(forgetPasswordModel.getStatus().equals("200"))
                    {
                        Toast.makeText(ForgotPasswordActivity.this, ""+forgetPasswordModel.getMessage(),  Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(ForgotPasswordActivity.this, ""+forgetPasswordModel.getMessage(),  Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "something went wrong",  Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ForgetPasswordModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
                Toast.makeText(ForgotPasswordActivity.this, "something went wrong",  Toast.LENGTH_LONG).show();
            }
        });
    }

}
