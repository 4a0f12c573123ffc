/*
 * Backs the injuries section of an incident report with a yes/no radio pair and a free-text
 * description that can be edited only while yes is selected. Answers stay in the views and are
 * read back through the getters. Before onCreateView has inflated the layout, the getters return
 * empty or null results.
 */
package com.melriro.telematics.incident;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;

/**
 * Incident report section for injuries.
 */

public class InjuriesFragment extends IncidentReportSectionFragment implements CompoundButton.OnCheckedChangeListener {
    private EditText descriptionInput;
    private RadioButton injuriesYes;
    private RadioButton injuriesNo;

    public InjuriesFragment() {
    }

    public InjuriesFragment(IncidentDetails.Section report) {
        super(report);
    }

    /**
     * Must run after onCreateView, since the views are used without null checks. Unchecking fires
     * onCheckedChanged with false, which is ignored, so the description keeps its current enabled
     * state.
     */
    public void clearInputs() {
        descriptionInput.setText("");
        injuriesYes.setChecked(false);
        injuriesNo.setChecked(false);
    }

    public String getDescription() {
        return descriptionInput!=null?descriptionInput.getText().toString():"";
    }

    /**
     * Three-valued: null means neither button is checked, or the views do not exist yet.
     */
    public Boolean getInjuredAnswer() {
        if ((injuriesYes != null) && injuriesYes.isChecked()) {
            return true;
        }
        if ((injuriesNo != null) && injuriesNo.isChecked()) {
            return false;
        }
        return null;
    }

    public boolean hasAnswer() {
        if ((descriptionInput == null) || (injuriesYes == null) || (injuriesNo == null)) return false;
        boolean answerReady = true;
        String descString = descriptionInput.getText().toString();
        // The section counts as answered when either button is checked or the description has
        // text, even if neither button is chosen.
        if ((descString == null || descString.isEmpty()) && !injuriesYes.isChecked()  && !injuriesNo.isChecked()) {
            answerReady = false;
        }
        return answerReady;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is acted on. The uncheck event from the other button is
        // skipped, so each switch is handled once.
        if (isChecked) {
            descriptionInput.setEnabled(buttonView.getId() == ViewIds.incident_injuries_yes);
            if (!descriptionInput.isEnabled()) {
                // No injuries reported, so the description is cleared
                descriptionInput.setText("");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutRes.incident_injuries_report_section, container, false);
        injuriesYes = (RadioButton) view.findViewById(ViewIds.incident_injuries_yes);
        injuriesNo = (RadioButton) view.findViewById(ViewIds.incident_injuries_no);
        descriptionInput = (EditText) view.findViewById(ViewIds.injuries_description_et);
        // Sets the initial state directly, because the listener is attached afterwards and reacts
        // only to later changes.
        descriptionInput.setEnabled(injuriesYes.isChecked());
        injuriesYes.setOnCheckedChangeListener(this);
        injuriesNo.setOnCheckedChangeListener(this);
        setupToolbar(view);
        return view;
    }

}
