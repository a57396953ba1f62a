/*
 * Shared mutable defaults: a toolbar colour as a packed ARGB int and the text shown for an empty
 * user list.
 */
package com.beltavia.firstsample;

public class SampleAppConfiguration {

    public static int toolbarColor = 0xFF3F51B5;
    public static String emptyUserListMessage = "No users found";
}
