/*
 * Holds a single binding field id, _all, fixed at zero.
 */
package com.beltavia;

public class BR {
    public static final int _all = 0;
}
