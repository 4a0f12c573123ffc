/*
 * Host activity contract through which fragments set the toolbar title.
 */
package com.melriro.telematics;

public interface OnBoardingInterface {
    void updateToolbar(String title, Boolean isTutorial);
}
