/*
 * Collects a payment for an item whose id, price and tag arrive as intent extras, then reports the
 * outcome to the server. A button click either reports a zero price straight away as free, or
 * opens the PayPal payment screen through getPayment. onActivityResult then reads PayPal's
 * confirmation and reports either approved or false. The tag chooses the endpoint: 1 goes to
 * SendPaymentDetail and anything else to SendPaymentAirtimeDetail; both send the same fields and
 * show the server's message. The price extra is read from the intent each time it is needed rather
 * than stored.
 */
package com.beltavia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.Constants;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.VotePaymentModel;
import com.beltavia.R;
import com.beltavia.util.IabHelper;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.sdsmdg.tastytoast.TastyToast;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MakePaymentActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView price;
    private ImageView back;
    private Button login_button;
    String id,tag;
    private static final String TAG = "InAppBilling";
    static   String ITEM_SKU = "android.test.purchased";
    IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        initView();
        // id and tag are read after initView, which needs only the price extra; onClick and
        // onActivityResult use both later.
        id=getIntent().getStringExtra("id");
        tag=getIntent().getStringExtra("tag");
    }

    public void back(View view)
    {
        onBackPressed();
    }

    private void initView()
    {
        back = (ImageView) findViewById(R.id.back);
        price = (TextView) findViewById(R.id.price);
        // Example: a price extra of 5 shows as 5$.
        price.setText(getIntent().getStringExtra("price")+"$");
        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.login_button:
                // Only the exact string 0 skips PayPal and reports the payment as free; a price
                // such as 0.00 still goes through PayPal.
                if(getIntent().getStringExtra("price").equals("0")){

                    // Tag 1 routes to the coins endpoint and any other tag to the airtime
                    // endpoint; the same split recurs in onActivityResult.
                    if(tag.equals("1"))
                    {

                        SendPaymentDetail(id, "free");
                    }
                    else
                    {
                        SendPaymentAirtimeDetail(id, "free");
                    }

                }
                else{
                    getPayment(getIntent().getStringExtra("price"));
                }
                break;
        }
    }

    /**
     * The price string becomes a BigDecimal, so a non-numeric price throws NumberFormatException;
     * the payment is a USD sale with a fixed description.
     */
    private void getPayment(String totalamount)
    {
        //Creating an paypalpayment
        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(totalamount)), "USD", "Premium Account Fee", PayPalPayment.PAYMENT_INTENT_SALE);

        //Creating Paypal Payment activity intent
        Intent intent = new Intent(this, PaymentActivity.class);

        //putting the paypal configuration to the intent
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", Constants.config);
        // The PayPal screen reads its configuration and the payment from these two extras.
        intent.putExtra("com.paypal.android.sdk.payment", payment);

        // Request code 123 is matched in onActivityResult to pick out this result.
        startActivityForResult(intent, 123);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // While mHelper is null the result goes to super; the 123 check below runs whichever
        // branch was taken.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (123 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                // A RESULT_OK with no confirmation extra is passed over without any message.
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null)
                {
                    try
                    {
                        // The confirmation is printed with an indent of 4 and parsed again; only
                        // its nested response object is read.
                        String paymentDetails = confirm.toJSONObject().toString(4);
                        Log.i("paymentExample", paymentDetails);
                        JSONObject response = new JSONObject(paymentDetails);
                        Log.e("paymentExample", " : " + response.toString());
                        response = response.getJSONObject("response");
                        //now getting other values from the json data
                        response.getString("create_time");
                        response.getString("intent");
                        String state = response.getString("state");
                        // Only the state approved is sent as paystatus; any other state shows a
                        // failure toast and reports false to the same endpoint.
                        if (state.equals("approved"))
                        {
                            if(tag.equals("1"))
                            {

                                // The item id is passed as the transaction argument, so the
                                // request carries the item id in both of those slots.
                                SendPaymentDetail(id, state);
                            }
                            else
                            {
                                SendPaymentAirtimeDetail(id, state);
                            }

                        }
                        else
                        {
                            Toast.makeText(MakePaymentActivity.this, "Payment failed", Toast.LENGTH_LONG).show();

                            if(tag.equals("1"))
                            {

                                SendPaymentDetail(id, "false");
                            }
                            else
                            {
                                SendPaymentAirtimeDetail(id, "false");
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
            else if (Activity.RESULT_CANCELED == resultCode)
            {
                // A cancel or an invalid configuration is only logged; nothing is sent to the
                // server.
                Log.i("paymentExample", "The user canceled.");
            }
            else if (PaymentActivity.RESULT_EXTRAS_INVALID == resultCode)
            {
                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }

    }

    @Override
    public void onDestroy()
    {

        // Disposes the billing helper if one exists, then stops the PayPal service when this
        // screen is destroyed.
        if (mHelper != null)
        {
            mHelper.dispose();
        }
        mHelper = null;
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    public void SendPaymentDetail(String TransSactionId, String paystatus)
    {
        // The progress dialog is dismissed in both callbacks, so it closes on success, on a server
        // error and on a network failure.
        Dialog dialog= CustomDialog.showProgressDialog(MakePaymentActivity.this);
        dialog.show();

        // Sends the logged-in user id, item id, transaction argument, status and current price
        // extra; enqueue runs the call asynchronously.
        Call<VotePaymentModel> call = Apis.getAPIService().getusercoins(Utility.getLoginId(MakePaymentActivity.this), id, TransSactionId, paystatus, getIntent().getStringExtra("price"));
        call.enqueue(new Callback<VotePaymentModel>()
        {
            @Override
            public void onResponse(Call<VotePaymentModel> call, Response<VotePaymentModel> response)
            {
                dialog.dismiss();
                VotePaymentModel LoginModel = response.body();
                if (LoginModel != null)
                {
                    // Status is compared as the string 200; any other value shows the server's
                    // message as an error.
                    if (LoginModel.getStatus().equals("200"))
                    {
                        TastyToast.makeText(getApplicationContext(), "" + LoginModel.getMessage(),TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

                    }
                    else
                    {
                        TastyToast.makeText(getApplicationContext(), "" + LoginModel.getMessage(),TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                    }
                }
                else
                {
                    // Retrofit gives a null body for an unsuccessful HTTP response, shown here as
                    // a generic error.
                    TastyToast.makeText(getApplicationContext(), "something went wrong",TastyToast.LENGTH_SHORT, TastyToast.ERROR);


                }

            }

            @Override
            public void onFailure(Call<VotePaymentModel> call, Throwable t)
            {
                dialog.dismiss();
                // Network or conversion failures are only logged; the user sees no message.
                Log.d("response", "gh" + t.getMessage());
            }
        });



    }
    /**
     * Same flow as SendPaymentDetail, but against the getuserAirtime endpoint.
     */
    public void SendPaymentAirtimeDetail(String TransSactionId, String paystatus)
    {

        Dialog dialog= CustomDialog.showProgressDialog(MakePaymentActivity.this);
        dialog.show();

        Call<VotePaymentModel> call = Apis.getAPIService().getuserAirtime(Utility.getLoginId(MakePaymentActivity.this), id, TransSactionId, paystatus, getIntent().getStringExtra("price"));
        call.enqueue(new Callback<VotePaymentModel>()
        {
            @Override
            public void onResponse(Call<VotePaymentModel> call, Response<VotePaymentModel> response)
            {
                dialog.dismiss();
                VotePaymentModel LoginModel = response.body();
                if (LoginModel != null)
                {
                    if (LoginModel.getStatus().equals("200"))
                    {
                        TastyToast.makeText(getApplicationContext(), "" + LoginModel.getMessage(),TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

                    }
                    else
                    {
                        TastyToast.makeText(getApplicationContext(), "" + LoginModel.getMessage(),TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                    }
                }
                else
                {
                    TastyToast.makeText(getApplicationContext(), "something went wrong",TastyToast.LENGTH_SHORT, TastyToast.ERROR);


                }

            }

            @Override
            public void onFailure(Call<VotePaymentModel> call, Throwable t)
            {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });


    }
}
