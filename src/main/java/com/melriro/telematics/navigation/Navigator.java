/*
 * Declares, with no implementation, the operations one object offers to screens: moving between
 * screens, tabs and the drawer, opening links, maps, email and settings, showing and hiding
 * dialogs, progress, toasts, snackbars and errors, holding list and filter state such as dates and
 * a logbook filter, reading session facts, and recording analytics events. Every member is an
 * abstract instance method, so an implementer must supply all of them. The interface holds no
 * state and sets no order of calls. Only getSelectedTab and getAppVersionCode return an int and
 * only isSignedIn returns a boolean; all other methods return void.
 */
package com.melriro.telematics.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.profile.UserProfile;

import java.util.Date;

public interface Navigator {
    void showHome();

    void reload();

    void goBack();

    /**
     * The argument is a single int; the interface fixes no range for it.
     */
    void selectItem(int items);

    void selectTab(int tabIndex);

    int getSelectedTab();

    void openDrawer();

    void closeDrawer();

    void openLink(String link);

    void openWebPage(String url);

    void sendEmail(String emailTo, String emailBody);

    void openMap(String address);

    void sendFeedback(String subject, String message);

    void setProfile(UserProfile data);

    /**
     * Takes both a Context and an Activity, so a caller must have both at hand.
     */
    void launchLogin(Context context, Activity activity, String mode);

    void launchScreenForResult(Context context, int requestCode);

    void showDialog(String title, String message);

    void openDetails(String itemId);

    void selectVehicle(String id);

    void openSettings(Context context, String mode);

    void logEvent(String clickType, String link);

    void setLoading(boolean isLoading);

    void showProgress();

    void hideLoading();

    void showToast(String message);

    void setScreenTitle(String title);

    void setBackEnabled(boolean backEnabled);

    void refreshList();

    void openProfile(String userId);

    void trackScreen(String screenName, String category);

    void signOut();

    void clearBackStack();

    void onRetry();

    void setMenuState(boolean refresh, int state);

    void refreshScreen();

    void finishAll();

    void setStartDate(Date from);

    void setEndDate(Date from);

    void resetFilters();

    void hideKeyboard();

    /**
     * Takes the logbook filter model as a whole, unlike setStartDate and setEndDate, which each
     * pass one Date.
     */
    void applyFilter(LogbookFilter filter);

    void startScreen(int screenState, Bundle arguments);

    void showPrompt(String message);

    void dismissDialog();

    void showNoNetwork();

    void setSwipeEnabled(boolean wasEnabled, boolean customViewIsRefreshable);

    void showEmptyState();

    /**
     * Takes a Context together with the reminder values, so it can be called from code that has no
     * Activity.
     */
    void scheduleReminder(Context context, String contacts, String header, long headerId, boolean text);

    void openCategory(String category);

    void showSnackbar(String message);

    void showError(String message);

    /**
     * The trailing values arrive as an array, which is empty, not null, when a caller passes none
     * after the string.
     */
    void showFormattedMessage(String s, Object... objects);

    int getAppVersionCode(Context context);

    void showSplash();

    boolean isSignedIn();

    void saveData(String key, String value);

    void toggleAllAlerts(String value);

    void toggleLateNightAlerts(String value);

    // Events of single screens: each records what the user did there.

    void logTermsClicked();

    void logPrivacyClicked();

    void logPatentsClicked();

    void logIncidentReportSent();

    void logLogbookLoadMore();

    void logPersonalLeaderboardSelected();

    void logPublicLeaderboardSelected();

    /**
     * The duration is passed as a whole number of hours.
     */
    void logSnoozeDuration(int hours);

    void onUserChartExpanded(boolean ownChart);

    void onVehicleChartExpanded();

    void setPostalCode(String postalCode);

    void trackCallTapped();

    void trackDirectionsTapped();

    void trackRoadsideAssistanceOpened();

    void trackServiceLocationTapped();

    void trackSnoozeClicked();

    void trackTripDetails(String driverId);

    void trackTroubleCodeOpened();

    void trackTroubleCodeShown(String code);

    void trackVehicleHealthViewed();

    void trackDriverTripDate(Date date);

    void trackVehicleTripDate(Date date);
}
