/*
 * Runs the driving dashboard. It loads the user's vehicles, then scores, badges, guest invites and
 * a set of update cards, and shows them in one of two layouts chosen by configuration: a badges
 * layout with a badgeometer and month and year medals, or an older score wheel. onCreateView binds
 * the views for the chosen layout and starts the vehicles loader. onAutomobilesLoaded either loads
 * trip data per user or sets up the vehicle spinner, whose selection starts the per-vehicle loads.
 * Badge loader results arrive in onLoadFinished and are kept in the static dashboardData, which
 * click handlers and card binders read later. onAttach must run before onCreateView, because it
 * creates the card factory and adapter that the views and loaders use.
 */
package com.melriro.telematics.awards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.FAQActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.ReloadCallback;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.cards.CardAdapter;
import com.melriro.telematics.cards.CardFactory;
import com.melriro.telematics.invites.InviteListeners;
import com.melriro.telematics.invites.InviteViewHolder;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.BadgeResult;
import com.melriro.telematics.data.DashboardCard;
import com.melriro.telematics.data.FeedbackEmailSender;
import com.melriro.telematics.data.ScreenshotSharer;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.TripScoresLoader;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.carriage.vehicle.AutomobilesLoader;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.data.logbook.LogbookAdapter;
import com.melriro.telematics.data.releaseNotes.ReleaseNote;
import com.melriro.telematics.data.releaseNotes.ReleaseNotesProvider;
import com.melriro.telematics.data.scores.DiscountScoreProvider;
import com.melriro.telematics.data.scores.Score;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.data.systemMessage.SystemMessage;
import com.melriro.telematics.data.systemMessage.SystemMessageProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.StatisticScore;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.recycler.RecyclerItemBinder;
import com.melriro.telematics.screens.PermissionsActivityNewUi;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.utils.ListDividerDecoration;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.ResourceUtils;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.views.Badgeometer;
import com.melriro.telematics.views.DashboardStatusBar;
import com.melriro.telematics.views.PartialArcView;
import com.melriro.telematics.views.ScoreWheel;
import com.melriro.telematics.views.UpdateCardViewHolder;
import com.melriro.utility.android.PreferenceHelper;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Acts as the loader callback for the badge loader (id 1), the listener for the vehicle list, and
 * the click handler for the month and year medals, the badgeometer, the score wheel, the score
 * label and the status bar.
 */
