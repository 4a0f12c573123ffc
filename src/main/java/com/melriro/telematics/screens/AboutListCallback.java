/*
 * Declares a callback that receives a context and a list of about-screen links to display.
 */
package com.melriro.telematics.screens;

import android.content.Context;

import java.util.List;

public interface AboutListCallback
{
    void showAboutList(Context context, List<AboutScreen.AboutLink> aboutLinkList);
}
