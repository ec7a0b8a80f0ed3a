package com.norsavex.core.shared;

/**
 * Cookie store of one browser context, used by the sdk CookieManager.
 */
interface ICookieManagerHost {
    void setCookie(String url, String value);
    String getCookie(String url);
}
