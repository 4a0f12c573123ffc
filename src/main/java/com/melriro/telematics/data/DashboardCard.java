package com.melriro.telematics.data;

import android.view.View;

/**
 * One card of the dashboard's card list: its texts, icon, buttons, the group the driver can switch
 * on or off in the dashboard menu, and its priority (lower sorts first). Two cards are equal when
 * they have the same id, so a card added again replaces the one shown.
 */
public class DashboardCard {

    public enum CardId {
        REWARDS_CARD_ID, SYSTEM_MESSAGE_CARD_ID, BAD_CARD_ID, GOOD_CARD_ID, HOPE_CARD_ID,
        LEADERBOARD_CARD_ID, MARKETING_CARD_ID, RATE_CARD_ID, RELEASE_CARD_ID, TOP_10_CARD_ID,
        VERSION_CARD_ID
    }

    /**
     * The order must match the array dashboard_menu_all_pref_keys: preference key i switches
     * group i.
     */
    public enum CardGroup {
        DRIVING_FEEDBACK_GROUP, LEADERBOARD_UPDATES, MESSAGE_FROM_COMPANY_GROUP, APP_UPDATES_GROUP, OTHER_GROUP
    }

    private CardId cardId;
    private CardGroup group;
    private int priority;
    private int iconResId;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private String textButtonText;
    private View.OnClickListener positiveButtonAction;
    private View.OnClickListener negativeButtonAction;

    public CardId getCardId() {
        return cardId;
    }

    public void setCardId(CardId cardId) {
        this.cardId = cardId;
    }

    public CardGroup getGroup() {
        return group;
    }

    public void setGroup(CardGroup group) {
        this.group = group;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public String getTextButtonText() {
        return textButtonText;
    }

    public void setTextButtonText(String textButtonText) {
        this.textButtonText = textButtonText;
    }

    /**
     * Null leaves the button to the listener the adapter's card binder sets.
     */
    public View.OnClickListener getPositiveButtonAction() {
        return positiveButtonAction;
    }

    public View.OnClickListener getNegativeButtonAction() {
        return negativeButtonAction;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DashboardCard && ((DashboardCard) other).cardId == cardId;
    }

    @Override
    public int hashCode() {
        return cardId != null ? cardId.hashCode() : 0;
    }
}