public class DashboardFragment extends BaseFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<BadgeResult>, AutomobilesLoader.Listener,
        View.OnClickListener {
    public static final String TAG = DashboardFragment.class.getSimpleName();
    protected RecyclerView guestInvitesRecycler;
    /**
     * Created in onAttach and set on updatesRecycler in onCreateView; every loader callback adds
     * its cards here, so the list grows as results arrive.
     */
    protected DashboardCardAdapter cardAdapter;
    /**
     * The day, month and year labels are bound only in the badges layout (newUi); they stay null
     * in the score wheel layout.
     */
    protected TextView monthLabel;
    protected TextView dayLabel;
    protected TextView yearLabel;
    /**
     * The score and no-data labels belong to the score wheel layout and stay null when newUi is
     * true.
     */
    protected TextView scoreLabel;
    protected TextView noDataHeaderLabel;
    protected TextView noDataLabel;
    /**
     * Bound only when newUi is true; setNotDriving, setArcAlphas and onLoadFinished read it.
     */
    protected Badgeometer badgeometer;
    /**
     * Last loaded dashboard data, shared across fragment instances.
     */
    public static BadgeResult dashboardData;
    /**
     * The five providers are created in onCreateView, and onDestroyView cancels their requests.
     */
    protected TripProvider tripProvider;
    protected InvitesProvider invitesProvider;
    /**
     * Loaded from the session in onCreateView and may be null; loadLastTrip, loadSevenDayStats and
     * loadSystemMessage log and stop when it is missing.
     */
    protected UserProfile userProfile;

    /**
     * No cleanup on reset; the last BadgeResult stays in the static dashboardData.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
    }

    private Context context;
    /**
     * Set by onAutomobilesLoaded. The spinner listener maps positions through it, and
     * onLoadFinished checks it for vehicles before showing the badges layout.
     */
    private Automobiles automobiles;
    /**
     * Created in onCreateView and filled by loadInvites through setInvites.
     */
    private DashboardFragment.GuestInvitesAdapter guestInvitesAdapter;
    private Spinner vehicleSpinner;
    /**
     * Null until setupVehicleSpinner runs, which is why bindHopeCard checks it before reading the
     * selected vehicle.
     */
    private SpinnerArrayAdapter<Automobiles.Vehicle> vehicleAdapter;

    /**
     * Bound only in the score wheel layout; setScore toggles it together with scoreLabel.
     */
    private ScoreWheel scoreWheel;
    private LinearLayout invitesLayout;
    /**
     * The most recent trip from loadLastTrip or loadVehicleLastTrip. onClick and bindFeedbackCard
     * open its trip details when dashboardData has no trip of its own.
     */
    private TripScore lastTripScore;
    /**
     * Inflated once in onCreateView; showNoData does nothing while it is null.
     */
    private ViewStub noDataStub;
    private RecyclerView updatesRecycler;
    private LinearLayout badgesLayout;
    /**
     * Non-null only in the score wheel layout. setScore uses it to tell which layout is active,
     * and setContentVisibility shows or hides it.
     */
    private View scoreWheelContainer;
    private ScreenshotSharer shareHelper;
    /**
     * Holds the current trip score, release note, system message and marketing text. Each loader
     * sets its value here before calling the matching create method.
     */
    private CardFactory cardFactory;
    private SystemMessageProvider systemMessageProvider;
    private ReleaseNotesProvider releaseNotesProvider;
    private DiscountScoreProvider discountScoreProvider;

    /**
     * Kept so the list click handler inside the dialog can dismiss the dialog it belongs to.
     */
    private Dialog rateAppDialog = null;

    private View progressBar;
    /**
     * Mirrors the visibility of the share menu item. onPrepareOptionsMenu applies it, and
     * setShareVisible refreshes the menu only when it changes.
     */
    private boolean shareVisible = false;

    /**
     * The year and month layouts and images exist only in the badges layout; setNotDriving
     * attaches their click listeners or removes them.
     */
    private LinearLayout yearLayout;
    private LinearLayout monthLayout;

    private ImageView yearImage;
    private ImageView monthImage;

    /**
     * The currently selected vehicle. It is null until the spinner fires a selection or the
     * driver-based path forces the first vehicle. calendarForBadge, loadVehicleLastTrip and
     * loadDiscountScore dereference it.
     */
    private Automobiles.Vehicle vehicle;
    // The vehicle of the last badge load, so a reload of the same vehicle keeps its content.
    private String loadedVehicleId;
    /**
     * Bound in onCreateView; its broadcast receivers are registered in onResume and unregistered
     * in onPause.
     */
    private DashboardStatusBar statusBar;
    /**
     * Read by bindFeedbackCard, which swaps the bad card's detail text for the notice text while
     * this is true.
     */
    private boolean notDriving = false;

    // true when the badges layout is shown instead of the score wheel
    boolean newUi;

    // dashboard card creation
    LeaderboardCardFilter dashboardHelper;
    private LeaderboardProvider leaderboardProvider;
    private ImageView backgroundImage;
    /**
     * The container for backgroundImage; the spinner listener shows or hides it according to the
     * vehicle's background settings.
     */
    private View background;

    //region leader board data management
    /**
     * Get the badge calendar for the input badge
     *
     * @param badge the input badge.
     * @return the calendar for the input badge
     */
    private Calendar calendarForBadge(Badge badge) {
        // Picks the first available source: the badge's local date, then the vehicle's
        // registration date when it is non-zero, then the current time. With a null badge and a
        // registration date of 0, the result is now. A null badge needs a non-null vehicle,
        // because vehicle is read without a check.
        GregorianCalendar calendar = new GregorianCalendar();
        if (badge != null) {
            calendar.setTime(new Date(badge.getLocalDateMillis()));
        } else if (vehicle.getRegistrationDate() != 0) {
            calendar.setTime(new Date(vehicle.getRegistrationDate()));
        } else {
            calendar.setTime(new Date());
        }

        return calendar;
    }
    //endregion

    //region leader board button handlers

    /**
     * Opens the monthly medals screen for the selected vehicle.
     */
    private void openMonthlyMedals() {
        // cal holds today only when dayLabel is bound (badges layout); otherwise a null calendar
        // is put under the dashboard data key.
        Calendar cal = null;
        if (dayLabel != null) {
            Date date = new Date();
            cal = Calendar.getInstance();
            cal.setTime(date);
        }
        Intent intent = new Intent(getHostContext(), MedalsMonthlyActivity.class);
        // The vehicle is cast to Parcelable for the extra, so vehicle must implement it; a null
        // vehicle is passed as a null extra.
        intent.putExtra("parameter Vehicle", (Parcelable) vehicle);
        intent.putExtra("parameter Dashboard Data", cal);

        startActivity(intent);
    }

    //endregion

    //region data loading

    private void loadLastTrip(boolean isSilent, boolean shouldUpdateScore) {
        // isSilent stops the progress bar and content visibility from changing. shouldUpdateScore
        // decides whether this trip's score drives the score wheel; the seven-day path passes
        // false so its average stays on screen.
        if (userProfile == null) {
            Log.e(TAG, "UserProfile doesn't exist.");
            return;
        }

        tripProvider.getLastTrip(userProfile.getUserId(), new ProviderCallback<TripScore>(getHostActivity()) {
            @Override
            public void onSuccess(TripScore tripScore) {
                // Results that arrive after the fragment is detached are dropped, since the view
                // and resources are no longer usable.
                if (!isAdded()) return;
                if (!isSilent) hideProgress();
                // A null trip with shouldUpdateScore set shows the no-data state through
                // setScore(-1).
                if (shouldUpdateScore) {
                    if (tripScore != null) {
                        lastTripScore = tripScore;
                        setScore(tripScore.getOverallScore());
                        updateScoreLabel();
                    } else {
                        setScore(-1);
                    }
                }

                // Stored even when the score is not updated, so score and feedback card clicks can
                // still open this trip.
                if (tripScore != null) {
                    lastTripScore = tripScore;
                }
                // The factory reads this trip score when it builds the trip card; the bad card
                // gets the trip id, or null when there is no trip.
                cardFactory.setTripScore(tripScore);
                cardAdapter.addCard(cardFactory.createTripCard());
                cardAdapter.addCard(cardFactory.createBadCard(tripScore != null ? tripScore.getTripId() : null));
                if (!isSilent) setContentVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                Log.e(TAG, "getUsersLastTrip: Failed to get user last trip: " + message);
                super.onError(statusCode, userMessage, message);
                setScore(-1);
                if (!isSilent) hideProgress();
                if (!isSilent) setContentVisibility(View.VISIBLE);
                setNotDriving(true);
                cardAdapter.addCard(cardFactory.createTripCard());
                cardAdapter.addCard(cardFactory.createBadCard(null));
            }
        });
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Averages scores over a rolling window from exactly seven days before now until now; a call
     * at 10:00 covers from 10:00 seven days earlier. On success it chains loadLastTrip(false,
     * false), which adds the trip cards without replacing the average. The error path hides the
     * progress bar and shows content even when isSilent is true.
     */
    private void loadSevenDayStats(boolean isSilent) {
        if (userProfile == null) {
            Log.e(TAG, "UserProfile doesn't exist.");
            return;
        }
        Date endDate = new Date();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(new Date());
        startCal.add(Calendar.DAY_OF_YEAR, -7);
        Date startDate = startCal.getTime();

        // The vehicle-based flag from AppConfig tells the provider which kind of statistics to
        // request for the user.
        tripProvider.getStatistics(AppConfig.getInstance(getContext()).isVehicleBased(), userProfile.getUserId(), startDate, endDate, new ProviderCallback<StatisticScore>(getHostActivity()) {
            @Override
            public void onSuccess(StatisticScore stats) {
                if (!isAdded()) return;
                if (!isSilent) hideProgress();
                // A null statistics result shows the no-data state instead of a score.
                if (stats != null) {
                    setScore(stats.getAverageScore());
                    updateScoreLabel();
                } else {
                    setScore(-1);
                }
                loadLastTrip(false, false);
                if (!isSilent) setContentVisibility(View.VISIBLE);

            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                Log.e(TAG, "getUsersSevenDaysTrip: Failed to get user last trip: " + message);
                super.onError(statusCode, userMessage, message);
                setScore(-1);
                hideProgress();
                setContentVisibility(View.VISIBLE);
                setNotDriving(true);
                cardAdapter.addCard(cardFactory.createTripCard());
                cardAdapter.addCard(cardFactory.createBadCard(null));
            }
        });
    }

    /**
     * Needs a non-null vehicle. A missing vehicle id hides the progress bar and returns without
     * adding cards, so the card list keeps whatever it already held.
     */
    private void loadVehicleLastTrip(boolean updateScore) {
        String vehicleId = vehicle.getVehicleId();
        if (vehicleId == null) {
            Log.e(TAG, "Vehicle ID doesn't exist.");
            hideProgress();
            return;
        }

        tripProvider.getLastVehicleTrip(vehicleId, new ProviderCallback<TripScore>(getHostActivity()) {
            @Override
            public void onSuccess(TripScore tripScore) {
                if (!isAdded()) return;
                hideProgress();
                // updateScore is true from reloadAll. loadDiscountScore passes false, because the
                // discount score already set the wheel.
                if (updateScore) {
                    if (tripScore != null) {
                        lastTripScore = tripScore;
                        setScore(tripScore.getOverallScore());
                        updateScoreLabel();
                    } else {
                        setScore(-1);
                    }
                }
                cardFactory.setTripScore(tripScore);
                cardAdapter.addCard(cardFactory.createTripCard());
                cardAdapter.addCard(cardFactory.createBadCard(tripScore != null ? tripScore.getTripId() : null));
                setContentVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                Log.e(TAG, "Failed to get vehicle last trip: " + message);
                super.onError(statusCode, userMessage, message);
                setScore(-1);
                hideProgress();
                setContentVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Display an error message according to the error type and update the views accordingly.
     *
     * @param errorType the type of error.
     * @param force     also hide the progress indicator.
     */
    private void showError(NetworkException.ErrorType errorType, boolean force) {
        // Runs only while the view exists. A missing connection gives a network toast,
        // RESOURCE_NOT_FOUND marks the user as not driving without a toast, NA shows nothing, and
        // every other type shows a generic error toast. The no-data view is hidden in every case
        // when it is found.
        if (getView() != null) {
            View tv = getView().findViewById(ViewIds.dashboard_stub_no_data);
            if (tv != null)
                tv.setVisibility(View.GONE);
            if (errorType == NetworkException.ErrorType.NO_INTERNET_CONNECTION)
                Toast.makeText(getHostContext(), getString(StringResourceIds.error_network), Toast.LENGTH_LONG).show();
            else if (errorType == NetworkException.ErrorType.RESOURCE_NOT_FOUND) {
                setNotDriving(true);
            } else if (errorType != NetworkException.ErrorType.NA) {
                Toast.makeText(getHostContext(), getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show();
            }
            // onNetworkError passes true so the progress bar goes away; onLoadFinished passes
            // false because it hides the progress bar itself afterwards.
            if (force) {
                hideProgress();
            }
        }
    }
    //endregion

    //region UI update

    /**
     * Initialise the automobile selection spinner and adapter.
     *
     * @param context  the context.
     * @param vehicles the list of user vehicles.
     */
    private void setupVehicleSpinner(Activity context, Automobiles.Vehicle[] vehicles) {
        // Each selection in the spinner drives a full data load for that vehicle through the
        // listener below.
        vehicleAdapter = new SpinnerArrayAdapter<>(context, vehicles);
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicleSpinner.setAdapter(vehicleAdapter);
        vehicleSpinner.setVisibility(View.VISIBLE);

        // Before Android M the spinner gets an explicit background colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            vehicleSpinner.setBackgroundColor(getResources().getColor(ColorRes.primary_background));
        }

        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Loader id 1 is the badge loader. A started one is abandoned so a result for
                    // the previously selected vehicle is not delivered after the switch.
                    androidx.loader.content.Loader loader = getLoaderManager().getLoader(1);
                    if (loader != null && loader.isStarted()) {
                        loader.abandon();
                    }

                    // Spinner positions match automobiles indexes. The choice is saved in
                    // automobiles, so onAutomobilesLoaded can restore it after a reload.
                    vehicle = automobiles.getVehicle(position);
                    automobiles.setSelectedVehicle(vehicle);
                    statusBar.refreshVehicleStatus(vehicle.getVehicleId());

                    //set Vehicle picture
                    if (AppConfig.getInstance(getContext()).isSetVehicleAsBackground()) {
                        // A vehicle marked as background that has an image URL shows its own
                        // picture, cropped. One without a URL shows the default car drawable only
                        // when the configuration allows it. Every other case hides the background.
                        if (vehicle.isUsedAsBackground() && vehicle.getImageUrl() != null) {
                            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            vehicle.loadBackground(getContext(), backgroundImage, DrawableResources.background_car);
                            background.setVisibility(View.VISIBLE);
                        } else if (vehicle.isUsedAsBackground() && AppConfig.getInstance(getContext()).isDefaultVehicleBackgroundShown()) {
                            background.setVisibility(View.VISIBLE);
                            backgroundImage.setScaleType(ImageView.ScaleType.FIT_END);
                            backgroundImage.setImageResource(DrawableResources.background_car);
                        } else {
                            background.setVisibility(View.GONE);
                        }
                    } else {
                        background.setVisibility(View.GONE);
                    }

                    // OBD data collection or the badges layout uses the per-vehicle loads
                    // (discount score or badge loader); otherwise reloadAll reloads the vehicle's
                    // last trip and invites.
                    if (SessionManager.getInstance().isObdDataCollection(getContext()) || newUi) {
                        loadVehicleData(vehicle);
                    } else {
                        reloadAll();
                    }
                    // updateDate changes labels only in the badges layout; refreshCards requests
                    // the leaderboard, system message and optional cards again for the new
                    // selection.
                    updateDate();
                    refreshCards();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }

        );
    }

    /**
     * Initialize the card adapter.
     */
    private void initCards() {

        // dashboardcards
        HashSet<DashboardCard> cards = new HashSet<>();
        // Seeds the adapter with the cards that need no loaded data. Because they are collected in
        // a HashSet, duplicates are removed according to DashboardCard equality, and the set's
        // iteration order is not this insertion order.
        cards.add(cardFactory.createLeaderboardCard());
        cards.add(cardFactory.createVersionCard());
        cards.add(cardFactory.createTop10Card());
        cards.add(cardFactory.createRateCard());
        cards.add(cardFactory.createHopeCard());
        cardAdapter.setCards(cards);
    }

    /**
     * Load all cards with new data.
     */
    private void refreshCards() {

        // The leaderboard and system message are requested every time; release notes and marketing
        // content depend on AppConfig. refreshCards runs on several paths, so the same card types
        // can be requested more than once per screen.
        AppConfig appConfig = AppConfig.getInstance(getHostActivity());

        loadLeaderboard();
        if (appConfig.isReleaseNotesCardShown()) {
            loadReleaseNotes();
        }

        if (appConfig.isMarketingContentShown()) {
            loadMarketingMessage();
        }
        loadSystemMessage();
    }

    private boolean shouldShowInvites() {
        // Invites are loaded when either guest drivers or the personal leaderboard is enabled.
        return AppConfig.getInstance(getHostActivity()).isGuestDriverEnabled() || AppConfig.getInstance(getHostActivity()).isPersonalLeaderboardEnabled();
    }

    /**
     * Load the personal / guest invites
     */
    private void loadInvites() {
        // A needed reauthentication is queued first, but the invites request goes out immediately
        // without waiting for the login to finish.
        if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
            reauthenticate();
        }
        invitesProvider.loadInvites(SessionManager.loadUserId(getHostActivity()), new ProviderCallback<List<Invite>>(getHostActivity()) {
            @Override
            public void onSuccess(List<Invite> result) {
                // The result is copied into a new list before the adapter rebuilds its rows from
                // it.
                List<Invite> invites = Lists.newArrayList(result);
                guestInvitesAdapter.setInvites(invites);
                guestInvitesAdapter.notifyDataChanged();
                // The invites section is shown only when at least one invite exists.
                invitesLayout.setVisibility(invites.size() > 0 ? View.VISIBLE : View.GONE);
                guestInvitesAdapter.notifyDataSetChanged();
                setContentVisibility(View.VISIBLE);

                // The guest empty state shows only when no dashboard data has loaded, the user has
                // no vehicles and no invites, the account is inactive and guest drivers are
                // enabled. In that case the content is hidden and a welcome message naming the app
                // appears instead.
                if (dashboardData == null && !Automobiles.getInstance().hasVehicles() && invites.size() == 0 && !AccountHelper.isAccountActive(getContext()) && AppConfig.getInstance(getHostActivity()).isGuestDriverEnabled()) {
                    setContentVisibility(View.GONE);
                    showNoData(getString(StringResourceIds.guest_no_invites_or_vehicles_title, getString(StringResourceIds.app_name)), getString(StringResourceIds.guest_no_invites_or_vehicles_action, getString(StringResourceIds.app_name)));
                }
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                super.onError(statusCode, userMessage, message);
                invitesLayout.setVisibility(View.GONE);
                setContentVisibility(View.VISIBLE);
            }
        });
    }

    private void loadLeaderboard() {

        Calendar cal = Calendar.getInstance();
        // Moves the calendar back one month while keeping the day, then formats it as yyyy-MM-dd
        // in US locale. In January the month becomes -1, which the lenient calendar turns into
        // December of the previous year.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = formatter.format(cal.getTime());

        leaderboardProvider.fetchLeaderboardData(SessionManager.loadUserId(getHostActivity()), date, new ProviderCallback<LeaderboardData>(getHostActivity()) {
            @Override
            public void onSuccess(LeaderboardData content) {
                // Results are ignored once the host activity is gone or the content is null.
                if (getHostActivity() != null && content != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getHostContext());
                    // The opt-in state is written to two preference keys: opted-in users get
                    // needToShowLeaderboardCard false and isOptIn true, and other users get the
                    // reverse.
                    if (content.isOptedIn()) {
                        prefs.edit().putBoolean("needToShowLeaderboardCard", false).apply();
                        prefs.edit().putBoolean("isOptIn", true).apply();
                    } else {
                        prefs.edit().putBoolean("needToShowLeaderboardCard", true).apply();
                        prefs.edit().putBoolean("isOptIn", false).apply();
                    }
                    // The leaderboard data reaches the card filter before the leaderboard card is
                    // added again.
                    dashboardHelper.setLeaderboardData(content);
                    cardAdapter.addCard(cardFactory.createLeaderboardCard());
                }
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                super.onError(statusCode, userMessage, message);
                Log.e(TAG, "Error loading leaderboard data: " + message);
            }
        });
    }

    private void loadReleaseNotes() {
        // A release note goes to both the card factory and the card filter before its card is
        // added; a failure is only logged and adds no card.
        releaseNotesProvider.load(new ProviderRequest.ProviderCallback<ReleaseNote>() {
            @Override
            public void onSuccess(ReleaseNote releaseNote) {
                cardFactory.setReleaseNote(releaseNote);
                dashboardHelper.setReleaseNote(releaseNote);
                cardAdapter.addCard(cardFactory.createReleaseCard());
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                Log.e(TAG, "loadReleaseNotes: Error loading system message: " + message);
            }
        });
    }

    private void loadSystemMessage() {

        // The system message request is sent first. The userProfile check below only decides
        // whether loadRewards runs, since loadRewards reads the profile's user id.
        systemMessageProvider.load(new ProviderRequest.ProviderCallback<SystemMessage>() {
            @Override
            public void onSuccess(SystemMessage message) {
                cardFactory.setSystemMessage(message);
                cardAdapter.addCard(cardFactory.createCurrentSystemMessageCard());
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                Log.e(TAG, "loadSystemMessage: Error loading system message: " + message);
            }
        });

        if (userProfile == null) {
            Log.e(TAG, "UserProfile doesn't exist.");
            return;
        }

        loadRewards();
    }

    private void loadDiscountScore() {
        // Hides the content and shows the progress bar before the request. A null vehicle id stops
        // here, which also skips the invites load at the end.
        resetViews(false);
        if (vehicle.getVehicleId() == null) {
            lib.common.util.log.Logger.error(TAG, "Vehicle ID doesn't exist.");
            Log.e(TAG, "Vehicle ID doesn't exist.");
            return;
        }

        discountScoreProvider.load(vehicle.getVehicleId(), new ProviderRequest.ProviderCallback<Score>() {
            @Override
            public void onSuccess(Score data) {
                setScore(data.getValue());
                hideProgress();
                setContentVisibility(View.VISIBLE);
                // A value of 0 or below counts as not driving and gets the fallback bad and trip
                // cards. A positive value, say 72, stays on the wheel while
                // loadVehicleLastTrip(false) adds the trip cards without changing the score.
                if (data.getValue() <= 0) {
                    setNotDriving(true);
                    cardAdapter.addCard(cardFactory.createBadCard(null));
                    cardAdapter.addCard(cardFactory.createTripCard());
                } else {
                    setNotDriving(false);
                    loadVehicleLastTrip(false);
                }
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                setScore(-1);
                setNotDriving(true);
                cardAdapter.addCard(cardFactory.createBadCard(null));
                cardAdapter.addCard(cardFactory.createTripCard());
                hideProgress();
                setContentVisibility(View.VISIBLE);
                Log.e(TAG, "Error loading WTW discount score: " + message);
            }
        });
        // The invites request runs alongside the discount score request, whatever that request
        // returns.
        if (shouldShowInvites()) {
            loadInvites();
        }
    }

    private void showScores(Scores scores) {
        // Called from onLoadFinished in both cases. A null scores object clears the wheel only in
        // the score wheel layout; the badges layout is left as it is.
        if (scores != null) {
            setScore(scores.getOverallScore());
            updateScoreLabel();
            // Reads the static dashboardData, not the scores argument, so setDashboardData must
            // have run first. onLoadFinished does this before it reaches here.
            cardFactory.setTripScore(dashboardData.tripScore);
            cardAdapter.addCard(cardFactory.createTripCard());
            cardAdapter.addCard(cardFactory.createBadCard(dashboardData.tripScore != null ? dashboardData.tripScore.getTripId() : null));
        } else if (!newUi) {
            setScore(-1);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Context hostActivity = getHostContext();
        if (hostActivity != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);

            int[] menuItemIds = ResourceUtils.getIdArray(hostActivity, ArrayResourceIds.dashboard_menu_item_ids);
            sortMenuItems(menu, menuItemIds);
            AppConfig appConfig = AppConfig.getInstance(hostActivity);

            // i is the item's index in the id array, and onOptionsItemSelected derives the same
            // index to pick the preference key.
            for (int i = 0; i < menuItemIds.length; i++) {

                MenuItem item = menu.findItem(menuItemIds[i]);
                item.setVisible(appConfig.isOptionsMenuShown());
                item.setCheckable(true);
                item.setChecked(prefs.getBoolean(appConfig.getDashboardMenuPrefKey(i), true));
            }

            MenuItem shareItem = menu.findItem(ViewIds.share);
            if (shareItem != null) {
                // When AppConfig hides the share button, the item keeps its inflated visibility
                // and shareVisible is not applied.
                if (appConfig.isShareButtonShown()) {
                    shareItem.setVisible(shareVisible);
                }
            }
        }
    }

    private void sortMenuItems(Menu menu, int[] resids) {
        // A TreeMap keyed by title orders the items alphabetically by String order, which puts
        // capitals before lowercase. Titles Trips, Badges and Leaderboard are re-added in the
        // order Badges 0, Leaderboard 1, Trips 2. Two items with the same title collapse into one
        // map entry that keeps the later id, so the other item is not re-added.
        Map<String, Integer> sortedIds = new TreeMap<>();

        for (int id : resids) {
            sortedIds.put(menu.findItem(id).getTitle().toString(), menu.findItem(id).getItemId());
        }
        int count = 0;

        for (Map.Entry<String, Integer> e : sortedIds.entrySet()) {

            for (int i = 0; i < sortedIds.size(); i++) {
                if (e.getValue().equals(menu.findItem(resids[i]).getItemId())) {
                    // Each item is removed and added back at order count, carrying only its id,
                    // order and title; onPrepareOptionsMenu then sets its visible and checked
                    // state again.
                    menu.removeItem(resids[i]);
                    menu.add(0, resids[i], count, e.getKey().toString());
                    count++;
                    break;
                }
            }
        }
    }

    /**
     * Resets all views to default for a fresh run.
     */
    private void resetViews(boolean keepContent) {
        // With keepContent true only the progress bar and share item change, so a reload of the
        // same vehicle keeps the current content on screen.
        showProgress();

        if (!keepContent) {
            setContentVisibility(View.GONE);
            invitesLayout.setVisibility(View.GONE);
        }
        setShareVisible(false);
    }
    //endregion

    //region data loading
    private void reauthenticate() {
        // NA means the login succeeded. LOGIN_AUTH_FAIL sends the user to the logon screen and
        // finishes the host activity. Any other error is only logged.
        LoginTask loginTask = new LoginTask(getHostActivity(), (task, errorType) -> {
            if (errorType == NetworkException.ErrorType.NA) {
                lib.common.util.log.Logger.info(TAG, "Reauthentication request succeeded");
            } else {
                lib.common.util.log.Logger.error(TAG, "Reauthentication request is failed. Need to authenticate manually.");
                if (getHostActivity() != null && errorType == NetworkException.ErrorType.LOGIN_AUTH_FAIL) {
                    LogonActivity.launch(getHostActivity(), NetworkException.ErrorType.LOGIN_AUTH_FAIL.ordinal(), null);
                    getHostActivity().finish();
                }
            }
        });
        ApiRequestLoader requestLoader = new ApiRequestLoader(getContext(), loginTask, RequestType.AsyncTask, null);
        // The login is queued with the request manager as an AsyncTask. reloadUserData then runs
        // straight away, without waiting for the login callback.
        TelematicsRequestManager.INSTANCE.addRequest(requestLoader);
        reloadUserData();
    }

    private void reloadAll() {
        // Clears the content, reloads the vehicle's last trip with a score update, reloads invites
        // when enabled, and requests the cards again.
        resetViews(false);
        loadVehicleLastTrip(true);
        if (shouldShowInvites()) {
            loadInvites();
        }

        refreshCards();
    }

    private void loadVehicleData(Automobiles.Vehicle vehicle) {
        // With WTW scoring the discount score path runs and reads the field vehicle. Otherwise a
        // badge loader with id 1 is queued with the request manager, and vehicleArgs decides
        // whether onCreateLoader keeps the content on screen.
        if (AppConfig.getInstance(getContext()).isWtwScoringEnabled()) {
            loadDiscountScore();
        } else {
            ApiRequest request = new ApiRequest(badgeLoaderCallbacks, String.valueOf(1), null, vehicleArgs(vehicle));
            ApiRequestLoader loader = new ApiRequestLoader(getContext(), getLoaderManager(), RequestType.Loader, request);
            TelematicsRequestManager.INSTANCE.addRequest(loader);
        }
    }

    //endregion

    //region UI update
    private void setBadgeImage(Badge badge, ImageView target) {
        // A null badge, or a badge whose icon id is 0 or below, shows the blank medal.
        int imageResId;
        if (badge != null) {
            imageResId = badge.getIcon();
            if (imageResId <= 0) {
                imageResId = DrawableResources.icon_blankmedal_large;
            }
        } else {
            imageResId = DrawableResources.icon_blankmedal_large;
        }
        target.setImageResource(imageResId);
    }

    private void updateDate() {
        // Only the badges layout has these labels. The day uses the app's short date pattern or
        // the locale's SHORT format, the month shows its full name, and the year reads Y, or Y/Y+1
        // when the vehicle's policy year spans two calendar years.
        if (newUi) {
            Calendar calendar = Calendar.getInstance();
            if (AppConfig.getInstance(getContext()).isTimeFormatRefactored()) {
                SimpleDateFormat format = new SimpleDateFormat(getString(StringResourceIds.short_date_format));
                Date date = calendar.getTime();
                dayLabel.setText(format.format(date));
            } else {
                dayLabel.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime()));
            }
            monthLabel.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
            StringBuilder yearStr = new StringBuilder("");
            yearStr.append(new SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.getTime()));
            if (vehicle != null && PolicyYearHelper.isSpanningYears(new Date(vehicle.getRegistrationDate()))) {
                // roll raises only the year field by one, so the second year printed is the
                // current year plus one.
                calendar.roll(Calendar.YEAR, true);
                yearStr.append("/");
                yearStr.append(new SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.getTime()));
            }
            yearLabel.setText(yearStr.toString());
        }
    }

    /**
     * Sets the day label for a specific badge.
     *
     * @param badge the badge to process.
     */
    private void setDayLabel(Badge badge) {
        // Uses the badge date, or the calendarForBadge fallbacks when the badge is null, with the
        // same two formatting choices as updateDate.
        Calendar cal = calendarForBadge(badge);
        if (AppConfig.getInstance(getContext()).isTimeFormatRefactored()) {
            SimpleDateFormat format = new SimpleDateFormat(getString(StringResourceIds.short_date_format));
            Date date = cal.getTime();
            dayLabel.setText(format.format(date));
        } else {
            dayLabel.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime()));
        }
    }

    /**
     * Sets the badge for the month based on its value.
     *
     * @param badge the monthly badge.
     */
    private void setMonthImage(Badge badge) {
        setBadgeImage(badge, monthImage);
    }

    /**
     * Sets the month label based from the given badge value.
     *
     * @param badge the monthly badge.
     */
    private void setMonthLabel(Badge badge) {
        // Prints the full month name in the default locale for the badge date, or for the fallback
        // date from calendarForBadge.
        Calendar cal = calendarForBadge(badge);
        monthLabel.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
    }

    private void maybeSetRateAppDate() {
        AppConfig appConfig = AppConfig.getInstance(getContext());
        // -2 is the default returned when no prompt time was ever stored. The dialog stores -1
        // after a rating, feedback or "never", and those values are left alone here.
        long promptTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(appConfig.getCustomerRatingPromptKey(), -2);
        if (promptTime == -2) {
            // The first visit stores now plus the configured first-prompt delay; with a delay of 7
            // days the prompt time is one week from now.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, appConfig.getRateAppFirstPromptDelayDays());
            promptTime = cal.getTimeInMillis();
            Log.d(TAG, "setting rate app date to " + promptTime);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(AppConfig.getInstance(getContext()).getCustomerRatingPromptKey(), promptTime).apply();
        } else {
            Log.d(TAG, "rate app date already set to " + promptTime);
        }
    }

    /**
     * Sets the score.
     *
     * @param score the trip score.
     */
    private void setScore(int score) {
        // Acts only in the score wheel layout. A positive score shows the wheel and label and
        // reveals the share item. A score of 0 or below, including the -1 used for "no score",
        // hides them and shows the no-data labels, but leaves the share item as it was.
        if (scoreWheelContainer != null) {
            if (score > 0) {
                scoreWheel.setVisibility(View.VISIBLE);
                scoreLabel.setVisibility(View.VISIBLE);
                scoreWheel.setScore(score);
                setShareVisible(true);
                noDataLabel.setVisibility(View.GONE);
                noDataHeaderLabel.setVisibility(View.GONE);
            } else {
                scoreWheel.setVisibility(View.GONE);
                scoreLabel.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
                noDataHeaderLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateScoreLabel() {
        if (scoreLabel != null) {
            // The click listener is set on every call, so the label opens the score detail once
            // any score has been shown.
            scoreLabel.setOnClickListener(this);
            if (getContext() != null) {
                // OBD data collection uses the non-mobile label text; phone-based collection uses
                // the mobile one.
                if (SessionManager.getInstance().isObdDataCollection(getContext())){
                    scoreLabel.setText(getResources().getString(StringResourceIds.dashboard_text_not_mobile));
                } else {
                    scoreLabel.setText(getResources().getString(StringResourceIds.dashboard_text_mobile));
                }
            }
        }
    }

    private void setNotDriving(boolean isNotDriving){
        // The flag is always stored for bindFeedbackCard; the visual changes below happen only in
        // the badges layout.
        notDriving = isNotDriving;

        if (newUi) {
            // Not driving hides the circle, needle and needle score, shows the no-driving image,
            // dims the arcs and hides the share item.
            ImageView emptyBadge = (ImageView) badgeometer.findViewById(ViewIds.badgeometer_img_circle);
            emptyBadge.setVisibility(isNotDriving ? View.INVISIBLE : View.VISIBLE);
            ImageView needle = (ImageView) badgeometer.findViewById(ViewIds.badgeometer_img_needle);
            needle.setVisibility(isNotDriving ? View.INVISIBLE : View.VISIBLE);
            TextView score = (TextView) badgeometer.findViewById(ViewIds.badgeometer_tv_needle);
            score.setVisibility(isNotDriving ? View.INVISIBLE : View.VISIBLE);
            ImageView badge = (ImageView) badgeometer.findViewById(ViewIds.badgeometer_img_nodriving);
            badge.setVisibility(isNotDriving ? View.VISIBLE : View.INVISIBLE);
            setArcAlphas(isNotDriving, false);
            setShareVisible(!isNotDriving);
            // Not driving also blanks both medal images and removes the month, year and
            // badgeometer click listeners, so those views stop opening screens until driving data
            // arrives again.
            if (isNotDriving) {
                setMonthImage(null);
                setYearImage(null);
                yearLayout.setOnClickListener(null);
                monthLayout.setOnClickListener(null);
                badgeometer.setOnClickListener(null);
            } else {
                yearLayout.setOnClickListener(this);
                monthLayout.setOnClickListener(this);
                badgeometer.setOnClickListener(this);
            }
        }
    }

    public void setArcAlphas(boolean dimmed, boolean forceOpaque) {
        // Reads the five arcs from the badgeometer, so it works only in the badges layout where
        // badgeometer is bound.
        View gold = (PartialArcView) badgeometer.findViewById(ViewIds.badgeometer_arc_gold);
        View silver = (PartialArcView) badgeometer.findViewById(ViewIds.badgeometer_arc_silver);
        View bronze = (PartialArcView) badgeometer.findViewById(ViewIds.badgeometer_arc_bronze);
        View neutral = (PartialArcView) badgeometer.findViewById(ViewIds.badgeometer_arc_neutral);
        View bad = (PartialArcView) badgeometer.findViewById(ViewIds.badgeometer_arc_negative);

        // dimmed sets every arc to 0.15 alpha; forceOpaque overrides dimmed and sets all arcs to
        // 1.
        if (!forceOpaque) {
            gold.setAlpha(dimmed ? 0.15f : 1);
            silver.setAlpha(dimmed ? 0.15f : 1);
            bronze.setAlpha(dimmed ? 0.15f : 1);
            neutral.setAlpha(dimmed ? 0.15f : 1);
            bad.setAlpha(dimmed ? 0.15f : 1);
        } else {
            gold.setAlpha(1);
            silver.setAlpha(1);
            bronze.setAlpha(1);
            neutral.setAlpha(1);
            bad.setAlpha(1);
        }
    }

    //endregion
    private void setShareVisible(boolean visible) {
        // Repeated calls with the same value do nothing, so the options menu is rebuilt only when
        // visibility actually changes.
        if (shareVisible != visible) {
            shareVisible = visible;
            refreshOptionsMenu();
        }
    }

    /**
     * Sets visibility for the different view elements of the fragment.
     *
     * @param visibility 0 for visible, 8 for gone.
     */
    private void setContentVisibility(int visibility) {
        // Does nothing without a view. The update cards follow the value in both layouts, while
        // only the active layout's score section (badges or wheel) is changed.
        if (getView() != null) {
            if (updatesRecycler != null) {
                updatesRecycler.setVisibility(visibility);
            }
            if (badgesLayout != null && newUi) {
                badgesLayout.setVisibility(visibility);
            }
            if (scoreWheelContainer != null && !newUi) {
                scoreWheelContainer.setVisibility(visibility);
            }
        }
    }

    private void setYearImage(Badge badge) {
        setBadgeImage(badge, yearImage);
    }

    /**
     * Builds the same Y or Y/Y+1 text as updateDate, but from the badge date or its
     * calendarForBadge fallback.
     */
    private void setYearLabel(Badge badge) {
        Calendar cal = calendarForBadge(badge);
        StringBuilder yearStr = new StringBuilder("");
        yearStr.append(new SimpleDateFormat("yyyy", Locale.getDefault()).format(cal.getTime()));
        if (vehicle != null && PolicyYearHelper.isSpanningYears(new Date(vehicle.getRegistrationDate()))) {
            cal.roll(Calendar.YEAR, true);
            yearStr.append("/");
            yearStr.append(new SimpleDateFormat("yyyy", Locale.getDefault()).format(cal.getTime()));
        }
        yearLabel.setText(yearStr.toString());
    }
    //endregion

    //region UI setup

    /**
     * Sets up the toolbar.
     *
     * @param fragmentView the dashboard fragment view.
     */
    private void setupToolbar(View fragmentView) {
        // The host is cast to AppCompatActivity so the toolbar can become the support action bar.
        AppCompatActivity activity = ((AppCompatActivity) getHostActivity());
        if (activity != null) {
            Toolbar toolbar = (Toolbar) fragmentView.findViewById(ViewIds.toolbar);
            toolbar.setTitle(getResources().getString(StringResourceIds.dashboard));
            activity.setSupportActionBar(toolbar);
            // Once the options menu closes, the card filter reloads its preferences and the cards
            // are refreshed; onOptionsItemSelected writes the checkbox preferences while the menu
            // is open.
            activity.getSupportActionBar().addOnMenuVisibilityListener(menuVisible -> {
                if (!menuVisible) {
                    dashboardHelper.loadPreferences();
                    cardAdapter.refresh();
                }
            });
        }
    }
    //endregion

    //region utility methods

    /**
     * Displays a welcome regarding why there is no data.
     *
     * @param title  the title.
     * @param detail the text.
     */
    private void showNoData(String title, String detail) {
        // Does nothing unless the stub has been inflated and the view exists; the inflated welcome
        // view is found by its own id.
        if (noDataStub != null) {
            if (getView() != null) {
                View noData = getView().findViewById(ViewIds.dashboard_view_no_data);
                noData.setVisibility(View.VISIBLE);
                TextView tvWelcome = (TextView) noData.findViewById(ViewIds.view_no_data_tv_welcome);
                tvWelcome.setText(title);
                tvWelcome.setVisibility(View.VISIBLE);
                TextView tvNoTrips = (TextView) noData.findViewById(ViewIds.view_no_data_tv_no_trips);
                tvNoTrips.setText(detail);
                tvNoTrips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the loader arguments: the vehicle id, and "keepData" when the vehicle is the one
     * whose data was loaded last, so a reload of it keeps the content on screen.
     *
     * @param vehicle the vehicle.
     * @return the bundle.
     */
    private Bundle vehicleArgs(Automobiles.Vehicle vehicle) {
        // A null vehicle yields a null bundle, so onCreateLoader receives no vehicle id.
        Bundle bundle = null;
        // The first load of vehicle A gets keepData false because loadedVehicleId is still null. A
        // second load of A gets true. A switch to B gets false again, and B becomes the remembered
        // vehicle.
        if (vehicle != null) {
            bundle = new Bundle();
            bundle.putString("vehicleId", vehicle.getVehicleId());
            bundle.putBoolean("keepData", vehicle.getVehicleId() != null && vehicle.getVehicleId().equals(loadedVehicleId));
            loadedVehicleId = vehicle.getVehicleId();
        }
        return bundle;
    }
    //endregion

    //region loaders

    /**
     * Load the user automobiles with the appropriate loader.
     *
     * @param wrapLoader true to start the loader directly, false to queue it with the request manager
     */
    private void loadAutomobiles(boolean wrapLoader) {
        // Both paths use loader id 0. The direct path calls initLoader, which reuses an existing
        // id-0 loader; the queued path goes through the request manager, as reloadUserData needs.
        if (wrapLoader) {
            getLoaderManager().initLoader(0, null, automobilesLoaderCallbacks);
        } else {
            ApiRequest request = new ApiRequest(automobilesLoaderCallbacks, String.valueOf(0), null, null);
            ApiRequestLoader loader = new ApiRequestLoader(getContext(), getLoaderManager(), RequestType.Loader, request);
            TelematicsRequestManager.INSTANCE.addRequest(loader);
        }
    }
    //endregion

    //region callbacks

    NetworkCallbacks<Automobiles> automobilesLoaderCallbacks;

    /**
     * Both callback objects are created once in onAttach and kept across re-attachment; the badge
     * callbacks wrap this fragment, and the automobiles callbacks wrap an AutomobilesLoader that
     * reports back to it.
     */
    NetworkCallbacks<BadgeResult> badgeLoaderCallbacks;

    //endregion

    //region Lifecycle

    @Override
    protected String getScreenName() {
        // The name reported for this screen by the base fragment.
        return "Dashboard";
    }

    /**
     * The loader id is ignored: every loader built here is a TripScoresLoader for the bundle's
     * vehicle id, or null without a bundle, timed at the current moment.
     */
    @Override
    public TripScoresLoader onCreateLoader(int i, Bundle bundle) {
        // Without the keepData flag, onCreateLoader hides the current content while loading.
        boolean keepList = false;
        String vehicleId = null;
        if (bundle != null) {
            vehicleId = bundle.getString("vehicleId", null);
            keepList = bundle.getBoolean("keepData", false);
        }
        // When keepData is false the content is hidden and the progress bar shown while the loader
        // works.
        resetViews(keepList);
        return new TripScoresLoader(context, vehicleId, System.currentTimeMillis(), true);
    }

    @Override
    public void onAttach(Context context) {
        // The card factory, card filter and card adapter are new on each attach, and initCards
        // seeds the new adapter before onCreateView attaches it to the recycler.
        super.onAttach(context);

        if (badgeLoaderCallbacks == null) {
            badgeLoaderCallbacks = NetworkCallbacks.CallbacksFactory.create(this, getHostActivity());
        }
        if (automobilesLoaderCallbacks == null) {
            automobilesLoaderCallbacks = NetworkCallbacks.CallbacksFactory.create(new AutomobilesLoader(getHostActivity(), this), getHostActivity());
        }
        cardFactory = new CardFactory(context);

        dashboardHelper = new LeaderboardCardFilter(context);

        cardAdapter = new DashboardCardAdapter(getHostActivity());
        // The card filter also acts as the adapter's sorter.
        cardAdapter.setSorter(dashboardHelper);
        initCards();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getHostContext(), MedalsYearlyActivity.class);
        if (view == monthLayout) {
            intent.putExtra("parameter Dashboard Data", Calendar.getInstance().getTime());
            openMonthlyMedals();
        } else if (view == yearLayout) {
            intent.putExtra("current date", Calendar.getInstance().getTime());
            intent.putExtra("parameter Vehicle", (Parcelable) vehicle);
            if (dashboardData != null) {
                intent.putExtra("parameter Dashboard Data", dashboardData.getDate(0));
            }
            if (yearLabel.getText() != null) {
                // The policy start year is the part of the year label before the slash; both Y and
                // Y/Y+1 give Y.
                intent.putExtra("current starting policy year", Integer.valueOf(yearLabel.getText().toString().split("/")[0]));
            }

            startActivity(intent);
        } else if (view == statusBar) {
            Intent configureIntent = new Intent(getHostContext(), PermissionsActivityNewUi.class);
            startActivity(configureIntent);
        }

        // This check is independent of the chain above. With the WTW dashboard, a tap on the badge
        // or score always opens the logbook. Otherwise the order is: badge score screen, then trip
        // details or score detail, then the logbook for seven-day scoring, then the last trip's
        // details.
        if (view == badgeometer || view == scoreWheel || view == scoreLabel) {
            if (!AppConfig.getInstance(getHostActivity()).isWtwDashboardEnabled()) {
                if (dashboardData != null && dashboardData.getBadge() != null) {
                    BadgeScoreActivity.startBadgeScore(getHostContext(), dashboardData.getBadge(), (vehicle != null) ? vehicle.getVehicleId() : "", dashboardData.getBadge().getLocalDateMillis());
                } else if (dashboardData != null && dashboardData.getScores() != null) {
                    if (dashboardData.tripScore != null) {
                        startActivity(TripDetailsActivity.createIntentForTripDetails(getContext(), SessionManager.loadUserId(getContext()), null, dashboardData.tripScore.getTripId()));
                    } else {
                        BadgeScoreActivity.startScoreDetail(getHostContext(), (vehicle != null) ? vehicle.getVehicleId() : "", dashboardData.getScores());
                    }
                } else if (AppConfig.getInstance(getContext()).isSevenDayScoringType()) {
                    if (getHostActivity() != null) {
                        ((TelematicsActivity) getHostActivity()).navigateToScreen(ViewIds.screen_logbook);
                    }
                } else if (lastTripScore != null) {
                    startActivity(TripDetailsActivity.createIntentForTripDetails(getContext(), SessionManager.loadUserId(getContext()), null, lastTripScore.getTripId()));
                }
            } else {
                ((TelematicsActivity) getHostActivity()).navigateToScreen(ViewIds.screen_logbook);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuResources.menu_dashboard, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager adds
        // it.
        View fragmentView = inflater.inflate(LayoutRes.activity_dashboard, container, false);

        //dashboard UI
        vehicleSpinner = (Spinner) fragmentView.findViewById(ViewIds.dashboard_spinner_vehicle);
        statusBar = (DashboardStatusBar) fragmentView.findViewById(ViewIds.status_bar_container);
        UserProfile.ENROLLMENT_TYPE_ENUM enrollmentType = AppConfig.getInstance(getContext()).getEnrollmentType();
        // && binds tighter than ||, so the status bar is hidden for OBD enrollment with a non-null
        // type, or for any active account.
        if (enrollmentType != null && enrollmentType == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || AccountHelper.isAccountActive(getContext())){
            statusBar.setVisibility(View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
        }
        // setHasOptionsMenu enables onCreateOptionsMenu, which adds the dashboard menu items
        // sorted in onPrepareOptionsMenu.
        setHasOptionsMenu(true);

        setupToolbar(fragmentView);

        AppConfig config = AppConfig.getInstance(getContext());
        statusBar.setOnClickListener(this);

        // Decides which view group is bound; the other group's fields stay null, and later code
        // checks newUi or those nulls before using them.
        newUi = config.isBadgesOnDashboardShown();
        if (newUi) {
            badgesLayout = (LinearLayout) fragmentView.findViewById(ViewIds.dashboard_badges);
            badgeometer = (Badgeometer) fragmentView.findViewById(ViewIds.dashboard_badgeometer);
            badgeometer.setOnClickListener(this);
            yearLayout = (LinearLayout) fragmentView.findViewById(ViewIds.dashboard_layout_year);
            monthLayout = (LinearLayout) fragmentView.findViewById(ViewIds.dashboard_layout_month);
            yearLayout.setOnClickListener(this);
            monthLayout.setOnClickListener(this);
            monthImage = (ImageView) fragmentView.findViewById(ViewIds.dashboard_img_month);
            yearImage = (ImageView) fragmentView.findViewById(ViewIds.dashboard_img_year);
            dayLabel = (TextView) fragmentView.findViewById(ViewIds.dashboard_label_day);
            monthLabel = (TextView) fragmentView.findViewById(ViewIds.dashboard_label_month);
            yearLabel = (TextView) fragmentView.findViewById(ViewIds.dashboard_label_year);
        } else {
            scoreWheelContainer = fragmentView.findViewById(ViewIds.score_wheel_container);
            scoreWheel = (ScoreWheel) fragmentView.findViewById(ViewIds.overall_score);
            scoreLabel = (TextView) fragmentView.findViewById(ViewIds.score_wheel_label);
            noDataHeaderLabel = (TextView) fragmentView.findViewById(ViewIds.overall_score_no_data_header);
            noDataLabel = (TextView) fragmentView.findViewById(ViewIds.overall_score_no_data);
            scoreWheel.setOnClickListener(this);
        }


        backgroundImage = (ImageView) fragmentView.findViewById(ViewIds.backgroundDashboard);
        background = fragmentView.findViewById(ViewIds.background);

        noDataStub = (ViewStub) fragmentView.findViewById(ViewIds.dashboard_stub_no_data);
        // The no-data stub is inflated at once, so showNoData can find its views later.
        noDataStub.inflate();

        guestInvitesRecycler = (RecyclerView) fragmentView.findViewById(ViewIds.rv_guestinvitation);
        guestInvitesAdapter = new DashboardFragment.GuestInvitesAdapter();

        invitesLayout = (LinearLayout) fragmentView.findViewById(ViewIds.dashboard_layout_invites);

        updatesRecycler = (RecyclerView) fragmentView.findViewById(ViewIds.dashboard_layout_updates_rv);
        progressBar = fragmentView.findViewById(ViewIds.dashboard_pb);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        guestInvitesRecycler.setLayoutManager(layoutManager);
        guestInvitesRecycler.setAdapter(guestInvitesAdapter);
        guestInvitesRecycler.addItemDecoration(new ListDividerDecoration(getHostActivity()));
        // Nested scrolling is off for both recyclers, so the outer layout scrolls them together.
        guestInvitesRecycler.setNestedScrollingEnabled(false);

        updatesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        updatesRecycler.setAdapter(cardAdapter);
        updatesRecycler.setNestedScrollingEnabled(false);

        shareHelper = new ScreenshotSharer(getContext());

        systemMessageProvider = new SystemMessageProvider(getHostActivity());
        releaseNotesProvider = new ReleaseNotesProvider(getHostActivity());
        tripProvider = new TripProvider(getHostActivity());
        invitesProvider = new InvitesProvider(getHostActivity());
        leaderboardProvider = new LeaderboardProvider(getHostActivity());

        // The profile can be null, and the trip and reward loads check for it.
        userProfile = SessionManager.getInstance().loadUserProfile(getContext());

        // Loading starts here; its result arrives in onAutomobilesLoaded, which starts every other
        // data load.
        loadAutomobiles(true);

        discountScoreProvider = new DiscountScoreProvider(getContext());
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests of the five providers created in onCreateView before the view is
        // destroyed.
        systemMessageProvider.cancelRequests();
        releaseNotesProvider.cancelRequests();
        tripProvider.cancelRequests();
        invitesProvider.cancelRequests();
        leaderboardProvider.cancelRequests();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Share consumes the tap. Any other item is a dashboard card toggle whose checked state is
        // inverted and saved.
        if (menuItem.getItemId() == ViewIds.share) {
            shareDashboard();
            return false;
        }

        menuItem.setChecked(! menuItem.isChecked());
        int[] menuItemIds = ResourceUtils.getIdArray(getHostActivity(), ArrayResourceIds.dashboard_menu_item_ids);
        // The item's position in the id array, found by binary search, picks the preference key; a
        // negative result writes nothing.
        int id = Arrays.binarySearch(menuItemIds, menuItem.getItemId());


        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getHostContext()).edit();
        String settingKey = null;
        if (id >= 0){
            settingKey = AppConfig.getInstance(getContext()).getDashboardMenuPrefKey(id);
        }
        if (settingKey != null) {
            editor.putBoolean(settingKey, menuItem.isChecked()).apply();
        }

        // Every toggled item gets an empty collapsible action view whose expand and collapse
        // callbacks both return false.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menuItem.setActionView(new View(getHostActivity()));
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }
        });

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receivers that onResume registered, so the two calls stay paired.
        statusBar.unregisterReceivers(getHostActivity());

    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending reauthentication runs on every resume, before the status bar is refreshed.
        if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
            reauthenticate();
        }
        statusBar.registerReceivers(getHostActivity());
        // An empty id is passed while no vehicle has been chosen.
        statusBar.refreshVehicleStatus(vehicle != null ? vehicle.getVehicleId() : "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for onCreateLoader, which builds the trip scores loader with this context.
        context = view.getContext();

        // Only the score wheel layout has the no-data header, which shows a welcome naming the
        // trial program.
        if (getHostActivity() != null && scoreWheelContainer != null) {

            noDataHeaderLabel.setText(getHostActivity().getString(StringResourceIds.welcome_to, getHostActivity().getString(StringResourceIds.trial_program_name)));

        }
    }

    /**
     * Binds each card type to the fragment: clicks open trip details, medals, the store, the
     * leaderboard or the rate dialog.
     */
    class DashboardCardAdapter extends CardAdapter {
        DashboardCardAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindRewardsCard(DashboardCard card, UpdateCardViewHolder vh) {
            // Only the real rewards card opens the rewards screen; any other card goes through the
            // base binding.
            if (card.getCardId() == DashboardCard.CardId.REWARDS_CARD_ID) {
                vh.itemView.setOnClickListener(v -> RewardsFragment.openRewards(v.getContext()));
                return;
            }
            super.bindRewardsCard(card, vh);
        }

        @Override
        protected void bindFeedbackCard(DashboardCard card, UpdateCardViewHolder vh) {
            // The click tries, in order: the dashboard trip, which opens only when it has an end
            // time; then lastTripScore; then the FAQ, when the card shows the notice text and
            // AppConfig enables FAQ clicks.
            vh.itemView.setOnClickListener(v -> {
                if (dashboardData != null && dashboardData.tripScore != null) {
                    if (dashboardData.tripScore.getEndTime() != null) {
                        Intent intent = TripDetailsActivity.createIntentForTripDetails(getContext2(), SessionManager.loadUserId(getContext2()), dashboardData.tripScore.getVehicleId(), dashboardData.tripScore.getTripId());
                        getContext2().startActivity(intent);
                    }
                } else if (lastTripScore != null) {
                    Intent intent = TripDetailsActivity.createIntentForTripDetails(getContext2(), SessionManager.loadUserId(getContext2()), null, lastTripScore.getTripId());
                    getContext2().startActivity(intent);
                } else if (getContext2() != null && vh.getDetailText().toString().equals(getString(StringResourceIds.dashboard_notice)) && AppConfig.getInstance(getContext2()).isFaqCardClickEnabled()) {
                    Intent intent = new Intent(getContext2(), FAQActivity.class);
                    startActivity(intent);
                }
            });
            vh.setTitleHighlighted(false);
            // When not driving, the bad card shows the notice text, and that text is what enables
            // the FAQ branch of the click handler.
            if (card.getCardId() == DashboardCard.CardId.BAD_CARD_ID && notDriving) {
                vh.setDetailText(getContext2().getString(StringResourceIds.dashboard_notice));
            }
        }

        @Override
        protected void bindHopeCard(UpdateCardViewHolder vh) {

            // The card title is the vehicle currently selected in the spinner, once the spinner
            // has been set up.
            if (vehicleAdapter != null) {
                Automobiles.Vehicle vehicle = vehicleAdapter.getItem(vehicleSpinner.getSelectedItemPosition());
                if (vehicle != null) {
                    vh.setTitle(vehicle.toString());
                }
            }
            // Reads the static dashboardData and its next badge without null checks, so this card
            // needs a loaded BadgeResult with a next badge.
            Badge badge = dashboardData.getNextBadge();
            vh.setDetailText(getString(StringResourceIds.on_track_for, getString(badge.getTitleResource())));
            vh.setImage(getContext2(), badge.getSmallIcon());
            vh.setImageAlpha(badge.getOpacity());
            vh.itemView.setOnClickListener(v -> openMonthlyMedals());
            vh.setTitleHighlighted(false);
        }

        @Override
        protected void bindLeaderboardCard(UpdateCardViewHolder vh) {
            // The text button routes to the public leaderboard screen through AppConfig's screen
            // router.
            vh.setTextButtonListener((v) -> AppConfig.getInstance(getContext2()).getScreenRouter().navigateToScreen(getContext2(), ViewIds.screen_leaderpublic, null));
        }

        @Override
        protected void bindRateCard(UpdateCardViewHolder vh) {
            super.bindRateCard(vh);
            // The left button opens the positive rating dialog and the right one the negative
            // dialog; both refresh the adapter afterwards.
            vh.leftButton.setOnClickListener(v -> {
                showRateAppDialog(true);
                refresh();
            });
            vh.rightButton.setOnClickListener(v -> {
                showRateAppDialog(false);
                refresh();
            });
        }

        @Override
        protected void bindReleaseCard(UpdateCardViewHolder vh) {
            // The release card sends the user to the store listing through IntentHelper.
            vh.itemView.setOnClickListener(v -> DashboardFragment.this.openStore());
        }
    }

    public void openStore() {
        IntentHelper.rateApp(getHostContext());
    }

    protected void loadMarketingMessage() {
        String url;
        // Active accounts fetch the trial marketing content and other accounts the general
        // marketing material.
        if (AccountHelper.isAccountActive(getContext())) {
            url = ApiClient.getTrialMarketingUrl(getHostActivity());
        } else {
            url = ApiClient.getMarketingMaterialUrl(getHostActivity());
        }

        // 0 is an HTTP GET request
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, response -> {
            // The response is ignored once the host is gone. A null or empty body adds no card,
            // and a parse error is only logged.
            if (getHostActivity() != null) {
                try {
                    if (response.isNull("body")) return;

                    String body = response.getString("body");
                    if (body.isEmpty()) return;

                    cardFactory.setMarketingMessage(body);
                    cardAdapter.addCard(cardFactory.createMarketingCard());
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to parse marketing message " + e.getMessage());
                }
            }
        }, error -> Log.e(TAG, "Unable to load marketing message " + error.getMessage()));
        // The request goes through the Volley queue held by ImageRequestManager.
        ImageRequestManager.getInstance(getHostActivity()).addToRequestQueue(request);
    }

    void loadRewards() {
        // Creates the trip provider if none exists yet. userProfile must be non-null here;
        // loadSystemMessage checks it first.
        if (tripProvider == null && getContext() != null) {
            tripProvider = new TripProvider(getContext());
        }
        tripProvider.getLastTrip(userProfile.getUserId(), new ProviderCallback<TripScore>(getHostActivity()) {
            @Override
            public void onSuccess(TripScore tripScore) {
                // The rewards card is added only when a last trip exists, rewards are enabled and
                // the showRewards preference is true.
                if (getContext() != null && tripScore != null && RewardsFragment.isRewardsEnabled(getContext())
                && PreferenceHelper.getBoolean(getContext(), "showRewards")) {
                    cardAdapter.addCard(CardFactory.createRewardsCard(getContext()));
                }
            }

            @Override
            public void onError(int statusCode, String userMessage, String message) {
                Log.e(TAG, "loadRewardsCard: Failed to get user last trip: " + message);
                super.onError(statusCode, userMessage, message);
            }
        });
    }
    //endregion

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, BadgeResult badges) {
        if (getView() != null) {
            // The result is stored before anything else, because showScores and the card binders
            // read the static dashboardData.
            setDashboardData(badges);

            maybeSetRateAppDate();

            View ll = getView().findViewById(ViewIds.dashboard_view_no_data);
            if (ll != null) {
                ll.setVisibility(View.GONE);
            }

            // update month and year images, and day/month/year labels.
            if (badges != null && badges.getBadge() != null) {
                // if there is a valid badge set display of data to visible, and update values.
                setNotDriving(false);
                // A badge fills the badgeometer and the day label; the month medal comes from the
                // next badge and the year medal from the related badges.
                badgeometer.setBadge(badges.getBadge(), badges.getBadge().maximumValues);
                setDayLabel(badges.getBadge());
                Badge monthBadge = badges.getNextBadge();
                setMonthImage(monthBadge);
                setMonthLabel(monthBadge);
                Badge yearBadge = badges.getRelatedBadges();
                setYearImage(yearBadge);
                setYearLabel(yearBadge);
            } else {
                // Only BaseNetworkLoader instances carry an error type to report.
                if (loader instanceof BaseNetworkLoader) {
                    showError(((BaseNetworkLoader<BadgeResult>) loader).getErrorType(), false);
                }
                // Without a badge: scores without WTW scoring show on the wheel; the badges layout
                // shows fallback date labels; anything else clears the score. A null result
                // refreshes the dates in the badges layout, or clears the wheel when WTW scoring
                // is off.
                if (badges != null) {
                    if (badges.getScores() != null && !AppConfig.getInstance(getContext()).isWtwScoringEnabled()) {
                        showScores(badges.getScores());
                        setContentVisibility(View.VISIBLE);
                    } else if (newUi) {
                        setDayLabel(null);
                        setMonthLabel(null);
                        setYearLabel(null);
                    } else {
                        setScore(-1);
                    }
                } else if (newUi) {
                    updateDate();
                } else if (!AppConfig.getInstance(getContext()).isWtwScoringEnabled()) {
                    showScores(null);
                    setContentVisibility(View.VISIBLE);
                }
            }

            // The trip card is always added, and its trip score is null when no result arrived.
            cardFactory.setTripScore(badges != null ? badges.tripScore : null);
            dashboardHelper.setAwardInfo(badges);
            cardAdapter.addCard(cardFactory.createTripCard());

            if (badges != null && badges.tripScore != null) {
                cardAdapter.addCard(cardFactory.createBadCard(badges.tripScore.getTripId()));
            } else {
                Log.d(TAG, "onLoadFinished: either data or TripScore is null.");
                // With no trip, the fallback bad card is added only in the score wheel layout.
                if (!newUi) {
                    cardAdapter.addCard(cardFactory.createBadCard(null));
                }
            }

            refreshCards();

            // When invites load, their callback shows the content; otherwise the content is shown
            // here.
            if (shouldShowInvites()) {
                loadInvites();
            } else {
                hideProgress();
                setContentVisibility(View.VISIBLE);
            }

            // Loader 1 is destroyed after each result, so the loader manager holds no badge loader
            // until the next request.
            getLoaderManager().destroyLoader(1);

            //update badge image
            if (badgesLayout != null) {
                // The badges layout stays visible only when vehicles exist; otherwise it is made
                // invisible and the guest welcome is shown.
                if (automobiles != null && automobiles.hasVehicles()) {
                    badgesLayout.setVisibility(View.VISIBLE);
                } else {
                    badgesLayout.setVisibility(View.INVISIBLE);
                    showNoData(getString(StringResourceIds.guest_no_invites_or_vehicles_title, getString(StringResourceIds.app_name)),
                            getString(StringResourceIds.guest_no_invites_or_vehicles_action, getString(StringResourceIds.app_name)));
                }
            }
            hideProgress();
        }
    }

    public void reloadUserData() {
        if (getHostActivity() != null) {
            // Broadcasts the reload action locally, then queues a fresh vehicle load that ends in
            // onAutomobilesLoaded.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getHostActivity()).sendBroadcast(new Intent("com.melriro.telematics.RELOAD_USER_DATA_ACTION"));
            loadAutomobiles(false);
        }
    }

    void setDashboardData(BadgeResult data) {
        // The field is static, so the value is shared by every instance of this fragment.
        dashboardData = data;
    }

    @Override
    public void onAutomobilesLoaded(Automobiles automobiles) {
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            this.automobiles = automobiles;
            // Driver-based data collection without the badges layout drives the dashboard by
            // user-level trip data rather than by vehicle.
            if (!AppConfig.getInstance(getContext()).isVehicleBased() && !newUi) {
                if (shouldShowInvites()) {
                    loadInvites();
                }
                // Seven-day scoring loads the average silently; other scoring loads the last trip
                // and lets it set the score.
                if (AppConfig.getInstance(getContext()).isSevenDayScoringType()) {
                    loadSevenDayStats(true);
                } else {
                    loadLastTrip(false, true);
                }
                refreshCards();
            } else if (automobiles.hasVehicles()) {
                setupVehicleSpinner(activity, automobiles.getVehicles());
                // With one vehicle the spinner loses its dropdown width, background and padding,
                // so it reads as a plain title.
                if (automobiles.getVehicles().length <= 1) {
                    vehicleSpinner.setDropDownWidth(0);
                    vehicleSpinner.setBackground(null);
                    vehicleSpinner.setPaddingRelative(0, 0, 0, 0);
                }
                // The vehicle shown before, else the one selected last (the first vehicle when
                // none was), so the spinner never points before its first item.
                int position = vehicleAdapter.getPosition(vehicle);
                // setSelection makes the spinner fire onItemSelected, which starts the per-vehicle
                // load.
                vehicleSpinner.setSelection(position >= 0 ? position : vehicleAdapter.getPosition(automobiles.getSelectedVehicle()));
                // Driver-based data collection has no vehicle choice: the first vehicle is forced
                // as the selection and its data is loaded directly.
                if (!AppConfig.getInstance(getContext()).isVehicleBased()) {
                    vehicle = this.automobiles.getVehicle(0);
                    this.automobiles.setSelectedVehicle(vehicle);
                    loadVehicleData(vehicle);
                }
                if (shouldShowInvites()) {
                    loadInvites();
                }
                updateDate();
                refreshCards();
            } else {
                if (shouldShowInvites()) {
                    loadInvites();
                }
                updateDate();
                setNotDriving(true);
                if (AppConfig.getInstance(getContext()).isSevenDayScoringType() && !AppConfig.getInstance(getContext()).isVehicleBased()) {
                    loadSevenDayStats(true);
                } else if (!AppConfig.getInstance(getContext()).isVehicleBased()) {
                    loadLastTrip(false, true);
                }
                refreshCards();
                hideProgress();
            }
        }
    }

    @Override
    public void onNetworkError(NetworkException.ErrorType errorType) {
        // Network errors from the loaders always hide the progress bar.
        showError(errorType, true);
    }

    public void shareDashboard() {
        if (getView() != null) {
            // Shares a screenshot of the active score section, the badges layout or the score
            // wheel, with a share text that names the app.
            shareHelper.shareViewWithText(getView().findViewById(newUi ? ViewIds.dashboard_badges : ViewIds.score_wheel_container), getHostActivity(), true, getString(StringResourceIds.dashboard_board_share_text, getString(StringResourceIds.app_name)));
        }
    }

    void showRateAppDialog(boolean isPositive) {

        // The card filter is switched off before the dialog opens.
        dashboardHelper.setActive(false);

        ArrayList<String> listItems = new ArrayList<>();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutRes.dialog_rate_app, null);
        TextView tvTitle = (TextView) v.findViewById(ViewIds.ra_dialog_title);
        TextView tvMessage = (TextView) v.findViewById(ViewIds.ra_dialog_message);
        ListView listView = (ListView) v.findViewById(ViewIds.ra_dialog_list);

        // The first option is "rate" for a positive answer and "feedback" for a negative one;
        // "later" and "never" always follow it.
        if (isPositive) {
            listItems.add(String.format(getString(StringResourceIds.ra_rate), getString(StringResourceIds.app_name)));
            tvTitle.setText(getString(StringResourceIds.ra_title_positive));
            tvMessage.setText(String.format(getString(StringResourceIds.ra_message_positive), getString(StringResourceIds.app_name), getString(StringResourceIds.ra_play_store)));
        } else {
            listItems.add(getString(StringResourceIds.ra_feedback));
            tvTitle.setText(getString(StringResourceIds.ra_title_negative));
            tvMessage.setText(getString(StringResourceIds.ra_message_negative));
        }
        listItems.add(getString(StringResourceIds.ra_later));
        listItems.add(getString(StringResourceIds.ra_never));

        listView.setAdapter(new ArrayAdapter<String>(getHostContext(), android.R.layout.simple_list_item_1, listItems));
        listView.setDivider(null);

        listView.setOnItemClickListener((parent1, view, position, id) -> {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getHostContext());
            SharedPreferences.Editor editor = sp.edit();
            // Rating, feedback and "never" store -1, which maybeSetRateAppDate leaves alone.
            // "Later" stores now plus the later delay; with 14 days the prompt time is two weeks
            // from now.
            switch (position) {
                case 0:
                    if (isPositive) {
                        openStore();
                    } else {
                        // send feedback email
                        FeedbackEmailSender feedbackSender = new FeedbackEmailSender(getHostContext());
                        feedbackSender.sendEmail();
                    }
                    editor.putLong(AppConfig.getInstance(getContext()).getCustomerRatingPromptKey(), -1).apply();
                    break;
                case 1:
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, AppConfig.getInstance(getHostContext()).getRateAppLaterDelayDays());
                    long promptTime = cal.getTimeInMillis();
                    editor.putLong(AppConfig.getInstance(getContext()).getCustomerRatingPromptKey(), promptTime).apply();
                    break;
                case 2:
                    editor.putLong(AppConfig.getInstance(getContext()).getCustomerRatingPromptKey(), -1).apply();
                    break;
            }
            // The dialog is dismissed only while the host activity is still alive.
            if (rateAppDialog != null && getHostActivity() != null && !getHostActivity().isDestroyed()) {
                rateAppDialog.dismiss();
            }
        });

        builder.setView(v);
        rateAppDialog = builder.create();
        rateAppDialog.show();
    }

    /**
     * Items come from LogbookAdapter, and bindings is a parallel list that holds the binder chosen
     * for each item.
     */
    public class GuestInvitesAdapter extends LogbookAdapter<GuestInvitesAdapter.InviteListItem> {

        private List<RecyclerItemBinder<InviteListItem, InviteViewHolder>> bindings = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            RecyclerView.ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            switch (viewtype) {
                // View type 3 is an invite row and 5 is a message row, matching the types bound in
                // onBindViewHolder.
                case 3: // invite row
                    View view = inflater.inflate(LayoutRes.view_dashboard_guest_holder, viewGroup, false);

                    InviteViewHolder ivh = new InviteViewHolder(view, this, viewGroup.getContext());
                    // Invite rows call the host back only when the host implements ReloadCallback;
                    // otherwise the callback is null.
                    ivh.setCallback(getHostActivity() instanceof ReloadCallback ? (ReloadCallback) getHostActivity() : null);
                    holder = ivh;
                    break;

                case 5: // message row
                    View messageView = inflater.inflate(LayoutRes.view_logbook_message, viewGroup, false);
                    holder = new LogbookMessageViewHolder(messageView);
                    break;

                default:
                    holder = super.onCreateViewHolder(viewGroup, viewtype);
                    break;
            }
            return holder;
        }

        public void addInvites(List<Invite> results) {
            // Both lists are cleared together, so their indexes stay aligned for onBindViewHolder.
            items.clear();
            bindings.clear();
            for (Invite invite : results) {
                InviteListItem item = new InviteListItem(invite);
                // Each invite is inserted at index 0, so the list ends up reversed. For example,
                // results [A, B, C] give items [C, B, A]. Each binder goes to the same index as its
                // item, so row i is bound by the binder that accepted item i.
                items.add(0, item);

                // IterableUtils.find returns the first listener that accepts the item, or null
                // when none does, and onBindViewHolder then falls back to binding the invite
                // directly.
                RecyclerItemBinder<InviteListItem, InviteViewHolder> binder = org.apache.commons.collections4.IterableUtils.find(InviteListeners.getListeners(), (l) -> l.accepts(item));

                bindings.add(0, binder);
            }
        }

        public void notifyDataChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Any invite change reloads the user data and vehicles through reloadUserData.
         */
        public void onInvitesChanged() {
            reloadUserData();
        }

        public void onInviteStateChanged(boolean arrived) {
            reloadUserData();
        }

        public void setInvites(List<Invite> results) {
            addInvites(results);
        }

        public void updateStatusBarVehicle() {
            statusBar.refreshVehicleStatus(vehicle != null ? vehicle.getVehicleId() : "");
        }

        @Override
        public int getItemCount() {
            // The count is the item list only, which is the same size as bindings after
            // addInvites.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The optional listener inherited from LogbookAdapter learns each position as its view
            // type is requested.
            if (listener != null){
                listener.onPositionBound(position, items.size());
            }
            return ((LogbookItem) items.get(position)).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int listPosition) {
            // Each row is bound by the binder stored at its own position; message rows use the
            // item's resource ids, and unknown types go to the base adapter.
            InviteListItem item = (InviteListItem) items.get(listPosition);

            switch (item.viewType) {
                case 3:
                    InviteViewHolder ivh = (InviteViewHolder) viewHolder;
                    Invite invite = item.invite;
                    RecyclerItemBinder<InviteListItem, InviteViewHolder> binder = bindings.get(listPosition);
                    if (binder != null) {
                        binder.bindViewHolder(ivh, listPosition, item);
                    } else {
                        ivh.bind(invite);
                    }
                    break;
                case 5:
                    LogbookMessageViewHolder mvh = (LogbookMessageViewHolder) viewHolder;
                    mvh.setMessageTitle(item.titleRes);
                    mvh.setMessageBody(item.messageRes);
                    break;

                default:
                    super.onBindViewHolder(viewHolder, listPosition);
                    break;
            }

        }

        public class LogbookMessageViewHolder extends RecyclerView.ViewHolder {
            protected TextView titleView;
            protected TextView messageView;

            LogbookMessageViewHolder(View view){
                super(view);
                titleView = (TextView) view.findViewById(ViewIds.logbook_message_title);
                messageView = (TextView) view.findViewById(ViewIds.logbook_message);
            }

            /**
             * Both setters take string resource ids and resolve them through the item view's
             * resources.
             */
            public void setMessageBody(int body) {
                messageView.setText(itemView.getResources().getString(body));
            }

            public void setMessageTitle(int title) {
                titleView.setText(itemView.getResources().getString(title));
            }
        }

        /**
         * Built with view type 3; titleRes and messageRes are used only by message rows of type 5.
         */
        public class InviteListItem extends LogbookAdapter.LogbookItem {

            public int index = 0;
            public Invite invite = null;
            public int titleRes = 0;
            public int messageRes = 0;

            public InviteListItem(Invite invite){
                viewType = 3;
                this.invite = invite;
            }

            @Override
            public boolean equals(Object other) {
                if (! (other instanceof  InviteListItem)){
                    return false;
                }
                InviteListItem item = (InviteListItem) other;
                // The invite is compared by identity, not by equals, while the other fields are
                // compared by value.
                return (viewType == item.viewType && index == item.index && invite == item.invite && titleRes == item.titleRes && messageRes == item.messageRes);
            }

            @Override
            public String toString() {
                // An invite item with no resources prints "3 0/0".
                return String.format(Locale.US, "%d %d/%d", viewType, titleRes, messageRes);
            }
        }
    }

}
