package com.melriro.telematics.repairpal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom adapter that collects a series of CodeDetailsItems and displays them
 * in one RecyclerView
 */
public class RepairPalCodeDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//List of items that will be displayed
	List<CodeDetailsItem> items;

    //To be used to launch the SolutionDetailsActivity
    private Context context;

    //Used to flag if there is an error in order to alter the state
    public Boolean hasErrorState = false;

	//Subclass to define what type of view each item is
	public static class CodeDetailsItem {

		//Appropriate view to be implemented depending on type
		private int type;
        /**
         * Set only by the String constructor. It is read only when binding type 6.
         */
        public String text;
        private RepairPalTroubleCodeData troubleCode;
		private RepairPalEstimate estimate;
		
		/**
		 * Creates an item holding an estimate with the given type
		 */
		public CodeDetailsItem(RepairPalEstimate estimate, int type) {
			super();
			this.estimate = estimate;
			this.type = type;
		}
		
		/**
		 * Returns the view type of this item
		 */
		public int getType() { return this.type; }
		
		/**
		 * When RepairPalTroubleCodeData is passed in, type is 1
		 */
		public CodeDetailsItem(RepairPalTroubleCodeData troubleCodeData) {
			super();
			this.troubleCode = troubleCodeData;
			// Type 1 binding reads troubleCode, so this constructor is the only one that supplies
			// data for that type.
			this.type = 1;
		}

        /**
         * When only a String text field is passed in (used for errors)
		 */
		public CodeDetailsItem(String text, int type) {
			super();
            this.text = text;
            this.type = type;
		}

		/**
		 * Creates an item of the given type with no data
		 */
		public CodeDetailsItem(int type) {
			super();
			this.type = type;
		}
	}
	
	/**
	 * General RecyclerView viewholder for CodeDetailsActivity
	 */
	public class CodeDetailsViewHolder extends RecyclerView.ViewHolder {
		public CodeDetailsViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Adds input CodeDetailsItem to the end of the current list of CodeDetailsItems
	 */
	public void addItem( CodeDetailsItem item ) {
		// The list is created on first add; getItemCount reports 0 until then. Adding does not
		// notify the RecyclerView, so callers must do that themselves.
		if ( this.items == null ) {
			items = new ArrayList<CodeDetailsItem>();
		}
		
		items.add( item );
	}

    /**
     * Creates a new RepairPalCodeDetailsAdapter that can launch a SolutionDetailsActivity
     */
    public RepairPalCodeDetailsAdapter(Context context) {
        this.context = context;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View itemView;
		
		// Type codes: 1 trouble code header, 2 loading footer, 3 solution card, 4 estimate header,
		// 5 no solutions, 6 error, 7 location off. Any other value, including -1 from
		// getItemViewType, falls back to the solution card layout.
		switch(viewType) {
			case 1: // Trouble code mapping
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_code_details_header,parent, false);
				break;
			case 2: // Loading Footer
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.vehicle_health_footer,parent, false);
				break;
			case 3: // Solution card
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_code_details_solution_card,parent, false);
				break;
			case 4: // Estimate header
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_code_details_diagnosis,parent, false);
				break;
            case 5: //No solutions to be shown card
                itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_code_details_no_solutions,parent, false);
                break;
			case 6:
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_code_details_error,parent, false);
				break;
			case 7:
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_location_off,parent, false);
				break;
			default:
				itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.repairpal_code_details_solution_card, parent, false); //Default type
		}
		return new CodeDetailsViewHolder(itemView);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		CodeDetailsViewHolder h = (CodeDetailsViewHolder) holder;
		//Create attributes for each type
		TextView typeTitle, description, problems, symptoms, estName, estPrice;
		// Binding trusts the item's type. Types 3 and 4 need a non-null estimate, and type 1 needs
		// troubleCode. Types 2 and 5 have nothing to bind.
		final CodeDetailsItem item = items.get(position);
		int type = item.getType();
		switch(type) {
			case 1: //Trouble code mapping
				typeTitle = (TextView) h.itemView.findViewById(ViewIds.code_description_details_section);
				description = (TextView) h.itemView.findViewById(ViewIds.code_description_details);
				symptoms = (TextView) h.itemView.findViewById(ViewIds.common_symptoms_details);
				problems = (TextView) h.itemView.findViewById(ViewIds.common_problems_details);
				typeTitle.setText(item.troubleCode.getSection());
				description.setText(item.troubleCode.getDescription());
				problems.setText(item.troubleCode.getProblems());
				symptoms.setText(item.troubleCode.getSymptoms());

				// An empty section hides both its title and its text. The divider is hidden only
				// when both sections are empty.
				if(symptoms.getText().length() == 0){
					h.itemView.findViewById(ViewIds.common_symptoms_title).setVisibility(View.GONE);
					symptoms.setVisibility(View.GONE);
				}
				if(problems.getText().length() == 0){
					h.itemView.findViewById(ViewIds.common_problems_title).setVisibility(View.GONE);
					problems.setVisibility(View.GONE);
				}
				if(problems.getText().length() == 0 && symptoms.getText().length() == 0){
					h.itemView.findViewById(ViewIds.line_to_hide).setVisibility(View.GONE);
				}
				break;
			case 3: // Estimates
				estName = (TextView) h.itemView.findViewById(ViewIds.solution_name);
				estPrice = (TextView) h.itemView.findViewById(ViewIds.estimate_cost);
				estName.setText(item.estimate.name);
				estPrice.setText(RepairPalEstimate.formatPriceRange(item.estimate.minPrice, item.estimate.maxPrice));
				// item is final and captured here, so each card opens its own estimate.
				h.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        SolutionDetailsActivity.start(context, item.estimate);
					}
				});
				break;
            case 4: //Default estimate header
				TextView labor = (TextView) h.itemView.findViewById(ViewIds.diagnosis_estimate_cost);
                labor.setText(RepairPalEstimate.formatPriceRange(item.estimate.minPrice, item.estimate.maxPrice));
                break;
			case 6: //Error message
				TextView error = (TextView) h.itemView.findViewById(ViewIds.repairpal_code_details_error);
                error.setText(item.text);
                // Set during binding, so it becomes true only once an error or location-off row
                // has been bound. Nothing in this class sets it back to false.
                hasErrorState = true;
                break;
			case 7:
				View view = h.itemView.findViewById(ViewIds.repairpal_location_off_layout);
				view.setVisibility(View.VISIBLE);
				hasErrorState = true;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RepairPalCodeDetailsActivity.openLocationSettings(context);
					}
				});

		}
	}

	@Override
	public int getItemViewType(int position) {
		// A null list or a null item gives -1, which onCreateViewHolder treats as the default
		// layout.
		if (items != null && items.get(position) != null) {
			return items.get(position).getType();
		}
		return -1;
	}
	
	@Override
	public int getItemCount() {
		if ( items!=null ) {
			return items.size();
		} else {
			return 0;
		}
		
	}
}
