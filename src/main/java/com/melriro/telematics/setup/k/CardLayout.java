package com.melriro.telematics.setup.k;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.R;

/**
 * The layout an info card is inflated from and the ids of its views, one per SetupCard field.
 */
public class CardLayout {
    /**
     * The one card layout the info cards use.
     */
    public static final CardLayout INFO_CARD = new CardLayout(LayoutRes.view_setup_card,
            R.id.setup_card_icon, R.id.setup_card_title, R.id.setup_card_subtitle, R.id.setup_card_description,
            R.id.setup_card_button, R.id.setup_card_action_0, R.id.setup_card_action_1, R.id.setup_card_action_2);

    public final int layoutRes;
    public final int iconRes;
    public final int titleRes;
    public final int subtitleRes;
    public final int descriptionRes;
    public final int buttonRes;
    public final int[] actionRes;

    public CardLayout(int layoutRes, int iconRes, int titleRes, int subtitleRes, int descriptionRes, int buttonRes,
                      int action0Res, int action1Res, int action2Res) {
        this.layoutRes = layoutRes;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.descriptionRes = descriptionRes;
        this.buttonRes = buttonRes;
        this.actionRes = new int[] { action0Res, action1Res, action2Res };
    }
}
