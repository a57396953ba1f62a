// Stand-in for PayPal's PaymentActivity: billing answers unpaid (RESULT_CANCELED); only tests may switch it to paid.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class PaymentActivity extends Activity {
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = RESULT_FIRST_USER;
    /** Set only by tests; no main code sets it. */
    public static boolean answerPaidInTests = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra("com.paypal.android.sdk.payment");
        if (payment == null) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (answerPaidInTests) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(approved(payment))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String approved(PayPalPayment payment) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new JSONObject().put("response", new JSONObject()
                    .put("id", "PAY-" + UUID.randomUUID()).put("state", "approved").put("intent", payment.intent)
                    .put("create_time", time.format(new Date()))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
