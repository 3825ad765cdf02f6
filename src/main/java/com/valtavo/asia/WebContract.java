package com.valtavo.asia;

/**
 * Intent key and page URLs shared by screens that open WebViewActivity.
 */
public class WebContract {
    // Used to pass load url to WebViewActivity
    public static final String OPEN_LINK_KEY = "OPEN_LINK";

    // Set URL link here
    public static final String SIGN_UP_LINK = "https://provider.example/order";

    public static final String REGISTER_LINK = "https://provider.example/billing/cart.php";

    public static final String FORGOT_PASSWORD_LINK = "https://provider.example/contact/";

    public static final String SUPPORT_LINK = "https://helpdesk.example";

}
