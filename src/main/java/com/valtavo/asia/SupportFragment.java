/*
 * Shows a support screen whose two buttons open the Kayako SDK's help center and messenger, both
 * pointed at WebContract.SUPPORT_LINK. It is a platform fragment, not a support-library one, and
 * is kept across configuration changes, so onCreate runs once while onCreateView rebinds both
 * buttons to each new view.
 */
package com.valtavo.asia;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kayako.sdk.android.k5.core.Kayako;
import com.kayako.sdk.android.k5.messenger.style.ForegroundFactory;
import com.kayako.sdk.android.k5.messenger.style.type.SolidColor;

import java.util.Locale;

public class SupportFragment extends Fragment {
    private Button HelpButton;
    private Button MsgButton;
    /**
     * Passed to the help center on every click, so it opens in English whatever the device locale.
     */
    final Locale locale = Locale.ENGLISH;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.asia_support,container,false);
        HelpButton = (Button) rootView.findViewById(R.id.helpcenter);// Call the HelpDesk
        HelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getActivity() is read at click time, so the current host is used even after the
                // retained fragment is reattached.
                Kayako.getInstance().openHelpCenter(getActivity(),WebContract.SUPPORT_LINK,locale);

            }
        });
        MsgButton = (Button) rootView.findViewById(R.id.messenger);
        MsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Configures the shared messenger with fixed, unlocalized texts and styling, then
                // opens it over the hosting activity.
                Kayako.getInstance().getMessenger()
                        .setUrl(WebContract.SUPPORT_LINK)
                        .setBrandName("Brewfictus")
                        .setTitle("How are you?")
                        .setDescription("Get in touch with us. We are here to help you. How can we help?")
                        .setBackground(new SolidColor((R.color.colorPrimary), true))
                        .setForeground(ForegroundFactory.getForeground(ForegroundFactory.ForegroundOption.CHEERIOS))
                        .open(getActivity());
            }
        });
        return rootView;


    }


}
