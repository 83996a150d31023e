/*
 * Holds the SDK version and all server endpoints. Each endpoint is one base address with a fixed
 * ct and ac query pair appended, so every call goes to the same host and is told apart only by the
 * query.
 */
package com.evvanor.common.api.config;

/**
 * SDK server addresses. Every URL is built from one base, the system property sdk.api.host.
 * URLs that postNoMixData extends end with "&" so that its first key=value joins.
 */
public class Constants {
    /**
     * Version text of the SDK, kept as a string constant.
     */
    public static final String SDK_Version = "1.0.0";

    /**
     * Read once, when the class loads, so setting the sdk.api.host property later changes no URL;
     * the built-in default applies when the property is unset.
     */
    private static final String BASIC_URL = System.getProperty("sdk.api.host", "https://api.sample-sdk.example/");

    /**
     * URLs without a trailing "&" are complete queries as they stand.
     */
    public static final String BASIC_URL_ACTIVE = BASIC_URL + "?ct=sdk&ac=active";
    public static final String BASIC_URL_INIT_SDK = BASIC_URL + "?ct=sdk&ac=init";
    public static final String BASIC_URL_INIT_SDK_CHECK_UPDATE = BASIC_URL + "?ct=sdk&ac=update";
    public static final String BASIC_URL_DOWNTIME = BASIC_URL + "?ct=sdk&ac=downtime";
    public static final String BASIC_URL_ADVERT = BASIC_URL + "?ct=sdk&ac=advert";

    public static final String BASIC_URL_USER_LOGIN = BASIC_URL + "?ct=user&ac=login";
    public static final String BASIC_URL_ADDICTION_LOGIN_OUT = BASIC_URL + "?ct=user&ac=heartbeat";
    public static final String BASIC_REALNAME_APPLY = BASIC_URL + "?ct=user&ac=realname";

    public static final String BASIC_URL_ROLE_ADD = BASIC_URL + "?ct=role&ac=create";
    public static final String BASIC_URL_ROLE_LOGIN = BASIC_URL + "?ct=role&ac=login";
    public static final String BASIC_URL_ROLE_LEVEL = BASIC_URL + "?ct=role&ac=level";
    /**
     * The trailing "&" lets one more pair join directly: appending "role_id=r1" gives BASIC_URL +
     * "?ct=extend&ac=create&role_id=r1".
     */
    public static final String BASIC_URL_EXTEND_ROLE_ADD = BASIC_URL + "?ct=extend&ac=create&";
    public static final String BASIC_URL_EXTEND_ROLE_LOGIN = BASIC_URL + "?ct=extend&ac=login&";
    public static final String BASIC_URL_EXTEND_ROLE_LEVEL = BASIC_URL + "?ct=extend&ac=level&";
    public static final String BASIC_URL_EXTEND_EXIT_GAME = BASIC_URL + "?ct=extend&ac=exit&";

    public static final String BASIC_URL_ORDER = BASIC_URL + "?ct=order&ac=create";
    public static final String BASIC_URL_ORDER_STATE = BASIC_URL + "?ct=order&ac=state";
    public static final String BASIC_URL_H5ORDER = BASIC_URL + "?ct=order&ac=h5";
    public static final String BASIC_URL_TX_YAOWANQQ_H5_PAY = BASIC_URL + "?ct=order&ac=h5_notify";
    public static final String BASIC_URL_TX_PAY = BASIC_URL + "?ct=notice&ac=tx";
    /**
     * The trailing "&" here serves the same purpose, for extra key=value pairs.
     */
    public static final String BASIC_URL_GOWAN_HW_PAY = BASIC_URL + "?ct=notice&ac=hw&";
    public static final String BASIC_URL_GOWAN_TX_PAY = BASIC_URL + "?ct=notice&ac=gw&";
}
