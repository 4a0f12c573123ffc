/*
 * Shows one repair estimate: its name and summary, best practices rendered from HTML, labor, parts
 * and total price ranges, and a bullet list of parts. start packs the estimate into the intent,
 * and onCreate reads it back and fills the views. It shows an error panel instead when the extra
 * is missing.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;

/**
 * An activity that displays the details of a repairpal estimate, passed into the intent under
 * ESTIMATE_KEY.
 */
public class SolutionDetailsActivity extends ImsFragmentActivity {
	/**
	 * Shared by start and onCreate, so the key used to write the extra matches the one used to
	 * read it.
	 */
	public static String ESTIMATE_KEY = "ESTIMATE_EXTRA";

	public static void start(Context context, RepairPalEstimate estimate) {
		Intent detailsIntent = new Intent(context, SolutionDetailsActivity.class);
		detailsIntent.putExtra(ESTIMATE_KEY, estimate);

		context.startActivity(detailsIntent);
	}

	private RepairPalEstimate estimate;

	private String buildBulletList(String[] htmlStringList) {
		StringBuilder bulletListBuilder = new StringBuilder();
		if (htmlStringList != null) {
			for (String listItem : htmlStringList) {
				// Each item becomes one line of plain text made of the bullet string, a space and
				// the item. The digits in %1s and %2s are minimum widths, not argument positions,
				// so only an empty item gets padding. A null array yields an empty string.
				bulletListBuilder.append(String.format("%1s %2s\n", getString(StringResourceIds.bullet), listItem));
			}
		}
		return bulletListBuilder.toString();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_solution_details);
		estimate = getIntent().getParcelableExtra(ESTIMATE_KEY);
		
		// With no estimate, the details are hidden, the error panel is shown, and the method
		// returns before any field of estimate is read.
		if (estimate == null) {
			View detailsContainer = findViewById(ViewIds.solution_details_container);
			View errorContainer = findViewById(ViewIds.error_container);
			TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
			detailsContainer.setVisibility(View.GONE);
			errorMessage.setText(getString(StringResourceIds.vh_error));
			errorContainer.setVisibility(View.VISIBLE);
			return;
		}
		
		TextView descriptionHeader = (TextView) findViewById(ViewIds.solution_description_header);
		TextView descriptionDetails = (TextView) findViewById(ViewIds.solution_description_details);
		descriptionHeader.setText(estimate.name);
		descriptionDetails.setText(estimate.summary);


        // The best-practice strings are joined with no separator and rendered as one HTML block.
        // Its container is made visible only when at least one entry exists.
        if (estimate.bestPractices != null && estimate.bestPractices.length > 0) {
            StringBuilder bestPracticesTextBuilder = new StringBuilder();
            for (String s : estimate.bestPractices)
                bestPracticesTextBuilder.append(s);
            TextView bestPracticesDetails = (TextView) findViewById(ViewIds.best_practices_details);
            bestPracticesDetails.setText(Html.fromHtml(bestPracticesTextBuilder.toString()));
            findViewById(ViewIds.best_practices_container).setVisibility(View.VISIBLE);
        }

		TextView laborPriceView = (TextView) findViewById(ViewIds.labor_price_range);
		TextView partsPriceView = (TextView) findViewById(ViewIds.parts_price_range);
		TextView totalPriceView = (TextView) findViewById(ViewIds.total_price_range);
		// The three ranges come from separate min/max pairs; the total is not computed here from
		// labor and parts.
		laborPriceView.setText(RepairPalEstimate.formatPriceRange(estimate.laborMinPrice, estimate.laborMaxPrice));
		partsPriceView.setText(RepairPalEstimate.formatPriceRange(estimate.partsMinPrice, estimate.partsMaxPrice));
		totalPriceView.setText(RepairPalEstimate.formatPriceRange(estimate.minPrice, estimate.maxPrice));

		// The parts container is made visible only for a non-empty parts array, and the list is
		// plain text rather than HTML.
		if (estimate.parts != null && estimate.parts.length > 0) {
			TextView partsBulletList = (TextView) findViewById(ViewIds.parts_details);
			partsBulletList.setText( buildBulletList( estimate.parts) );
			findViewById(ViewIds.parts_container).setVisibility(View.VISIBLE);
		}
		
		// The footer is colored from the app palette, and the title is set after the content has
		// been filled in.
		findViewById(ViewIds.repairpal_footer).setBackgroundColor(getResources().getColor(ColorRes.primary_background));
		setTitle(getString(StringResourceIds.vh_solution_details));
	}
	
	@Override
	protected String getScreenName() {
        return "RepairPalSolutionDetails";
    }
}
