/*
 * Builds the on-screen view for one setup card: a CardLayout supplies the child view ids and a
 * SetupCard supplies the icon and text resource ids. createView and createViewWith lead to
 * inflateAndBind, which inflates the layout once, looks up the child views through bindViews, and
 * then fills them in. Strings passed to the setters are kept in fields and win over the card's
 * resource ids whenever the view is bound again. Every text is formatted with the app name as its
 * argument, and a missing text or a zero id hides that view.
 */
package com.melriro.telematics.setup.k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.telematics.setup.StringResourceIds;

public class CardViewHolder {
    // Config
    private CardLayout model;
    /**
     * Replaced by createViewWith and changed in place by setSubtitleRes, setActionText and
     * setButtonTextRes, so those setters need a non-null card.
     */
    private SetupCard data;

    // Inflated views
    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView descriptionView;
    public TextView buttonView;
    /**
     * Three fixed action slots, so any action index passed in must be 0, 1 or 2.
     */
    public TextView[] actionViews = new TextView[3];

    // Dynamic config
    private String titleText;
    /**
     * A non-null override here takes the place of the matching resource id in inflateAndBind.
     */
    private String subtitleText;
    private String descriptionText;
    private String buttonText;
    private String[] actionTexts = new String[3];
    private View.OnClickListener rootClickListener;
    /**
     * Kept so that action listeners set before the view exists are attached once inflateAndBind
     * runs.
     */
    private View.OnClickListener[] actionListeners = new View.OnClickListener[3];

    public CardViewHolder(CardLayout model, SetupCard data) {
        this.model = model;
        this.data = data;
    }

    public View createView(ViewGroup parent) {
        return createViewWith(parent, model, data);
    }

    public View createViewWith(ViewGroup parent, CardLayout model, SetupCard data) {
        this.data = data;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflateAndBind(inflater, parent, model, data);
    }
    public View inflateAndBind(LayoutInflater inflater, ViewGroup parent, CardLayout model, SetupCard data) {
        // The layout is inflated only on the first call, and later calls re-bind the data into the
        // same views; a null model leaves nothing inflated.
        if (rootView == null && model != null) {
            rootView = inflater.inflate(model.layoutRes, parent, false);
            bindViews(model);
        }
        // Texts and listeners are applied on every call, so overrides set since the last bind are
        // picked up here.
        if (data != null) {
            if (iconView != null && data.iconRes != 0) {
                iconView.setImageResource(data.iconRes);
            }
            //Apply titles
            applyTextOrRes(titleView ,titleText ,data.titleRes);
            applyTextOrRes(subtitleView ,subtitleText ,data.subtitleRes);
            applyTextOrRes(descriptionView ,descriptionText ,data.descriptionRes);
            applyTextOrRes(buttonView ,buttonText , data.buttonRes);
            //Apply action texts
            applyTextOrResWithClick(actionViews[0], actionTexts[0], data.actionRes[0], actionListeners[0]);
            applyTextOrResWithClick(actionViews[1], actionTexts[1], data.actionRes[1], actionListeners[1]);
            applyTextOrResWithClick(actionViews[2], actionTexts[2], data.actionRes[2], actionListeners[2]);
        }
        if (rootClickListener != null) {
            rootView.setOnClickListener(rootClickListener);
        }

        return rootView;
    }

    /**
     * Looks up only the views whose id in the model is non-zero; the rest stay null and every
     * apply method skips them.
     */
    public void bindViews(CardLayout model) {

        if (rootView != null) {
            if (model.iconRes != 0) {
                iconView = rootView.findViewById(model.iconRes);
            }
            if (model.titleRes != 0) {
                titleView = rootView.findViewById(model.titleRes);
            }
            if (model.subtitleRes != 0) {
                subtitleView = rootView.findViewById(model.subtitleRes);
            }
            if (model.descriptionRes != 0) {
                descriptionView = rootView.findViewById(model.descriptionRes);
            }
            if (model.buttonRes != 0) {
                buttonView = rootView.findViewById(model.buttonRes);
            }
            if (model.actionRes[0] != 0) {
                actionViews[0] = rootView.findViewById(model.actionRes[0]);
            }
            if (model.actionRes[1] != 0) {
                actionViews[1] = rootView.findViewById(model.actionRes[1]);
            }
            if (model.actionRes[2] != 0) {
                actionViews[2] = rootView.findViewById(model.actionRes[2]);
            }
        }

    }

    /**
     * A holder with no card data is always shown; otherwise the card decides through isVisible.
     */
    public boolean shouldShow(Context context) {
        return data == null || data.isVisible(context);
    }

    public void setTitleText(String text)
    {
        this.titleText = text;
        applyText(titleView, text);
    }

    public void setSubtitleText(String text)
    {
        this.subtitleText = text;
        applyText(subtitleView, text);
    }

    /**
     * Writes into the shared card data as well, so a later inflateAndBind keeps this id unless a
     * subtitle string override is set.
     */
    public void setSubtitleRes(int res)
    {
        data.subtitleRes = res;
        applyResText(subtitleView, res);
    }

    /**
     * Hiding uses GONE, so the action takes up no space in the layout.
     */
    public void setActionVisible(int index, boolean visible) {
        if (actionViews[index] != null) {
            actionViews[index].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionText(int index, int res, View.OnClickListener listener) {
        data.actionRes[index] = res;
        applyResTextWithClick(actionViews[index], res, listener);
    }

    public void setActionListener(int index, View.OnClickListener listener) {
        actionListeners[index] = listener;
        bindClick(actionViews[index], listener);
    }

    public void setButtonTextRes(int res) {
        data.buttonRes = res;
        applyResText(buttonView, res);
    }

    public void setDescriptionText(String text)
    {
        this.descriptionText = text;
        applyText(descriptionView, text);

    }
    public void applyTextOrRes(TextView tv ,String text , int res)
    {
        applyTextOrResWithClick(tv , text , res ,null);
    }
    /**
     * An override string takes priority over the resource id. A null listener leaves any listener
     * already on the view in place, unlike bindClick.
     */
    public void applyTextOrResWithClick(TextView tv ,String text , int res ,View.OnClickListener listener)
    {
        if (text != null)
        {
            applyText(tv , text);
        }else
        {
            applyResText(tv ,res);
        }
        if (tv != null && listener != null)
        {
            tv.setOnClickListener(listener);
        }


    }
    /**
     * The text is used as a format string with the app name as its one argument: with app name
     * "X", "Open %s" becomes "Open X", and text without a specifier is shown unchanged. A null
     * text hides the view.
     */
    public void applyText(TextView tv ,String text)
    {
        if (tv != null) {
            if (text != null) {
                tv.setText(String.format(text , tv.getContext().getString(StringResourceIds.app_name)));
            }
            tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A zero id hides the view; otherwise the string resource is formatted with the app name, the
     * same as applyText.
     */
    public void applyResText(TextView tv ,int resId)
    {
        if (tv != null) {
            if (resId != 0) {
                tv.setText(tv.getContext().getString(resId,tv.getContext().getString(StringResourceIds.app_name)));
            }
            tv.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        }
    }
    public void applyResTextWithClick(TextView tv ,int resId ,View.OnClickListener listener)
    {
        applyResText(tv ,resId);
        if (tv != null &&listener != null)
        {
            tv.setOnClickListener(listener);
        }
    }
    /**
     * Sets the listener even when it is null, which clears a listener set earlier.
     */
    public void bindClick(TextView tv, View.OnClickListener listener)
    {
        if (tv != null) {
            tv.setOnClickListener(listener);
        }
    }


}
