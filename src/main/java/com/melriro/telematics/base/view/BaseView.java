package com.melriro.telematics.base.view;

/**
 * A view a presenter talks to.
 */
public interface BaseView
{
    /**
     * What a screen shows: its loading indicator, its data, the text for no data, or an error.
     */
    enum ViewState
    {
        LOADING,
        DATA,
        EMPTY,
        ERROR
    }
}
