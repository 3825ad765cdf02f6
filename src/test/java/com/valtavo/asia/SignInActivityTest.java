/*
 * Checks the sign-in screen under Robolectric: a three-page pager whose dots follow the current
 * page, back stepping to the page before, and the two buttons. Sign in opens AppActivity, and sign
 * up opens a web view at the sign-up link.
 */
package com.valtavo.asia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private SignInActivity activity;
    private ViewPager pager;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
    }

    /**
     * Resource id of a dot view's background drawable, which tells the active dot from the
     * disabled ones.
     */
    private int dot(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void dotsFollowThePageAndBackGoesToThePageBefore() {
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.asia_dot_active, dot(R.id.first_dot));
        assertEquals(R.drawable.asia_dot_disable, dot(R.id.third_dot));
        pager.setCurrentItem(2);
        Screens.idle();
        assertEquals(R.drawable.asia_dot_disable, dot(R.id.first_dot));
        assertEquals(R.drawable.asia_dot_active, dot(R.id.third_dot));
        // With page 2 shown, back moves to page 1, and the active dot moves with it.
        activity.onBackPressed();
        Screens.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.asia_dot_active, dot(R.id.second_dot));
        assertEquals(R.drawable.asia_dot_disable, dot(R.id.third_dot));
    }

    @Test
    public void signInOpensTheAppAndSignUpTheSignUpPage() {
        activity.findViewById(R.id.login_btn_sign_in).performClick();
        assertEquals(AppActivity.class.getName(), Screens.nextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_btn_sign_up).performClick();
        // Sign up starts WebViewActivity, whose web view must have loaded
        // WebContract.SIGN_UP_LINK.
        WebView web = Screens.launchNext(WebViewActivity.class).findViewById(R.id.webView2);
        assertEquals(WebContract.SIGN_UP_LINK, shadowOf(web).getLastLoadedUrl());
    }
}
