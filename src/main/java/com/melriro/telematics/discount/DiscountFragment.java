/*
 * Shows the user's current and projected discount for one of their vehicles, loaded in the
 * background through the LoaderManager under loader id 1. onCreateView binds the views and calls
 * setupVehicleSpinner, which picks a layout by vehicle count and starts or restarts the load.
 * onCreateLoader builds a DiscountLoader for the chosen vehicle, and onLoadFinished fills both
 * score views, their messages and icons, and the score bar list, branching on AppConfig flags such
 * as daily discount and always-show discount. It ends by hiding the progress bar, showing the
 * scroll view and toasting any network error. The view fields and automobiles must be set before
 * the loader callbacks run, since those callbacks read them.
 */
package com.melriro.telematics.discount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StringPluralResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.DiscountInfo;
import com.melriro.telematics.data.DiscountLoader;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.scores.Score;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.view.utilities.MissingScoreAdapter;
import com.melriro.telematics.view.utilities.ScoreProgressAdapter;

import java.util.Arrays;
import java.util.Date;

/**
 * The fragment is its own loader callback, so every restartLoader call passes this instance and
 * results always arrive in onLoadFinished below.
 */
public class DiscountFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<DiscountInfo> {

    private DiscountScoreView projectedScoreView;
    private DiscountScoreView currentScoreView;
    private TextView projectedErrorView;
    private TextView currentErrorView;
    private ImageView currentDiscountIcon;
    private ImageView projectedDiscountIcon;
    private View progressBar;
    private View scrollView;
    private RecyclerView scoreBarsList;
    private TextView lastDayScoresTrip;
    private TextView getLastDayScoresDate;
    private Spinner vehicleSpinner;
    private TextView singleVehicleText;
    private View redSpinnerLine;

    /**
     * Created only in the multi-vehicle branch of setupVehicleSpinner; with zero or one vehicle it
     * stays null.
     */
    private ArrayAdapter<Automobiles.Vehicle> vehicleAdapter;

    /**
     * Set in onCreateView from Automobiles.getInstance() just before setupVehicleSpinner, which
     * onCreateLoader relies on too.
     */
    private Automobiles automobiles;

