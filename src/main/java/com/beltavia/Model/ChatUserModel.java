/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.beltavia.Model;

public class ChatUserModel {
}
