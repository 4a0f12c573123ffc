package com.melriro.telematics.setup.k;

import android.content.Context;

/**
 * What one info card shows: its icon, title, subtitle, description, prompt (buttonRes) and up to
 * three action texts, as resource ids (0 hides that view). The app name fills the first
 * placeholder of each text.
 */
public class SetupCard {
    public int iconRes;
    public int titleRes;
    public int subtitleRes;
    public int descriptionRes;
    public int buttonRes;
    public final int[] actionRes = new int[3];

    /**
     * A card without actions of its own.
     */
    public SetupCard(int iconRes, int titleRes, int subtitleRes, int descriptionRes, int buttonRes) {
        this(iconRes, titleRes, subtitleRes, descriptionRes, buttonRes, 0, 0, 0);
    }

    public SetupCard(int iconRes, int titleRes, int subtitleRes, int descriptionRes, int buttonRes,
                     int action0Res, int action1Res, int action2Res) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.descriptionRes = descriptionRes;
        this.buttonRes = buttonRes;
        this.actionRes[0] = action0Res;
        this.actionRes[1] = action1Res;
        this.actionRes[2] = action2Res;
    }

    /**
     * Whether the card applies to this device and account; always, unless a card says otherwise.
     */
    public boolean isVisible(Context context) {
        return true;
    }
}
