/*
 * Info dialog whose listener, set once in the constructor, opens a fixed web page through
 * IntentHelper when the positive button is pressed. The other two callbacks do nothing.
 */
package com.melriro.telematics;

import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.utils.SmallAlertDialog;

public class TelematicsInfoFragment extends SmallAlertDialog {

    public TelematicsInfoFragment() {
        super();

        setListener(new DialogListener() {
            @Override public void onPositive() {
                IntentHelper.openUrl(getContext(), "https://www.insurer.example/auto/kfz-versicherung/telematik-versicherung/");
            }
            @Override public void onCancel() {}
            @Override public void onNegative() {}
        });
    }

}
