/*
 * Hosts the EULA screen and reports the outcome through its activity result. launchEula packs the
 * flags into the intent. onCreate reads them and either puts a single EulaAcceptFragment on the
 * back stack or lets OnboardingRouter show the activation steps. As the fragments' Callback,
 * onResult brings the progress bar to the front and onError hides it.
 */
package com.melriro.telematics.eula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.OnboardingRouter;
import com.melriro.telematics.Callback;
import com.melriro.telematics.OnBoardingInterface;

public class EulaActivity extends ImsFragmentActivity implements Callback, OnBoardingInterface {
    public static void launchEula(Context context, boolean z, boolean z2) {
        Intent intent = new Intent(context, EulaActivity.class);
        // The text-only flag is always set to true, and this activity does not read it.
        intent.putExtra("extra:c.i.t.show_text_only", true);
        // z is carried as the EULA flag that onCreate reads into isEula, and z2 as the barebone
        // flag that selects EulaAcceptFragment.
        intent.putExtra("param is eula 2", z);
        intent.putExtra("barebone", z2);
        context.startActivity(intent);
    }

    public static void launchEulaSimple(Context context, boolean z) {
        launchEula(context, z, false);
    }

    private View progressBar;

    private boolean isEula;

    @Override
    public void updateToolbar(String str, Boolean bool) {
        // Both arguments are ignored, and the title is always a single space.
        setToolbarTitle(" ", true);
    }

    @Override
    public void onResult(Object obj) {
        View view = progressBar;
        if (view != null) {
            // Brought to the front so it draws over the fragment content.
            view.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Popping with one entry or none left would leave an empty container, so back ends the
        // activity as cancelled instead. The barebone path adds exactly one entry.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // terminate the activity
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_login);
        progressBar = findViewById(ViewIds.logon_frame_pb);
        boolean shouldShowBarebone = false;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Missing extras leave both flags false, which takes the onboarding path.
            shouldShowBarebone = extras.getBoolean("barebone", false);
            isEula = extras.getBoolean("param is eula 2", false);
        }
        if(shouldShowBarebone){
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            EulaAcceptFragment fragment = new EulaAcceptFragment();
            beginTransaction.replace(ViewIds.content, fragment, "eula");
            // The back stack count becomes 1, which onBackPressed treats as the last screen.
            beginTransaction.addToBackStack("eula");
            // Lets the commit go through even if the activity state has already been saved.
            beginTransaction.commitAllowingStateLoss();
        } else{
            final FragmentManager fragmentManager = getSupportFragmentManager();
            OnboardingRouter router = new OnboardingRouter(fragmentManager, this);
            router.showActivationSteps(fragmentManager, isEula);
        }
    }

    @Override
    public void onError(Object obj) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "EULA";
    }
}
