// Stand-in for PayPal's PayPalConfiguration: carries no settings, as no PayPal service is reached.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
}