    /**
     * Chooses between three layouts: no vehicles hides all picker views, one vehicle shows its
     * name as plain text, and two or more show a spinner. In the first two cases the load is
     * restarted here; with a spinner the restart happens in the selection listener, so
     * onCreateLoader can read the selected item.
     */
    private void setupVehicleSpinner() {
        // If the layout lacks any of these three views, the method returns before any discount
        // load is started.
        if (vehicleSpinner == null || singleVehicleText == null || redSpinnerLine == null) {
            return;
        }
        if (!automobiles.hasVehicles()) {
            vehicleSpinner.setVisibility(View.GONE);
            singleVehicleText.setVisibility(View.GONE);
            redSpinnerLine.setVisibility(View.GONE);

            // With no vehicles, onCreateLoader passes a null vehicle id to the DiscountLoader.
            getLoaderManager().restartLoader(1, null, this);
            return;
        }

        Automobiles.Vehicle[] vehicles = automobiles.getVehicles();
        if (vehicles.length == 1) {
            // The label shows getName(), while onCreateLoader sends getVehicleId() for the same
            // single vehicle.
            singleVehicleText.setText(vehicles[0].getName());
            vehicleSpinner.setVisibility(View.GONE);
            singleVehicleText.setVisibility(View.VISIBLE);
            redSpinnerLine.setVisibility(View.VISIBLE);

            getLoaderManager().restartLoader(1, null, this);

        } else {
            vehicleSpinner.setVisibility(View.VISIBLE);
            singleVehicleText.setVisibility(View.GONE);
            redSpinnerLine.setVisibility(View.VISIBLE);

            // ArrayAdapter renders each Vehicle in the spinner through its toString() text.
            vehicleAdapter = new ArrayAdapter<Automobiles.Vehicle>(getActivity(), android.R.layout.simple_spinner_item, automobiles.getVehicles());
            vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vehicleSpinner.setAdapter(vehicleAdapter);
            vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Every vehicle shares one loader id, so restarting it drops the previous
                    // vehicle's load. The progress bar shows again until onLoadFinished hides it.
                    getLoaderManager().restartLoader(1, null, DiscountFragment.this);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    //nothing to do
                }
            });
        }
    }

    private void setupToolbar(View view) {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            Toolbar toolbar = view.findViewById(ViewIds.toolbar);
            toolbar.setTitle(getResources().getString(StringResourceIds.discount));
            activity.setSupportActionBar(toolbar);
        }
    }


    /**
     * Puts a score view into its "no value" state: it first sets a fixed negative progress, then
     * either shows the message with the progress wheel or, when the config asks for a no-data
     * image, blanks the text and shows the image instead. The message view is made visible in both
     * cases; if either view is null, only the progress (when vmv exists) is touched.
     */
    private void showProgressMessage(String message, DiscountScoreView vmv, TextView tv) {
        if (vmv != null)
            vmv.setProgress(-2.1474836E9f);

        if (tv != null && vmv != null) {
            AppConfig appConfig = AppConfig.getInstance(getActivity());
            if (!appConfig.useNoDataImage()) {
                tv.setText(message);
                vmv.setNoDataImageVisibility(View.GONE);
                vmv.setProgressWheelVisibility(View.VISIBLE);
            } else {
                tv.setText("");
                vmv.setNoDataImageVisibility(View.VISIBLE);
                vmv.setProgressWheelVisibility(View.INVISIBLE);
            }
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the three-row bar list from plain ints. The titles, values and help texts are
     * parallel lists matched by index, so their orders must stay the same. onLoadFinished calls it
     * with zeros when daily discount is enabled but no scores are usable.
     */
    private void setThreeValueAdapter(int smoothness, int time, int roadRisk) {
        scoreBarsList.setAdapter(new ScoreProgressAdapter(getActivity(), Arrays.asList(
                getString(StringResourceIds.trip_details_smoothness),
                getString(StringResourceIds.trip_details_time),
                getString(StringResourceIds.trip_details_road_risk)
        ), Arrays.asList(
                smoothness,
                time,
                roadRisk
        ), null, Arrays.asList(
                getString(StringResourceIds.trip_smoothness_help),
                getString(StringResourceIds.trip_time_help),
                getString(StringResourceIds.trip_road_risk_help)
        )));
    }

    /**
     * Same three rows as setThreeValueAdapter, but values come from Score.getValue(); used when
     * daily discount is enabled and scores exist.
     */
    private void setThreeScoreAdapter(Score smoothness, Score time, Score roadRisk) {
        scoreBarsList.setAdapter(new ScoreProgressAdapter(getActivity(), Arrays.asList(
                getString(StringResourceIds.trip_details_smoothness),
                getString(StringResourceIds.trip_details_time),
                getString(StringResourceIds.trip_details_road_risk)
        ), Arrays.asList(
                smoothness.getValue(),
                time.getValue(),
                roadRisk.getValue()
        ), null, Arrays.asList(
                getString(StringResourceIds.trip_smoothness_help),
                getString(StringResourceIds.trip_time_help),
                getString(StringResourceIds.trip_road_risk_help)
        ))
        );
    }

    /**
     * Adds distance as a fourth row and switches to MissingScoreAdapter; onLoadFinished uses it
     * only when daily discount is disabled.
     */
    private void setFourScoreAdapter(Score smoothness, Score time, Score roadRisk, Score distance) {
        scoreBarsList.setAdapter(new MissingScoreAdapter(getActivity(), Arrays.asList(
                getString(StringResourceIds.trip_details_smoothness),
                getString(StringResourceIds.trip_details_time),
                getString(StringResourceIds.trip_details_road_risk),
                getString(StringResourceIds.distance)
        ), Arrays.asList(
                smoothness.getValue(),
                time.getValue(),
                roadRisk.getValue(),
                distance.getValue()
        ), null, Arrays.asList(
                getString(StringResourceIds.trip_smoothness_help),
                getString(StringResourceIds.trip_time_help),
                getString(StringResourceIds.trip_road_risk_help),
                getString(StringResourceIds.trip_distance_help)
        ))
        );
    }

    /**
     * The id and bundle are ignored. With vehicles, the vehicle id comes from the single vehicle
     * or from the spinner's current selection, and the choice is also reported via selectVehicle
     * on the Navigator from AnalyticsFactory.
     */
    @Override
    public Loader<DiscountInfo> onCreateLoader(int i, Bundle bundle) {
        if (automobiles.hasVehicles()) {
            Automobiles.Vehicle[] vehicles = automobiles.getVehicles();
            Navigator tracker = AnalyticsFactory.create(getContext());
            String reg_number;
            if (vehicles.length == 1) {
                reg_number = vehicles[0].getVehicleId();
            } else {
                // The cast and getSelectedItem depend on the spinner adapter set in
                // setupVehicleSpinner, which exists only when there are two or more vehicles,
                // matching this else branch.
                reg_number = ((Automobiles.Vehicle) vehicleSpinner.getSelectedItem()).getVehicleId();
            }
            tracker.selectVehicle(reg_number);
            // The request is keyed by the stored user id from SessionManager plus the vehicle id.
            return new DiscountLoader(getActivity(), SessionManager.loadUserId(getContext()), reg_number);
        } else {
            return new DiscountLoader(getActivity(), SessionManager.loadUserId(getContext()), null);
        }
    }

    @Override
    public void onLoadFinished(Loader<DiscountInfo> loader, DiscountInfo discountInfo) {
        // Read before the null check, so a load that failed and returned null still produces the
        // error toast at the end.
        NetworkException.ErrorType errorType = ((DiscountLoader) loader).getErrorType();
        if (discountInfo != null) {
            // The maximum is set before any progress value so the projected view scales the value
            // against the discount range.
            projectedScoreView.setMaximumProgress(discountInfo.getDiscountRangeMax());
            if (discountInfo.hasProjectedDiscount()) {
                if (AppConfig.getInstance(getActivity()).isDiscountIconShown()) {
                    projectedDiscountIcon.setVisibility(View.GONE);
                } else {
                    projectedDiscountIcon.setVisibility(View.GONE);
                }
                setProjectedProgress(discountInfo.getProjectedDiscount());
                projectedErrorView.setVisibility(View.GONE);
            } else {
                // Without a projected discount there are three outcomes: daily discount enabled
                // gives zero progress with no message; disabled plus alwaysShowDiscount shows
                // whatever projected value exists; otherwise progress is set to -1 and a "drive
                // more" message is shown.
                if (!AppConfig.getInstance(getContext()).isDailyDiscountEnabled()) {
                    if (AppConfig.getInstance(getActivity()).alwaysShowDiscount()) {
                        setProjectedProgress(discountInfo.getProjectedDiscount());
                        projectedErrorView.setVisibility(View.GONE);
                    } else {
                        // The projected icon needs a start time strictly above zero, while the
                        // current icon below accepts zero too, so a start time of 0 shows only the
                        // current icon.
                        if (discountInfo.getDiscountStartTime() > 0 && AppConfig.getInstance(getActivity()).isDiscountIconShown()) {
                            projectedDiscountIcon.setVisibility(View.VISIBLE);
                        } else {
                            projectedDiscountIcon.setVisibility(View.GONE);
                        }
                        setProjectedProgress(-1.0f);
                        int drives = discountInfo.getDrivingDaysLeft();
                        String text;
                        // Plural form follows the day count: for drives = 3 the quantity string
                        // for 3 is chosen and 3 is substituted; for 1 or fewer the form for
                        // quantity 1 is used.
                        if (drives > 1) {
                            text = getResources().getQuantityString(StringPluralResources.drive_more_for_projected_discount, drives, drives);
                        } else {
                            text = String.format(getResources().getQuantityString(StringPluralResources.drive_more_for_projected_discount, 1), drives);
                        }
                        showProgressMessage(text, projectedScoreView, projectedErrorView);
                    }
                } else {
                    projectedScoreView.setProgress(0f);
                    projectedScoreView.setMaximumProgress(discountInfo.getDiscountRangeMax());
                    projectedErrorView.setVisibility(View.GONE);
                }
            }
            // The current discount side mirrors the projected side, but with alwaysShowDiscount
            // the value is shown and a message is added on top when more trips are needed.
            if (discountInfo.hasCurrentDiscount()) {
                if (AppConfig.getInstance(getActivity()).isDiscountIconShown()) {
                    currentDiscountIcon.setVisibility(View.GONE);
                } else {
                    currentDiscountIcon.setVisibility(View.GONE);
                }
                if (currentScoreView != null) {
                    currentScoreView.setMaximumProgress(discountInfo.getDiscountRangeMax());
                    currentScoreView.setProgress(discountInfo.getCurrentDiscount());
                    if (AppConfig.getInstance(getActivity()).alwaysShowDiscount()) {
                        // Only when needsMoreTrips() is true does the message replace the error
                        // view content; otherwise the error view keeps its earlier state in this
                        // branch.
                        if (discountInfo.needsMoreTrips()) {
                            int drives = discountInfo.getDrivingDaysLeft();
                            String text;
                            if (drives > 1) {
                                text = getResources().getQuantityString(StringPluralResources.drive_more_for_current_discount, drives, drives);
                            } else {
                                text = String.format(getResources().getQuantityString(StringPluralResources.drive_more_for_current_discount, 1), drives);
                            }
                            showProgressMessage(text, currentScoreView, currentErrorView);
                        }
                    } else {
                        currentErrorView.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no current discount and daily discount disabled, progress goes to -1 and
                // the view shows the "drive more" message for the remaining driving days.
                if (!AppConfig.getInstance(getContext()).isDailyDiscountEnabled()) {
                    setCurrentProgress(-1.0f);
                    int drives = discountInfo.getDrivingDaysLeft();
                    String text;
                    if (discountInfo.getDiscountStartTime() >= 0L && AppConfig.getInstance(getActivity()).isDiscountIconShown()) {
                        currentDiscountIcon.setVisibility(View.VISIBLE);
                    } else {
                        currentDiscountIcon.setVisibility(View.GONE);
                    }
                    if (drives > 1) {
                        text = getResources().getQuantityString(StringPluralResources.drive_more_for_current_discount, drives, drives);
                    } else {
                        text = getResources().getQuantityString(StringPluralResources.drive_more_for_current_discount, drives, drives);
                    }
                    showProgressMessage(text, currentScoreView, currentErrorView);
                } else {
                    // With daily discount enabled, a missing current discount is drawn as zero
                    // progress against the range maximum, with no message.
                    currentScoreView.setProgress(0f);
                    currentScoreView.setMaximumProgress(discountInfo.getDiscountRangeMax());
                    currentErrorView.setVisibility(View.GONE);
                }
            }

            // Score bars are only rebuilt when scores are present and the discountShowScores
            // feature flag is on; with the flag off the list is hidden.
            if (discountInfo.getScores() != null) {
                Scores discountScores = discountInfo.getScores();

                if (AppConfig.getInstance(getContext()).getBooleanResource(FeatureFlags.discountShowScores)) {
                    // An overall score of -1 takes the no-score path: the list is hidden when
                    // daily discount is disabled, or filled with three zero bars when it is
                    // enabled.
                    if (discountInfo == null || discountScores == null || discountScores.getOverallScore() == -1) {
                        if (!AppConfig.getInstance(getContext()).isDailyDiscountEnabled()) {
                            // Do not add any score bars but don't clear them either
                            scoreBarsList.setVisibility(View.GONE);
                        } else {
                            setThreeValueAdapter(0, 0, 0);
                        }
                    } else {
                        if (!AppConfig.getInstance(getContext()).isDailyDiscountEnabled()) {
                            // An empty score list leaves both the adapter and the visibility of
                            // the list as they were from the previous load.
                            if (discountScores.getScoreList().size() != 0) {
                                scoreBarsList.setVisibility(View.VISIBLE);
                                setFourScoreAdapter(discountInfo.getScores().getSmoothness(),
                                        discountInfo.getScores().getTime(),
                                        discountInfo.getScores().getRoadRisk(),
                                        discountInfo.getScores().getDistance());
                            }
                        } else {
                            if (discountScores.getScoreList().size() != 0) {
                                scoreBarsList.setVisibility(View.VISIBLE);
                                setThreeScoreAdapter(discountInfo.getScores().getSmoothness(),
                                        discountInfo.getScores().getTime(),
                                        discountInfo.getScores().getRoadRisk());
                            }
                        }
                    }
                } else {
                    scoreBarsList.setVisibility(View.GONE);
                }
            } else {
                // With no scores at all, zero bars are shown only for daily discount; otherwise
                // the list keeps its previous contents.
                if (AppConfig.getInstance(getContext()).isDailyDiscountEnabled()) {
                    setThreeValueAdapter(0, 0, 0);
                }
            }

            // The "updated" stamp is the device's current time when the load finishes, formatted
            // by DateTimeUtils, not a time taken from the loaded data.
            if (AppConfig.getInstance(getContext()).isDailyDiscountEnabled()) {
                getLastDayScoresDate.setText(String.format(getString(StringResourceIds.discount_updated), com.melriro.telematics.utils.DateTimeUtils.getDiscountDateFormat(getActivity()).format(new Date())));
            } else {
                getLastDayScoresDate.setVisibility(View.GONE);
                lastDayScoresTrip.setVisibility(View.GONE);
            }
        }
        // Runs whether or not discountInfo was null, so the progress bar is always hidden and the
        // content shown after each load. ErrorType NA means no error; NO_INTERNET_CONNECTION picks
        // the network message and any other type the generic one.
        getActivity().runOnUiThread(() -> {
            if (errorType != NetworkException.ErrorType.NA) {
                String text = getString(
                        errorType == NetworkException.ErrorType.NO_INTERNET_CONNECTION ? StringResourceIds.network_error : StringResourceIds.error_occurred);
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Nothing from the previous result is held outside the views, so the reset leaves the last
     * shown values in place.
     */
    @Override
    public void onLoaderReset(Loader<DiscountInfo> loader) {
    }

    /**
     * Null-guarded so callers can use it before the view exists or when the layout has no current
     * score view.
     */
    public void setCurrentProgress(float currentProgress) {
        if (currentScoreView != null) {
            currentScoreView.setProgress(currentProgress);
        }
    }

    /**
     * Null-guarded in the same way for the projected score view.
     */
    public void setProjectedProgress(float projectedProgress) {
        if (projectedScoreView != null) {
            projectedScoreView.setProgress(projectedProgress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        final View view = inflater.inflate(LayoutRes.fragment_discount_score, container, false);
        setupToolbar(view);

        projectedScoreView = (DiscountScoreView) view.findViewById(ViewIds.fragment_discount_score_view_projected);
        currentScoreView = (DiscountScoreView) view.findViewById(ViewIds.fragment_discount_score_view_current);
        projectedErrorView = (TextView) view.findViewById(ViewIds.discount_score_projected_tv_error);
        currentErrorView = (TextView) view.findViewById(ViewIds.discount_score_current_tv_error);
        currentDiscountIcon = (ImageView) view.findViewById(ViewIds.current_discount_icon);
        projectedDiscountIcon = (ImageView) view.findViewById(ViewIds.projected_discount_icon);
        view.findViewById(ViewIds.projected_discount_view_separator);
        progressBar = view.findViewById(ViewIds.discount_score_pb);
        scrollView = view.findViewById(ViewIds.discount_score_scrollview);

        getLastDayScoresDate = (TextView) view.findViewById(ViewIds.last_day_scores_updated);
        lastDayScoresTrip = (TextView) view.findViewById(ViewIds.last_day_scores_title);
        scoreBarsList = (RecyclerView) view.findViewById(ViewIds.score_bars_list);
        // The layout manager must be set before any of the adapter methods assign an adapter, or
        // the bar list would not lay out its rows.
        scoreBarsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        vehicleSpinner = (Spinner) view.findViewById(ViewIds.discount_spinner_vehicle);
        singleVehicleText = (TextView) view.findViewById(ViewIds.discount_spinner_one_item);
        redSpinnerLine = (View) view.findViewById(ViewIds.discount_red_spinner_line);

        // Must be assigned before setupVehicleSpinner, which reads it immediately and may trigger
        // onCreateLoader, which reads it as well.
        automobiles = Automobiles.getInstance();

        setupVehicleSpinner();

        return view;
    }

    @Override
    protected String getScreenName() {
        // Fixed screen name returned to BaseFragment.
        return "Discount";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
