// Stand-in for PayPal's PayPalPayment: the amount, currency, description and intent of a payment.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";
    final BigDecimal amount;
    final String currency, description, intent;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }
}
