/*
 * Holds one shared PayPalConfiguration built with its defaults and open for any code to change.
 */
package com.beltavia.Extra;

import com.paypal.android.sdk.payments.PayPalConfiguration;

public class Constants {

    public static PayPalConfiguration config = new PayPalConfiguration();
}
