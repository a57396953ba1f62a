/*
 * Declares no fields, so it keeps none of the response's values.
 */
package com.beltavia.Model;

public class ResetPasswordModel {
}
