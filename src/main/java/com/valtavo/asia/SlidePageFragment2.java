/*
 * Inflates the second intro slide's layout and holds no other logic; SignInActivity's pager
 * adapter creates a new one for position 1.
 */
package com.valtavo.asia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidePageFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.asia_fragment_slide_2, container, false);

        return rootView;
    }


}
