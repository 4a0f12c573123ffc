/*
 * Screen offering account activation. onAttach requires the host activity to implement
 * OnBoardingInterface, and onCreateView fills in the texts and sets the host's toolbar title. The
 * activate button either hands off to a navigator given through setNavigator or, with none set,
 * logs out and marks activation as pending through a WelcomeActions.
 */
package com.melriro.telematics;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.authentication.LogoutTask;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.authentication.onboarding.WelcomeActions;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.data.AccountHelper;

public class ConversionFromTrialFragment extends BaseFragment {

    public static final String TAG = ConversionFromTrialFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private View contentView;
    OnBoardingInterface onBoardingInterface;
    private WelcomeActions presenter;
    private OnboardingNavigator listener;

    /**
     * Casts the host to AppCompatActivity, so any other host type fails here. The fragment's own
     * toolbar is shown and made the action bar only when the host is not an OnBoardActivity.
     */
    private void setupToolbar(View view) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // when hosted by OnBoardActivity, the toolbar is embedded in OnBoardActivity
        boolean toolbarEmbedded = activity instanceof OnBoardActivity;

        if (!toolbarEmbedded) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(getResources().getString(R.string.sign_up));
            activity.setSupportActionBar(toolbar);
        }
        else
            toolbar.setVisibility(View.GONE);
    }

    /**
     * The navigator is read at click time, so setting it after the view exists still routes the
     * next tap through it.
     */
    public void setNavigator(OnboardingNavigator listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Failing fast here guarantees onBoardingInterface is set for every attached instance.
        if (!(context instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException(
                    "Containing activity must implement OnBoardingInterface");
        }

        onBoardingInterface = (OnBoardingInterface) context;
    }

    @Override
    public View onCreateView(
            final LayoutInflater layoutInflater,
            final ViewGroup container,
            final Bundle instanceState
    ) {
        super.onCreateView(layoutInflater, container, instanceState);

        View root = layoutInflater.inflate(
                R.layout.fragment_conversion_from_trial,
                container,
                false
        );

        TextView trialEndedTv = (TextView) root.findViewById(R.id.trial_ended_tv);
        // The line in trial_ended_tv appears only when AccountHelper reports a linked account.
        trialEndedTv.setVisibility(AccountHelper.isAccountLinked(getContext()) ? View.VISIBLE : View.GONE);

        TextView conversionTitleTv = (TextView) root.findViewById(R.id.conversion_title_tv);

        TextView msgTv = (TextView) root.findViewById(R.id.conversion_msg_tv);

        TextView footerTv = (TextView) root.findViewById(R.id.conversion_footer_tv);
        // The footer string takes the app name as its format argument.
        String footerText = getString(R.string.conversion_footer, getString(R.string.app_name));
        footerTv.setText(footerText);

        if (onBoardingInterface != null) {
            onBoardingInterface.updateToolbar(getString(R.string.sign_up), false);
        }

        // Html.FROM_HTML_MODE_LEGACY needs API 24 (N), so older releases use the one-argument
        // fromHtml. LinkMovementMethod then makes links in the message tappable.
        if (msgTv != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                msgTv.setText(Html.fromHtml(getString(R.string.tutorial_page_4_message_feel_and_buy), Html.FROM_HTML_MODE_LEGACY));
            } else {
                msgTv.setText(Html.fromHtml(getString(R.string.tutorial_page_4_message_feel_and_buy)));
            }
            msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        contentView = root.findViewById(R.id.content);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);

        // A WelcomeFragment is created here only to serve as the WelcomeActions that the click
        // handler calls.
        presenter = new WelcomeFragment();

        Button activateAccountButton = (Button) root.findViewById(R.id.activate_account_btn);
        activateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a navigator, the flow moves on to the account-type step and nothing else on
                // screen changes. Without one, the button is disabled so repeated taps cannot
                // start a second logout, and the content is dimmed with the progress bar shown
                // while LogoutTask runs.
                if (listener != null) {
                    listener.navigate(OnboardingNavigator.ActivationAction.ACCOUNT_TYPE, null);
                }
                else {
                    activateAccountButton.setEnabled(false);
                    contentView.setAlpha(0.4f); // 0 is fully transparent, 1 is opaque
                    progressBar.setVisibility(View.VISIBLE);
                    // The next welcome screen, after the restart, goes straight to activation.
                    new LogoutTask(getContext(), false).execute();
                    presenter.markPendingActivation();
                }
            }
        });

        // Runs on the inflated root, which must contain R.id.toolbar.
        setupToolbar(root);

        return root;
    }

    @Override
    protected String getScreenName() {
        // Fixed screen name returned for this fragment.
        return "TrialToNonTrial";
    }
}
