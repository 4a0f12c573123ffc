/*
 * Shows one incident report section under a toolbar whose title comes from the section's title
 * string resource. onSaveInstanceState writes that title resource to the bundle. When the fragment
 * is re-created without a section, onCreate reads it back, so setupToolbar, called from
 * onCreateView, can still set a title.
 */
package com.melriro.telematics.incident;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;

public class IncidentReportSectionFragment extends BaseFragment {

    /**
     * Set only through the one-argument constructor. When it is null, the toolbar title comes from
     * titleRes instead.
     */
    protected IncidentDetails.Section section;

    private static final String KEY_TITLE_RES = "incident_section_title_res";

    /**
     * Title string resource restored from saved state. It stays 0 unless onCreate received a
     * bundle while section was null.
     */
    private int titleRes;

    public IncidentReportSectionFragment() {
    }

    /**
     * Gives the section directly. The no-argument constructor leaves section null and depends on
     * the saved bundle for the title.
     */
    public IncidentReportSectionFragment(IncidentDetails.Section section) {
        this.section = section;
    }

    /**
     * Subclasses may override this. section, or the title restored from saved state, must be
     * available when the view is created, because it supplies the toolbar title.
     */
    protected void setupToolbar(View rootView) {
        AppCompatActivity baseActivity = (AppCompatActivity) getHostActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(section != null ? section.getTitleRes() : titleRes));
        baseActivity.setSupportActionBar(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity's theme is set before super.onCreate, so views inflated afterwards use
        // the light theme.
        getHostActivity().setTheme(StyleResources.AppTheme_Light);
        super.onCreate(savedInstanceState);
        // The title is read back only when no section was supplied. If the key is absent, getInt
        // returns 0.
        if (savedInstanceState != null && section == null) {
            titleRes = savedInstanceState.getInt(KEY_TITLE_RES);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever title is in use, so a later re-creation keeps the same title even though
        // section itself is not stored.
        outState.putInt(KEY_TITLE_RES, section != null ? section.getTitleRes() : titleRes);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = layoutInflater.inflate(LayoutRes.incident_report_section, viewGroup, false);

        setupToolbar(rootView);


        return rootView;
    }
}
