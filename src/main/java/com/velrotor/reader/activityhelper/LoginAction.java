/*
 * Holds keys for login extras and for the user preferences file; StandardValidationProvider reads
 * the email, password and subscription number entries from that file, whose name matches
 * USER_PREFERENCES.
 */
package com.velrotor.reader.activityhelper;

/*
 * Constants used for login and for the stored user data.
 */
public interface LoginAction {

    String LOGIN_MESSAGE_KEY = "login_message_key";
    String PROVISIONAL_KEY = "catalog_id_key";
    String ERROR_LOGIN_KEY = "error_login_key";

    String USER_PREFERENCES = "user_preferences";
    String USER_EMAIL = "user_email";
    String USER_PASSWORD = "user_password";
    String USER_ALTERNATIVE_INPUT = "user_alternative_input";
    String USER_SUBSCRIPTION_NUMBER = "user_subscription_number";
    String USER_DATA_CUSTOM = "user_data_custom_";



}
