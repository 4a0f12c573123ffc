/*
 * Hosts PeerComparisonFragment in its container, building it from the launching intent's extras.
 * Each onCreate removes any fragment already under the same tag, so a recreated activity gets a
 * new fragment instead of the restored one. With no extras, the transaction only does that
 * removal.
 */
package com.melriro.telematics;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class PeerComparisonActivity extends ImsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peer_comparison);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("PeerComparisonFragment");
        if (prev != null) {
            transaction.remove(prev);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Create fragment & pass arguments
            PeerComparisonFragment fragment = PeerComparisonFragment.newInstance(bundle);
            transaction.replace(R.id.peer_comparison_container, fragment, "PeerComparisonFragment");
        }

        commitTransaction(transaction);
    }

    @Override
    protected String getScreenName() {
        return "PeerComparison";
    }
}
