/*
 * Shows the detail of one day's score, either as a badge or as a plain score card, above the list
 * of that day's trip cards. Three static starters fill the intent extras, and onCreate reads them
 * into fields according to the dashboard-badges setting. It then sets the title from the day,
 * starts loader 0 and adds a GenericCardsFragment backed by a BadgeScoreAdapter. The ScoreLoader
 * built in onCreateLoader fetches the data. onLoadFinished then either fills the cards and the
 * badge or score item, or shows the no-data stub with a toast. The progress bar is visible from
 * creation until the load ends.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.ScoreLoader;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.logbook.BadgeScoreAdapter;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.utils.NetworkException;

import java.util.Date;
import java.util.List;

public class BadgeScoreActivity extends ImsFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<ScoreLoader.LoadResult>{

    /**
     * Intent extra keys shared by the static starters and onCreate.
     */
    private static final String ARG_SCORES = "scores";
    private static final String ARG_VEHICLE = "vehicleID";
    private static final String ARG_DAY = "day";
    private static final String ARG_INCOMING_SCORE = "incomingScoreData";
    private static final String ARG_BADGE = "badge";
    private static final String ARG_TIMESTAMP = "timestamp";
    private static final String ARG_BADGE_CONFIGURATION = "badgeConfiguration";

    /**
     * Set only in score mode, from ARG_SCORES; its timestamp drives both the title and the loader.
     */
    private Scores scores;
    /**
     * In day mode with incoming data it comes from the intent, and it is replaced by the loaded
     * badge once a load succeeds.
     */
    private Badge badge;
    private String vehicleId;
    private View progressBar;
    private boolean isDayBadge;
    private int[] badgeConfiguration;
    private BadgeScoreAdapter store;
    /**
     * Milliseconds of the shown day; 0 means no day was found, and the title falls back to the
     * dashboard string.
     */
    private long dayTimestamp;
    private GenericCardsFragment tripsAdapter;
    /**
     * True when the badge came with the intent, which makes the loader start from that badge
     * instead of from badgeConfiguration.
     */
    private boolean incomingScoreData = false;

	@Override
    protected String getScreenName(){
        return isDayBadge ? "DayBadge" : "DayScore";
    }

    private void showLoadError(final NetworkException.ErrorType errorType) {
        // Posts the work to the UI thread, so callers on any thread can use it; it shows the
        // no-data stub when present and picks the network message only for NO_INTERNET_CONNECTION.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View errorStub = findViewById(ViewIds.dashboard_stub_no_data);
                if (errorStub != null) {
                    errorStub.setVisibility(View.VISIBLE);
                }
                if (errorType == NetworkException.ErrorType.NO_INTERNET_CONNECTION){
                    Toast.makeText(BadgeScoreActivity.this.getBaseContext(), BadgeScoreActivity.this.getString(StringResourceIds.error_network), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(BadgeScoreActivity.this.getBaseContext(), BadgeScoreActivity.this.getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With a badge, the badge, its maximumValues and the incoming-score flag travel as extras.
     * Without one, onCreate takes the day path, finds no ARG_DAY and reads the timestamp extra
     * instead.
     */
    public static void startBadgeScore(Context context, @Nullable Badge badge, String vehicleId, long timestamp){
        Intent intent = new Intent(context, BadgeScoreActivity.class);
        if(badge != null) {
            intent.putExtra(ARG_BADGE, badge);
            intent.putExtra(ARG_INCOMING_SCORE, true);
            intent.putExtra(ARG_BADGE_CONFIGURATION, badge.maximumValues);
        }
        intent.putExtra(ARG_VEHICLE, vehicleId);
        intent.putExtra(ARG_TIMESTAMP, timestamp);
        context.startActivity(intent);
    }

	/**
	 * Score mode: the Scores object carries its own timestamp, which serves as the day for the
	 * title and the loader.
	 */
	public static void startScoreDetail( Context context, String vehicleId, Scores scores ){
        Intent intent = new Intent( context, BadgeScoreActivity.class );
        intent.putExtra( BadgeScoreActivity.ARG_VEHICLE, vehicleId );
        intent.putExtra( BadgeScoreActivity.ARG_SCORES, scores );
        context.startActivity(intent);
    }

    /**
     * Day mode without incoming data: the Date travels as a Serializable extra, and the badge
     * configuration is handed on to the loader.
     */
    public static void startDayScore( Context context, Date timestamp, String vehicleId, int[] badgeConfiguration ){
        Intent intent = new Intent( context, BadgeScoreActivity.class );
        intent.putExtra( BadgeScoreActivity.ARG_DAY, timestamp );
        intent.putExtra( BadgeScoreActivity.ARG_VEHICLE, vehicleId );
        intent.putExtra( BadgeScoreActivity.ARG_INCOMING_SCORE, false );
        intent.putExtra(BadgeScoreActivity.ARG_BADGE_CONFIGURATION, badgeConfiguration);
        context.startActivity(intent);
    }

    @Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( LayoutRes.activity_badge_score );
        Intent intent = getIntent();
        // Without an intent nothing else is set up: the progress bar stays as inflated and no
        // loader starts.
        if(intent == null)
            return;
		progressBar = findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        this.vehicleId = intent.getStringExtra( BadgeScoreActivity.ARG_VEHICLE );
        // The mode comes from this app setting, not from which starter built the intent.
        this.isDayBadge = AppConfig.getInstance(this).isBadgesOnDashboardShown();

        if(isDayBadge){
            incomingScoreData = intent.getBooleanExtra(ARG_INCOMING_SCORE, false);
            if(!incomingScoreData){
                // ARG_DAY is set only by startDayScore; startBadgeScore without a badge leaves it
                // out, so the timestamp extra is read instead.
                final Date day = (Date)intent.getSerializableExtra(BadgeScoreActivity.ARG_DAY);
                if(day != null) {
                    dayTimestamp = day.getTime();
                } else {
                    dayTimestamp = intent.getLongExtra(ARG_TIMESTAMP, 0L);
                }
                this.badgeConfiguration = intent.getIntArrayExtra(ARG_BADGE_CONFIGURATION);
            }
            else{
                badge = intent.getParcelableExtra(BadgeScoreActivity.ARG_BADGE);
                dayTimestamp = intent.getLongExtra(ARG_TIMESTAMP, 0L);
            }
            // A day read as 0, for example when neither extra was supplied, titles the screen with
            // the dashboard string instead of a formatted date.
            if(dayTimestamp == 0)
                setTitle( getString(StringResourceIds.dashboard) );
            else
                setTitle( DateUtils.formatDateTime( getBaseContext(), dayTimestamp, DateUtils.FORMAT_SHOW_YEAR ) );
        }
        else{
            scores = intent.getParcelableExtra( BadgeScoreActivity.ARG_SCORES );
            // Without scores in score mode the activity stops here, before the loader and the trip
            // list are set up.
            if( scores == null )
                return;
		    setTitle( DateUtils.formatDateTime( getBaseContext(), scores.getTimestamp(), DateUtils.FORMAT_SHOW_YEAR ) );
        }

        // onCreateLoader reads only the fields assigned above, so every mode field must be set
        // before this call.
        getSupportLoaderManager().initLoader(0, null, this);

        tripsAdapter = new GenericCardsFragment();
        store = new BadgeScoreAdapter(this);
        tripsAdapter.setCardsAdapter(store);

        // The peer comparison of the day's score is offered in day mode only.
        View peerComparison = findViewById(ViewIds.badge_score_btn_peer_comparison);
        // This activity is the click listener, and onClick acts only in day mode.
        peerComparison.setOnClickListener(this);
        peerComparison.setVisibility(isDayBadge ? View.VISIBLE : View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(ViewIds.badge_score_frag_trips, tripsAdapter, "TAG");

        commitTransaction( transaction );
    }

	@Override
	public boolean onOptionsItemSelected( MenuItem item ){
        switch( item.getItemId() ){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick( View v ){
        // Only day mode reacts to clicks. The comparison shows the day badge's score; the peer
        // group figures are left to the comparison screen's defaults.
        if(isDayBadge) {
            Intent intent = new Intent(this, PeerComparisonActivity.class);
            // Sends 0 when no badge came with the intent and none has been loaded yet.
            intent.putExtra("com.melriro.telematics.score", badge != null ? badge.getScoreValue() : 0);
            startActivity(intent);
        }
    }

    @Override
    public Loader<ScoreLoader.LoadResult> onCreateLoader(int i, Bundle bundle) {
        if(isDayBadge) {
            if(incomingScoreData)
                return new ScoreLoader(this, vehicleId, dayTimestamp, badge);
            return new ScoreLoader(this, vehicleId, dayTimestamp, badgeConfiguration);
        }
        return new ScoreLoader(this, vehicleId, scores.getTimestamp());
    }

    @Override
    public void onLoadFinished(Loader<ScoreLoader.LoadResult> loader, ScoreLoader.LoadResult startResult) {
        progressBar.setVisibility(View.GONE);
        NetworkException.ErrorType error = ((ScoreLoader)loader).getErrorType();
        // Shows an error when there is no result, no trips, no badge in day mode, or any error
        // type other than NA. An NA error with missing data shows the generic message.
        if(startResult == null || startResult.scores == null || (isDayBadge && startResult.badge == null) || error != NetworkException.ErrorType.NA)
            showLoadError(error);
        else {
            // The day's trips first, then the badge or score card on top of them.
            tripsAdapter.showCards((List) startResult.scores);
            if(isDayBadge) {
                // Keeps the loaded badge so the peer comparison button sends its score.
                badge = startResult.badge;
                store.addItem(new BadgeScoreAdapter.BadgeScoreItem(startResult.badge, new Date(dayTimestamp)), false);
            } else
                store.addItem(new BadgeScoreAdapter.BadgeScoreItem(scores, new Date(scores.getTimestamp())), false);
            // The item is added with false, and this call then redraws the list once.
            store.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<ScoreLoader.LoadResult> loader) {

    }

}
