// Stand-in for PayPal's PaymentActivity: billing answers unpaid, always (RESULT_CANCELED, or RESULT_EXTRAS_INVALID without a payment).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra("com.paypal.android.sdk.payment");
        // Finishes before showing anything, whereas PayPal's activity runs its checkout screens
        // first.
        setResult(payment == null ? RESULT_EXTRAS_INVALID : RESULT_CANCELED);
        finish();
    }
}
