/*
 * Runs a three-page swipeable intro with a dot indicator and two buttons that lead onward.
 * onCreate wires sign-in to AppActivity and sign-up to WebViewActivity with a link extra, then
 * gives the ViewPager a ScreenSlidePagerAdapter built on the three slide fragments. A page-change
 * listener passes each selected position to switchDotIndicator so the dots follow the pager. Back
 * reads mPager, which onCreate sets, to step one page back or, on the first page, to end the
 * activity.
 */
package com.valtavo.asia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;

public class SignInActivity extends FragmentActivity {

    /**
     * Page count reported by getCount; getItem and switchDotIndicator each handle exactly
     * positions 0 to 2, so changing it means changing those too.
     */
    private static final int NUM_PAGES = 3;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private Button signInButton;
    private Button signUpButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asia_sign_in);

        // The listener is attached only after the adapter, so the first page gets no
        // onPageSelected call; -1 takes the fallback branch, which marks the first dot active to
        // match page 0.
        switchDotIndicator(-1);

        signInButton = (Button) findViewById(R.id.login_btn_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so Back from AppActivity returns to the
                // intro.
                Intent intent = new Intent(SignInActivity.this, AppActivity.class);
                startActivity(intent);
            }
        });

        try {
            getResources().openRawResource(R.raw.servers).close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        signUpButton = (Button) findViewById(R.id.login_btn_sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, WebViewActivity.class);
                // Key and URL both come from WebContract, whose comment ties this key to the URL
                // WebViewActivity loads.
                intent.putExtra(WebContract.OPEN_LINK_KEY, WebContract.SIGN_UP_LINK);
                startActivity(intent);
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // The support fragment manager is used because the slides are support-library fragments;
        // the state adapter may destroy off-screen slides and rebuild them through getItem.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, swiping to the last page gives position 2, which lights the third
                // dot and dims the other two.
                switchDotIndicator(position);
                Log.d("PAGE", " onPageSelected " + String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // On the first step, close the activity and exit the process.
            finish();
            System.exit(0);
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Repaints the three dots with the dot at index active; any value other than 0, 1 or 2 shows
     * the same state as 0. If any dot is absent from the layout, nothing changes.
     */
    private void switchDotIndicator(int index) {
        ImageView firstDot = (ImageView) findViewById(R.id.first_dot);
        ImageView secondDot = (ImageView) findViewById(R.id.second_dot);
        ImageView thirdDot = (ImageView) findViewById(R.id.third_dot);

        if (index == 0) {
            if (firstDot != null && secondDot != null && thirdDot != null) {
                firstDot.setBackgroundResource(R.drawable.asia_dot_active);
                secondDot.setBackgroundResource(R.drawable.asia_dot_disable);
                thirdDot.setBackgroundResource(R.drawable.asia_dot_disable);
            }
        } else if (index == 1) {
            if (firstDot != null && secondDot != null && thirdDot != null) {
                firstDot.setBackgroundResource(R.drawable.asia_dot_disable);
                secondDot.setBackgroundResource(R.drawable.asia_dot_active);
                thirdDot.setBackgroundResource(R.drawable.asia_dot_disable);
            }
        } else if (index == 2) {
            if (firstDot != null && secondDot != null && thirdDot != null) {
                firstDot.setBackgroundResource(R.drawable.asia_dot_disable);
                secondDot.setBackgroundResource(R.drawable.asia_dot_disable);
                thirdDot.setBackgroundResource(R.drawable.asia_dot_active);
            }
        } else {
            if (firstDot != null && secondDot != null && thirdDot != null) {
                firstDot.setBackgroundResource(R.drawable.asia_dot_active);
                secondDot.setBackgroundResource(R.drawable.asia_dot_disable);
                thirdDot.setBackgroundResource(R.drawable.asia_dot_disable);
            }
        }
    }


    /**
     * A simple pager adapter that represents 3 slide page fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; any position outside 0 to 2 falls back to the first
            // slide, though getCount keeps the pager within that range.
            switch (position) {
                case 0:
                    return new SlidePageFragment1();
                case 1:
                    return new SlidePageFragment2();
                case 2:
                    return new SlidePageFragment3();
                default:
                    return new SlidePageFragment1();
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
