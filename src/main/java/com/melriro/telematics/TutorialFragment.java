/*
 * Paged quick-start guide. onCreateView builds a TutorialPagerAdapter, which picks one of three
 * sets of titles, messages and images from the account state and configuration. It also builds a
 * ViewPager whose page indicator toggles the previous, next and done buttons. The buttons route
 * through onClick to previousPage, nextPage and onDone. onDone may start profile editing, whose
 * result comes back in onActivityResult, which saves the profile and opens TelematicsActivity as a
 * fresh task. onDestroyView releases the adapter's image array.
 */
package com.melriro.telematics;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.EditProfileActivity;
import com.melriro.telematics.profile.UserProfile;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = TutorialFragment.class.getSimpleName();

    /**
     * View fields set in onCreateView and used by the paging methods and listeners; they refer to
     * the current view only.
     */
    ViewPager viewPager;
    TutorialPagerAdapter pagerAdapter;
    ImageButton previousButton;
    ImageButton nextButton;
    Button doneButton;

    /**
     * Set in onAttach, since the host must implement OnBoardingInterface.
     */
    OnBoardingInterface onBoardingInterface;

    /**
     * True when the arguments carry from_nav_menu, in which case done only pops the back stack.
     */
    private boolean fromNavMenu;

    /**
     * Optional; with none set, onDone does nothing in the activation-code case.
     */
    private OnboardingNavigator listener;

    /**
     * Casts the host to AppCompatActivity, so another host type fails. Only outside
     * OnBoardActivity does the fragment show its own toolbar, titled with the guide title, as the
     * action bar.
     */
    private void setupToolbar(View view) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // when the tutorial is hosted by OnBoardActivity, the toolbar is also embedded in OnBoardActivity
        boolean toolbarEmbedded = activity instanceof OnBoardActivity;

        if (!toolbarEmbedded) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(getResources().getString(R.string.quick_start_guide_title));
            activity.setSupportActionBar(toolbar);
        }
        else
            toolbar.setVisibility(View.GONE);
    }

    /**
     * Checked in order: when opened from the nav menu, it calls only the fragment manager's popBackStack.
     * For an inactive account with enable_self_activation_not_used false, it opens profile
     * editing, but only if a profile is stored. Otherwise a set listener asks for an activation
     * code. With no listener, nothing happens.
     */
    public void onDone() {
        if (fromNavMenu) {
            getFragmentManager().popBackStack();
        } else if (!AccountHelper.isAccountActive(getContext()) && !getContext().getResources().getBoolean(R.bool.enable_self_activation_not_used)){
            UserProfile userProfile = SessionManager.getInstance().loadUserProfile(getContext());
            if (userProfile != null) {
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                intent.putExtra("USER_PROFILE", userProfile);
                intent.putExtra("FIRST_TIME", true);
                // Request code 1 is the one onActivityResult reacts to.
                startActivityForResult(intent, 1);
            }
        } else if (listener != null) {
            listener.navigate(OnboardingNavigator.ActivationAction.REQUEST_ACTIVATION_CODE, null);
        }
    }

    public void previousPage() {
        // From page 0 the target is -1, so the first page stays put. Moves are animated.
        int prevPageNum = viewPager.getCurrentItem() - 1;
        if (prevPageNum >= 0) {
            viewPager.setCurrentItem(prevPageNum, true);
        }
    }

    public void nextPage() {
        // On the last page, for example index 3 of 4, the target 4 equals getCount and nothing
        // moves.
        int nextPageNum = viewPager.getCurrentItem() + 1;
        if (nextPageNum < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(nextPageNum, true);
        }
    }

    public void setListener(OnboardingNavigator listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; only the presence of a USER_PROFILE extra decides what
        // happens.
        if (requestCode == 1) {
            if (data != null && data.getExtras() != null) {
                UserProfile profile = (UserProfile) data.getExtras().get("USER_PROFILE");
                if (profile != null) {
                    // The profile is saved before TelematicsActivity starts. NEW_TASK with
                    // CLEAR_TASK finishes every existing activity of the task, so back cannot
                    // return to the tutorial.
                    SessionManager.getInstance().saveUserProfile(getContext(), profile);
                    Intent intent = new Intent(getContext(), TelematicsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getContext().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Failing fast here means onBoardingInterface is never null once attached.
        if (!(context instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException(
                    "Containing activity must implement OnBoardingInterface");
        }

        onBoardingInterface = (OnBoardingInterface) context;
    }

    @Override
    public void onClick(View v) {
        // Routes the three button ids registered in onCreateView; other ids are ignored.
        switch (v.getId()) {
            case R.id.tutorial_left:
                previousPage();
                break;
            case R.id.tutorial_right:
                nextPage();
                break;
            case R.id.tutorial_done:
                onDone();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as false, and so does a missing arguments bundle.
            fromNavMenu = arguments.getBoolean("from_nav_menu");
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater layoutInflater,
            final ViewGroup container,
            final Bundle instanceState
    ) {
        super.onCreateView(layoutInflater, container, instanceState);


        View root = layoutInflater.inflate(
                R.layout.fragment_tutorial,
                container,
                false
        );
        setupToolbar(root);

        // The adapter, and with it the choice of tutorial texts, is rebuilt each time the view is
        // created, so a change in account state shows on the next view. Pages are children of this
        // fragment through getChildFragmentManager.
        pagerAdapter = new TutorialPagerAdapter(
                getResources(),
                getChildFragmentManager()
        );

        viewPager = (ViewPager)root.findViewById(R.id.tutorial_pager);
        viewPager.setAdapter(pagerAdapter);

        previousButton = (ImageButton)root.findViewById(R.id.tutorial_left);
        previousButton.setOnClickListener(this);

        nextButton = (ImageButton)root.findViewById(R.id.tutorial_right);
        nextButton.setOnClickListener(this);

        doneButton = (Button)root.findViewById(R.id.tutorial_done);
        doneButton.setOnClickListener(this);

        if (onBoardingInterface != null) {
            onBoardingInterface.updateToolbar(
                    getString(R.string.quick_start_guide_title),
                    true
            );
        }

        CirclePageIndicator indicator = (CirclePageIndicator)root.findViewById(R.id.tutorial_page_indicator);
        // The page-change listener goes on the indicator, not the pager. setViewPager makes the
        // indicator the pager's listener, and it forwards events to the one given here.
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 hides previous. The last page, for example index 3 when getCount is 4,
                // swaps next for done. Every other page shows next and hides done.
                previousButton.setVisibility((position == 0)?View.GONE:View.VISIBLE);
                if (position == pagerAdapter.getCount() - 1) {
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                }
                else {
                    doneButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });

        return root;
    }

    @Override
    protected String getScreenName() {
        return "Tutorial";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A TypedArray must be recycled only once, and clearing the reference keeps a second
        // onDestroyView from recycling it again.
        if (pagerAdapter != null && pagerAdapter.images != null) {
            pagerAdapter.images.recycle();
            pagerAdapter.images = null;
        }
    }

    /**
     * Pager adapter supplying TutorialPageFragments with the
     * contents of the tutorial.
     *
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {

        /**
         * The three arrays are indexed by page position. titles sets the page count, so messages
         * and images need at least as many entries.
         */
        String[] titles;
        String[] messages;
        /**
         * TypedArray holding image resource ids; it must be recycled, which onDestroyView does.
         */
        TypedArray images;

        public TutorialPagerAdapter(
                final Resources resources,
                final FragmentManager fm
        ) {
            super(fm);

            // Active accounts get the feel_and_buy set. Otherwise the standard titles and images
            // are used, with the wtw_account messages when AppConfig enables wtw scoring and the
            // standard messages when it does not.
            if (AccountHelper.isAccountActive(getContext())) {
                titles = resources.getStringArray(R.array.tutorialTitles_feel_and_buy);
                messages = resources.getStringArray(R.array.tutorialMessages_feel_and_buy);
                images = resources.obtainTypedArray(R.array.tutorialImages_feel_and_buy);
            } else {
                if (AppConfig.getInstance(getContext()).isWtwScoringEnabled()) {
                    titles = resources.getStringArray(R.array.tutorialTitles);
                    messages = resources.getStringArray(com.melriro.telematics.R.array.tutorialMessages_wtw_account);
                    images = resources.obtainTypedArray(R.array.tutorialImages);
                } else {
                    titles = resources.getStringArray(R.array.tutorialTitles);
                    messages = resources.getStringArray(R.array.tutorialMessages);
                    images = resources.obtainTypedArray(R.array.tutorialImages);
                }
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each title and message is a format string given the app name as its argument. A
            // string without a specifier comes out unchanged, since extra format arguments are
            // ignored.
            String title = String.format(titles[position], getContext().getString(R.string.app_name));
            String message = String.format(messages[position], getContext().getString(R.string.app_name));
            // getResourceId returns the default 0 for an entry that is not a resource.
            return TutorialPageFragment.newInstance(title, message, images.getResourceId(position, 0));
        }

    }

    /**
     * Fragment implementing tutorial page from parameters
     */
    public static class TutorialPageFragment extends Fragment {

        /**
         * Packs the page content into the arguments bundle, so it survives the system recreating
         * the fragment.
         */
        public static TutorialPageFragment newInstance(
                String title,
                CharSequence message,
                int imageResourceId
        ) {
            TutorialPageFragment fragment = new TutorialPageFragment();

            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putCharSequence("MESSAGE", message);
            args.putInt("IMAGE", imageResourceId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(
                    R.layout.fragment_tutorial_page,
                    container,
                    false
            );

            TextView title = (TextView) root.findViewById(R.id.tutorial_page_title);
            // Reads back the TITLE, MESSAGE and IMAGE arguments from newInstance. The message is
            // parsed as HTML and made clickable so its links can be followed.
            title.setText(getArguments().getString("TITLE"));

            AppCompatTextView message = (AppCompatTextView) root.findViewById(R.id.tutorial_page_message);
            message.setClickable(true);
            message.setText(Html.fromHtml(getArguments().getCharSequence("MESSAGE").toString()));
            message.setMovementMethod(LinkMovementMethod.getInstance());

            ImageView image = (ImageView) root.findViewById(R.id.tutorial_page_image);
            image.setImageResource(getArguments().getInt("IMAGE"));

            return root;
        }
    }
}
