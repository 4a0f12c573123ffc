/*
 * Shows the trip logbook as a paged list and passes user actions to a presenter that loads the
 * data. onCreate builds the presenter and the page size. onCreateView wires the toolbar, views,
 * pull-to-refresh, the list adapter and a default filter, then starts the first load. The
 * presenter answers through the LogbookView methods, which change the shared adapter and the view
 * state. Scrolling near the end asks for the next page, and an OK result from the trip details or
 * filter screen reloads with the shared filter object, which every load, the scroll listener and
 * the filter text all read.
 */
package com.melriro.telematics.logbook.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melriro.telematics.AnimRes;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.filter.view.LogbookFilterActivity;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.model.LogbookData2;
import com.melriro.telematics.logbook.model.LogbookEntry;
import com.melriro.telematics.logbook.model.LogbookTrip;
import com.melriro.telematics.logbook.model.TripDetailsArgs;
import com.melriro.telematics.logbook.presenter.LogbookContract;
import com.melriro.telematics.logbook.presenter.LogbookPresenter;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LogbookFragment extends BaseFragment implements LogbookView {
    
	public static final String TAG = LogbookFragment.class.getSimpleName();
	/**
	 * Set once in onCreateView and read there and in onStart to compare length units.
	 */
	private AppConfig settings;
	// UI Reference
	private ProgressBar progressBar;
    private TextView errorMessage, filterText;
    private CardView filterBox;
    @SuppressWarnings("FieldCanBeLocal")
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;    
    // Data Members
    LogbookFilter logbookFilter;
    private LogbookAdapter adapter;
    private LogbookContract presenter;
    /**
     * Units in effect at the last load; onStart compares them with the settings to decide whether
     * to reload.
     */
    private LengthUnits lengthUnits;
    private UserProvider userProvider;
    /**
     * Items per request, computed in onCreate as the larger of the request page limit and the
     * default max points.
     */
    private int pageSize;

    // Adapter Click Listener 
    private LogbookAdapter.LogbookAdapterListener adapterListener = new LogbookAdapter.LogbookAdapterListener() {
        @Override
        public void onTrainingCardDismissed() {
        	adapter.dismissTrainingCard();
        }
        @Override
        public void onItemClick(int position) {
            // Clicks that arrive before any data are ignored, since the adapter holds no logbook
            // yet.
            if (adapter.getLogbook() != null) { 
            	
            	LogbookEntry entry = (LogbookEntry) adapter.getLogbook().getEntries().get(position);
                // Only trip entries open the details screen; other entry types do nothing on
                // click.
                if(entry instanceof LogbookTrip) {
                	
                	// buildTripList returns the trips to page through and the index of the tapped
                	// one, and the details screen receives both.
                	Pair pair = TripDetailsArgs.buildTripList(adapter.getLogbook(), (LogbookTrip) entry);
                    Intent intent = TripDetailsActivity.createIntentForList(getActivity(), (ArrayList) pair.first, (Integer) pair.second);
                    // Request code 1 marks the trip details screen; onActivityResult reloads the
                    // logbook when it ends with RESULT_OK.
                    startActivityForResult(intent, 1);
                }
            }
        }
    };

    /**
     * Both date orders count as date sorting, and the result is passed to the adapter on every
     * append.
     */
    private boolean isSortedByDate() {
        return logbookFilter.getSortOrder() == LogbookFilter.SortOrder.NEW_TO_OLD || logbookFilter.getSortOrder() == LogbookFilter.SortOrder.OLD_TO_NEW;
    }
    /*****************************/
    /* Private Logic  */
    /*****************************/
    private void initFilter() {
        // Builds the default filter from the session: for non-OBD collection, the signed-in user
        // plus any associated users, and every known vehicle.
        logbookFilter = new LogbookFilter();
        String userId = SessionManager.loadUserId(getActivity());
        // Depends on userProvider, which onCreateView creates before calling initFilter; the
        // profile read next comes from the session cache, which the fetch callback updates on
        // success.
        loadUserProfile(userId);
        UserProfile currentUser = SessionManager.getInstance().loadUserProfile(getContext());
        if (currentUser != null && currentUser.getDataCollectionType() != UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
            List<UserProfile> associatedUsers = currentUser.getAssociatedUsers();
            if (associatedUsers != null) {
                List<UserProfile> profileList = new ArrayList<>();
                // The signed-in user goes first, followed by the associated users.
                profileList.add(0, currentUser);
                profileList.addAll(associatedUsers);
                logbookFilter.addProfiles(profileList, Boolean.FALSE);
            }
        }
        Automobiles.Vehicle[] vehicles = Automobiles.getInstance().getVehicles();
        // With no vehicles the filter is left as constructed.
        if (vehicles != null && vehicles.length>0) {
            logbookFilter.setVehicles(Arrays.asList(vehicles), false);
        }
    }
    private void setupRecyclerView()
    {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if(getContext()!=null){
            adapter = new LogbookAdapter(getContext(), AppConfig.getInstance(getContext()).getDefaultMaxPoints());
        }
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event; the adapter decides from the last visible position
                // whether another page is due, and the request starts at the offset the current
                // logbook reports.
                if (adapter.shouldLoadMore(layoutManager.findLastVisibleItemPosition())) {
                    presenter.loadMoreLogbook(adapter.getLogbook().getNextOffset(), pageSize, logbookFilter);
                    AnalyticsFactory.create(getContext()).logLogbookLoadMore();
                }
            }
        });
    }

    private void setupSwipeRefresh(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads with the current filter; the true argument separates this load
                // from the others, which pass false.
                presenter.loadLogbook(pageSize, logbookFilter, true);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(ColorRes.primary_action);
    }
    private void openFilter(){
        // The filter travels both ways under the key logbook_filter, so this extra and the one
        // read in onActivityResult must use the same key.
        Intent intent = new Intent(getActivity(), LogbookFilterActivity.class);
        intent.putExtra("logbook_filter", logbookFilter);
        // Request code 2 marks the filter screen in onActivityResult.
        startActivityForResult(intent, 2);
        getActivity().overridePendingTransition(AnimRes.slide_in_bottom2, AnimRes.stay);
    }
    private void setupToolbar(View rootView)
    {
    	// Set the Toolbar for the Activity
    	AppCompatActivity activity;
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; the
        // options menu is enabled in either case.
        if (getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) getActivity();
            Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
        
            toolbar.setTitle(getResources().getString(StringResourceIds.logbook));
            activity.setSupportActionBar(toolbar);
        }
        // Enable Fragment to Support a Toolbar 
        setHasOptionsMenu(true);
    }
    private void updateFilterText() {
        String summary = logbookFilter.getSummary(getActivity());
        // A null or empty summary hides the filter box.
        if(summary != null && !summary.isEmpty()){
            filterBox.setVisibility(View.VISIBLE);
            String fullText = String.format(Locale.getDefault(), "%s: %s", getString(StringResourceIds.filter_results), summary);
            SpannableString spannableString = new SpannableString(fullText);
            // Colors the label up to and including the first colon in the primary action color and
            // the rest in the card text color; with the label Filter and the summary 2 vehicles
            // the text is Filter: 2 vehicles, the colon sits at index 6, and the first span ends
            // at 7.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.primary_action)),
                    0, fullText.indexOf(":")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.card_text_color)),
                    fullText.indexOf(":")+1, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            filterText.setText(spannableString);
        } else {
            filterBox.setVisibility(View.GONE);
        }
    }
    @Override
    public void showViewState(BaseView.ViewState state) {
        // DATA and ERROR both show the list and stop the refresh spinner and differ only in the
        // error message; LOADING hides the refresh container and shows the progress bar.
        switch (state) {
        case DATA:
        	// Show the Recycler View & Hide the Loading Indicators
            swipeRefreshLayout.setVisibility(View.VISIBLE);
	        recyclerView.setVisibility(View.VISIBLE);
	        progressBar.setVisibility(View.GONE);
	        errorMessage.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            break;
        case LOADING:
        	// Show the Progress Bar & Hide the Recycler View
        	swipeRefreshLayout.setVisibility(View.GONE);
	        progressBar.setVisibility(View.VISIBLE);
            errorMessage.setVisibility(View.GONE);
            break;
        case ERROR:
            // The list stays visible on error, so entries already loaded remain on screen with the
            // message.
            swipeRefreshLayout.setVisibility(View.VISIBLE);
	        recyclerView.setVisibility(View.VISIBLE);
	        progressBar.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            break;
        default:
        	break;
        }
    }

    public void loadUserProfile(String userId) {
        // The fetched profile is only saved to the session, where initFilter and onStart read it;
        // a failure is only logged.
        userProvider.fetchUserProfile(userId, true, new ProviderRequest.ProviderCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                UserProfile profile = result;
                SessionManager.getInstance().saveUserProfile(getContext(), profile);
            }

            @Override
            public void onError(int code, String error, String t) {
                Log.e(TAG, "Unable to load user data for logbook training update." + (t != null ? "\n" + t : ""));
           }
        });
    }
    
    /**
     * LogbookView
     */
    @Override
    public void clearLogbook() {
    	// Drops all entries and marks the adapter loaded, as refreshLogbook does.
    	adapter.setLogbook(null);
        adapter.setLoaded(true);
    }
    @Override
    public void refreshLogbook(LogbookData logData) {
        // Starts a new data set when the first load or clearLogbook left none, then appends to it
        // and updates the training card.
        if (adapter.getLogbook() == null) {
            adapter.setLogbook(new LogbookData2());
        }
        adapter.appendData(logData, isSortedByDate());
        adapter.setLoaded(true);
        adapter.updateTrainingCard(true);
    }
    @Override
    public void appendLogbook(LogbookData logData) {
        // Used for later pages; unlike refreshLogbook it does not create a data set or touch the
        // loaded flag or training card.
        adapter.appendData(logData, isSortedByDate());
    }
    
    @Override
    protected String getScreenName() {
        return "Logbook";
    }
    /*********************************************/
    /* Activity & Fragment Life Cycle */
    /*********************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the filter screen: its returned filter replaces the current one before the
        // reload and the filter text is refreshed. Code 1 is trip details, which only reloads. Any
        // other result is ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            logbookFilter = data.getParcelableExtra("logbook_filter");
            presenter.loadLogbook(pageSize, logbookFilter, false);
            updateFilterText();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            presenter.loadLogbook(pageSize, logbookFilter, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        presenter = new LogbookPresenter(this);
        int requestPageLimit = AppConfig.getInstance(getContext()).getRequestPageLimit();
        int maxPoints = AppConfig.getInstance(getContext()).getDefaultMaxPoints();
        // A limit of 20 with 50 max points gives 50, a limit of 100 gives 100, and equal values
        // give that value.
        this.pageSize  = (requestPageLimit <= maxPoints)?maxPoints:requestPageLimit;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.menu_logbook, menu);
    }

  	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the XML Layout for this View & save the root View 
        View rootView = inflater.inflate(LayoutRes.fragment_logbook, container, false);
        
        // Set-Up the Toolbar
        setupToolbar(rootView);
        // Get References to Portions of the UI
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        errorMessage = (TextView)rootView.findViewById(ViewIds.error_message);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.swipe_container);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.log_list_view);
        filterText = (TextView) rootView.findViewById(ViewIds.filter_text);
        filterBox = (CardView) rootView.findViewById(ViewIds.filter_box);
        filterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter();
            }
        });
        // settings is needed below for lengthUnits and later in onStart.
        if(settings == null) {
            settings = AppConfig.getInstance(getContext());
        }
        // Created before initFilter, which uses it through loadUserProfile.
        userProvider = new UserProvider(getContext());
        // Set-Up the SwipeRefreshLayout & RecyclerView Feature
        setupSwipeRefresh();
        setupRecyclerView();
        // The filter must exist before the first load request below.
        initFilter();
        presenter.loadLogbook(pageSize, logbookFilter, false);
        // Records the units of this first load so onStart can spot a change.
        lengthUnits = settings.getLengthUnits();
        return rootView;
    }

    @Override
    public void onDestroy () {
    	presenter.detachView();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the filter item from menu_logbook; other items go to the default handling.
        if (item.getItemId() == ViewIds.filter) {
            // Start the Filtering Activity
            openFilter();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        UserProfile currentUser = SessionManager.getInstance().loadUserProfile(getContext());
        if(currentUser!=null) {
            // OBD users get neither the profile update nor the unit check.
            if (currentUser.getDataCollectionType() != UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
                // Replaces the filter's entry for the signed-in user with the cached profile,
                // keyed by user id, before the summary is rebuilt.
                logbookFilter.getProfiles().put(currentUser.getUserId(), currentUser);
                updateFilterText();

                // Relies on lengthUnits and settings from onCreateView, which runs before onStart.
                if (!lengthUnits.equals(settings.getLengthUnits())) {
                    // trip length units was changed
                    lengthUnits = settings.getLengthUnits();
                    // The reload is posted to the view's message queue, so it runs after onStart
                    // returns.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadLogbook(pageSize, logbookFilter, false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void showLoadingMore(boolean visible) {
        adapter.setLoadingMore(visible);
    }
    
    @Override
    public void showError(int statusCode)
    {
    	// Strings cannot be resolved once the fragment is detached, so the error is dropped then.
    	if (getActivity() == null || !isAdded()) {
    		return;
    	}
    	
        // 204 shows the no-data text, 500 the loading error, and any other code the network error;
        // this only sets the text, and showViewState decides whether it is visible.
        if (statusCode == 204) {
            errorMessage.setText(getString(StringResourceIds.logbook_no_data_error));
        }
        else if (statusCode == 500) {
            errorMessage.setText(getString(StringResourceIds.error_loading_logbook));
        }
        else {
            errorMessage.setText(getString(StringResourceIds.error_network));
        }
    }
    

}
