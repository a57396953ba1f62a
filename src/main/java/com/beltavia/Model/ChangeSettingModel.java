package com.beltavia.Model;

/** notification-setting answers the user's data as simple-login does. */
public class ChangeSettingModel extends LoginModel {
}
