/*
 * Hosts TutorialFragment in the generic layout and ties the activity's life to the fragment back
 * stack. When the stack empties, the activity finishes.
 */
package com.melriro.telematics.setup;

import android.os.Bundle;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.TutorialFragment;
import com.melriro.telematics.drawable.ViewIds;

/**
 * The quick start guide opened from the side menu (screen_tutorial). Done pops the guide, which
 * closes this screen.
 */
public class TutorialActivity extends ImsFragmentActivity implements OnBoardingInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_generic);
        // The guide is the only back stack entry, so popping it brings the count to 0 and closes
        // the activity instead of leaving an empty container.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        });
        // Only on first creation: after recreation the fragment manager restores the fragment and
        // its back stack entry, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            TutorialFragment fragment = new TutorialFragment();
            Bundle args = new Bundle();
            args.putBoolean("from_nav_menu", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.generic_content, fragment, TutorialFragment.TAG)
                    .addToBackStack(TutorialFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void updateToolbar(String title, Boolean isTutorial) {
        // Only the title is applied to this activity.
        setTitle(title);
    }

    @Override
    protected String getScreenName() {
        return "Tutorial";
    }
}
