/*
 * Shows the incident report as a list with a header row, one row per section of an
 * IncidentDetails, and a submit row at the end. Tapping a section row opens that section's own
 * fragment in the shared fragment container and adds it to the back stack. The options menu offers
 * a clear action only when one of the first five sections has data. Clearing resets each section
 * that has data and swaps in a fresh instance of this fragment. The submit row collects text and
 * photo Uris from the sections in list order and opens a PreviewIncidentReportFragment with them.
 */
package com.melriro.telematics.incident;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.utils.ListDividerDecoration;
import com.melriro.telematics.view.utilities.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class IncidentReportFragment extends BaseFragment {

    /**
     * The report's sections; created on the first onCreateView and kept for later views of this
     * instance, so section data survives opening a section and coming back.
     */
    private IncidentDetails sections;

    /**
     * Expects at least five sections, since it reads indices 0 to 4; the menu is turned on at the
     * first one with data and stays off otherwise.
     */
    private void updateOptionsMenu() {
        setHasOptionsMenu(false);
        for(int i = 0; i < 5; i++) {
            if(sections.getSections().get(i).hasData()) {
                setHasOptionsMenu(true);
                break;
            }
        }
    }

    /**
     * Sets up the content for the toolbar (title and support action bar).
     *
     * @param v the base view, used to find views within it
     */
    private void setupToolbar(View v) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = v.findViewById(ViewIds.toolbar);
        toolbar.setTitle(this.getResources().getString(StringResourceIds.report_incident));
        activity.setSupportActionBar(toolbar);
    }

    /**
     * pos is a section index, already shifted by one from the adapter position to skip the header
     * row.
     */
    protected void showSection(int pos) {
        List<IncidentDetails.Section> sectionList = sections.getSections();
        Fragment f = sectionList.get(pos).getDetails();
        int numVehicles;

        // Whichever section is opened, its fragment gets the vehicle count of a CollisionSection
        // in the list as numVehicles; with several such sections, the last one's count is the one
        // kept.
        for(IncidentDetails.Section s : sectionList) {
            if(s instanceof IncidentDetails.CollisionSection) {
                Bundle args = new Bundle();
                numVehicles = ((IncidentDetails.CollisionSection) s).getVehicleCount();
                args.putInt("numVehicles", numVehicles);
                f.setArguments(args);
            }
        }

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.replace(ViewIds.fragment_container, f);
        // Added to the back stack, so Back returns to this list, which then rebuilds its view with
        // current completion icons.
        fm.addToBackStack(IncidentReportFragment.class.getName());
        fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        commitTransaction(fm);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard when this list comes up.
        UiUtils.hideKeyboard(getActivity());
    }

    /**
     * Creates the option menu items from the corresponding XML file.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu holds the clear item handled in onOptionsItemSelected; it appears only
        // when updateOptionsMenu has enabled the options menu.
        inflater.inflate(MenuResources.incidentreport_clear, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(sections == null) sections = new IncidentDetails();

        final View layout = inflater.inflate(LayoutRes.incident_report, container, false);

        Button emergencyCallButton = null;
        // The call button is shown and wired up only when its view in the layout is enabled;
        // otherwise it keeps the layout's own visibility.
        if(layout.findViewById(ViewIds.call_njm_incident_assistance).isEnabled()) {
            emergencyCallButton = (Button) layout.findViewById(ViewIds.call_njm_incident_assistance);
        }
        if(emergencyCallButton != null) {
            emergencyCallButton.setVisibility(View.VISIBLE);
            emergencyCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Places a call to the number held in the string resource.
                    IntentHelper.callResource(view.getContext(), StringResourceIds.njm_incident_phone_number);
                }
            });
        }

        RecyclerView recyclerView = layout.findViewById(ViewIds.incident_sections);
        recyclerView.setAdapter(new SectionsAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), false));

        // Runs on each view creation, so the clear action appears once any of the first five
        // sections has data.
        updateOptionsMenu();

        setupToolbar(layout);

        return layout;
    }

    /**
     * Asks for confirmation and clears the report when the clear button is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.incidentreport_btn_clear) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(StringResourceIds.clear_report_question));
            alertDialogBuilder.setMessage(getString(StringResourceIds.clear_report_message));
            alertDialogBuilder.setNegativeButton(getString(StringResourceIds.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing - dismiss dialog
                        }
                    });
            alertDialogBuilder.setPositiveButton(getString(StringResourceIds.clear_report),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only sections that have data are reset.
                            int size = sections.getSections().size();
                            for (int i=0; i < size; i++) {
                                IncidentDetails.Section section = sections.getSections().get(i);
                                if (section.hasData()) {
                                    section.reset();
                                }
                            }
                            // A fresh instance replaces this one without adding a back-stack
                            // entry; it builds its own list and menu in its onCreateView.
                            IncidentReportFragment detailFragment = new IncidentReportFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(ViewIds.fragment_container, detailFragment);
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            commitTransaction(transaction);
                        }
                    });
            alertDialogBuilder.show();
        }
        // Returns false in every case, including after the clear dialog is shown.
        return false;
    }

    @Override
    protected String getScreenName() {
        return "IncidentReport";
    }

    /**
     * Header row at adapter position 0; its text is filled in onBindViewHolder.
     */
    protected class TopViewHolder extends RecyclerView.ViewHolder {
        TextView topText;

        public TopViewHolder(View itemView) {
            super(itemView);

            topText = itemView.findViewById(ViewIds.incident_report_top_text);
        }
    }

    protected class IncidentSectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView completeIcon;

        public IncidentSectionViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts one for the header row, so adapter position 1 opens section 0.
                    showSection(getAdapterPosition() - 1);
                }
            });

            titleView = itemView.findViewById(ViewIds.incident_section_title);
            completeIcon = itemView.findViewById(ViewIds.incident_report_section_complete);
        }
    }

    protected class SubmitViewHolder extends RecyclerView.ViewHolder {
        public SubmitViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(ViewIds.incident_report_submit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewIncidentReportFragment detailFragment = new PreviewIncidentReportFragment();
                    ArrayList<Uri> photoUris = new ArrayList<Uri>();
                    // Each section appends its text to one shared builder and may add photo Uris;
                    // the order follows the section list.
                    StringBuilder content = new StringBuilder();
                    for(IncidentDetails.Section section : sections.getSections()) {
                        section.appendContent(getResources(), content, photoUris);
                        // Every section is handed to the preview fragment in turn.
                        detailFragment.setSection(section);
                    }

                    detailFragment.setReportData(content.toString(), photoUris);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(ViewIds.fragment_container, detailFragment);
                    transaction.addToBackStack(null);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    commitTransaction(transaction);
                }
            });

            // The enabled state is taken from sections.hasDetails() when the holder is created,
            // not on each bind.
            itemView.findViewById(ViewIds.incident_report_submit_button).setEnabled(sections.hasDetails());
        }
    }

    /**
     * Position 0 is the header, the last position is submit, and every position in between is the
     * section at index position - 1. With five sections getItemCount is 7, positions 1 to 5 show
     * sections 0 to 4, and position 6 is submit.
     */
    protected class SectionsAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // Checking position 0 first means a list with no sections still has the header at 0
            // and submit at 1.
            if(position == 0) return 0;
            else if(position >= getItemCount() - 1) return 2;
            else return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch(viewType) {
                case 0:
                    return new TopViewHolder(inflater.inflate(LayoutRes.incident_report_top, parent, false));
                case 1:
                    return new IncidentSectionViewHolder(inflater.inflate(LayoutRes.incident_section, parent, false));
                case 2:
                    return new SubmitViewHolder(inflater.inflate(LayoutRes.incident_report_submit, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof IncidentSectionViewHolder) {
                // Shifted by one for the header row, matching the click handler in
                // IncidentSectionViewHolder.
                IncidentDetails.Section section = sections.getSections().get(position - 1);

                IncidentSectionViewHolder viewHolder = (IncidentSectionViewHolder)holder;
                viewHolder.titleView.setText(viewHolder.titleView.getContext().getResources().getString(section.getTitleRes()));

                // A filled check icon marks a section with data, an empty one a section without.
                viewHolder.completeIcon.setImageResource(section.hasData()
                        ? DrawableResources.icon_checkcircle_filled
                        : DrawableResources.icon_checkcircle_empty);
            } else if(holder instanceof TopViewHolder) {
                TopViewHolder viewHolder = (TopViewHolder)holder;
                Resources res = viewHolder.topText.getContext().getResources();
                String template = res.getString(StringResourceIds.incident_reporting_complete_sections);

                // The template's placeholder receives the app name.
                viewHolder.topText.setText(String.format(template,
                        res.getString(StringResourceIds.app_name)));
            }
        }

        @Override
        public int getItemCount() {
            return sections.getSections().size() + 2;
        }
    }
}
