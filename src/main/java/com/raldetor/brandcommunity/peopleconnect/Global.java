/*
 * Shared static strings: two key constants, plus pref_NAME and U_ID, which start empty and can be
 * changed.
 */
package com.raldetor.brandcommunity.peopleconnect;

public class Global {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TOKEN_TO_SERVER = "server_token";
    public static String pref_NAME = "";

    public static String U_ID = "";

}
