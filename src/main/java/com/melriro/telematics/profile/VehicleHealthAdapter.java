/*
 * Shows a vehicle's trouble-code list in a RecyclerView, one row per TroubleCodeRow, with each
 * row's view type choosing the layout. Type 1 is a header with the engine-light status and a link
 * to the service-center finder, type 2 a footer, 99 an unsupported-VIN message, and anything else
 * a trouble-code card. Callers fill the public rows list through the append, prepend, replace and
 * single-row methods before the list is shown. Tapping a card opens the code-details screen with
 * that row's code data and the vehicle, and TroubleCodeRow can be written to and read back from a
 * Parcel.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.repairpal.FindServiceCenterActivity;
import com.melriro.telematics.repairpal.RepairPalCodeDetailsActivity;
import com.melriro.telematics.repairpal.RepairPalTroubleCodeData;

import java.util.ArrayList;

/**
 * RecyclerView adapter for a vehicle's health trouble codes.
 */
public class VehicleHealthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used both to start the service-center and code-details activities and to create analytics
     * trackers.
     */
    private Context context;
    private Automobiles.Vehicle vehicle;
    /**
     * Null until one of the row methods is called; getItemCount treats null as zero rows.
     */
    public ArrayList<TroubleCodeRow> rows;

    public VehicleHealthAdapter(Context context, Automobiles.Vehicle vehicle) {
        this.context = context;
        this.vehicle = vehicle;
        // Records one vehicle-health view event each time an adapter is constructed.
        AnalyticsFactory.create(context).trackVehicleHealthViewed();
    }

    /**
     * Create new views (invoked by the layout manager)
     */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout manager passes the value from getItemViewType; any type other than 1, 2 or
        // 99, including -1, inflates the card layout.
        if (viewType == 1) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.vehicle_health_header, parent, false);

            return new VehicleHealthViewHolder(row, 1);
        } else if (viewType == 2) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.vehicle_health_footer, parent, false);
            return new VehicleHealthViewHolder(footer, 2);
        } else if (viewType == 99) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.vehicle_health_unsupported_vin, parent, false);
            return new VehicleHealthViewHolder(footer, 99);
        } else {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.vehicle_health_card, parent, false);
            return new VehicleHealthViewHolder(row);
        }
    }

    /**
     * None of the row methods notifies the RecyclerView, so the caller must call one of the notify
     * methods after changing rows.
     */
    public void appendRow(TroubleCodeRow row) {
        if (rows == null)
            rows = new ArrayList<>();
        rows.add(row);
    }

    public void prependRow(TroubleCodeRow row) {
        if (rows == null)
            rows = new ArrayList<>();
        rows.add(0, row);
    }

    /**
     * Replaces all rows except the first one with the given rows.
     */
    public void replaceRows(ArrayList<TroubleCodeRow> newTroubleCodes) {
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            // Removes from the end down to index 1, so no element shifts during removal and index
            // 0 is kept; rows [H, A, B] replaced with [C] become [H, C].
            for (int i = rows.size() - 1; i > 0; i--) {
                rows.remove(i);
            }
        }
        // When rows was null, the result holds only the new rows with nothing kept in front; a
        // null argument makes addAll throw NullPointerException.
        rows.addAll(newTroubleCodes);
    }

    public void setSingleRow(TroubleCodeRow row) {
        // Builds a new list rather than clearing the old one, so the earlier list object is left
        // unchanged.
        rows = new ArrayList<>();
        rows.add(row);
    }

    /**
     * Return the size of your data set (invoked by the layout manager)
     */

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null row is reported as type -1, which selects the card layout.
        return rows != null && rows.get(position) != null ? rows.get(position).getViewType() : -1;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VehicleHealthViewHolder vehicleHealthViewHolder = (VehicleHealthViewHolder) holder;

        TroubleCodeRow troubleCodeRow = rows.get(position);
        // Binding switches on the row's own type; a footer row of type 2 gets nothing bound.
        int viewType = troubleCodeRow.getViewType();
        if (viewType == 1) {
            // The header row shows its code field as the engine-light status text.
            vehicleHealthViewHolder.engineLightStatus.setText(troubleCodeRow.getCode());

            vehicleHealthViewHolder.itemView.findViewById(ViewIds.find_service_location_section).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, FindServiceCenterActivity.class);
                    i.putExtra(FindServiceCenterActivity.EXTRA_VEHICLE, (Parcelable) vehicle);
                    context.startActivity(i);
                }
            });

            // A list of at most two rows is treated as having no codes, for example header plus
            // footer; a third row hides the message.
            if (rows.size() <= 2) {
                vehicleHealthViewHolder.setNoCodesVisible(true);
            } else vehicleHealthViewHolder.setNoCodesVisible(false);
        } else if (viewType == -1) {
            vehicleHealthViewHolder.troubleCode.setText(troubleCodeRow.getTitle());
            vehicleHealthViewHolder.codeDetails.setText(troubleCodeRow.getDetails());
            // Runs on every bind, so a card scrolled away and back is tracked again.
            AnalyticsFactory.create(context).trackTroubleCodeShown(troubleCodeRow.getTitle());
            vehicleHealthViewHolder.setUrgentTagVisible(troubleCodeRow.isUrgent());
            vehicleHealthViewHolder.itemView.findViewById(ViewIds.vehicle_health_card).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so a click
                    // after rows move opens the row now shown; NO_POSITION means the holder is no
                    // longer attached to an item, and the click is ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    AnalyticsFactory.create(context).trackTroubleCodeOpened();
                    Intent i = new Intent(context, RepairPalCodeDetailsActivity.class);
                    i.putExtra(RepairPalCodeDetailsActivity.EXTRA_TROUBLE_CODE_DATA, rows.get(adapterPosition).data);
                    i.putExtra(RepairPalCodeDetailsActivity.EXTRA_VEHICLE, (Parcelable) vehicle);
                    context.startActivity(i);
                }
            });
        } else if (viewType == 99) {

            TextView unsupportedVinTextView = ((TextView) vehicleHealthViewHolder.itemView.findViewById(ViewIds.vehicle_health_unsupported_vin));
            // The unsupported-VIN text comes from message, which only the message constructor
            // sets.
            unsupportedVinTextView.setText(troubleCodeRow.message);
        }


    }

    public class VehicleHealthViewHolder extends RecyclerView.ViewHolder {
        private TextView engineLightStatus;
        private TextView troubleCode;
        private TextView codeDetails;
        private View noReportedCodes;
        private TextView urgentTag;


        public VehicleHealthViewHolder(View v) {
            this(v, -1);
        }

        public void setUrgentTagVisible(boolean urgent) {
            if (urgent) urgentTag.setVisibility(View.VISIBLE);
            else
                urgentTag.setVisibility(View.INVISIBLE);
        }

        public void setNoCodesVisible(boolean visibility) {
            // Only a header holder has this view; other holders leave it null and the call does
            // nothing.
            if (noReportedCodes != null)
                if (visibility) noReportedCodes.setVisibility(View.VISIBLE);
                else noReportedCodes.setVisibility(View.GONE);
        }

        /**
         * Only types 1 and -1 look up child views here; footer and unsupported-VIN holders keep
         * every field null, and the unsupported-VIN text view is found at bind time instead.
         */
        public VehicleHealthViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                engineLightStatus = (TextView) itemView.findViewById(ViewIds.engine_light_status);
                noReportedCodes = itemView.findViewById(ViewIds.no_reported_codes);

            } else if (viewType == -1) {
                troubleCode = (TextView) itemView.findViewById(ViewIds.trouble_code);
                codeDetails = (TextView) itemView.findViewById(ViewIds.code_details);
                urgentTag = (TextView) itemView.findViewById(ViewIds.urgent_tag);
                if (urgentTag != null) {
                    ((GradientDrawable) urgentTag.getBackground()).setColor(itemView.getResources().getColor(ColorRes.urgent_tag_color));
                }
            }
        }

    }

    public static class TroubleCodeRow implements Parcelable {
        private String code;
        public String title;
        public String details;
        public boolean urgent;
        public String tagline;
        public String summaryText;
        public String helpText;
        /**
         * -1 selects the trouble-code card in both onCreateViewHolder and onBindViewHolder.
         */
        private int viewType = -1;
        public String message;
        private RepairPalTroubleCodeData data;

        public TroubleCodeRow() {
            this(-1);
        }

        /**
         * Used for header-style rows; for example type 1 with a status string, which the header
         * shows as the engine-light status.
         */
        public TroubleCodeRow(int headerType, String code) {
            this(headerType);
            this.code = code;
        }

        public String getDetails() {
            return details;
        }

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public int getViewType() {
            return viewType;
        }

        public boolean isUrgent() {
            return urgent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor's read order; message and data are not
            // written, so a row recreated from a Parcel has both null.
            dest.writeInt(this.viewType);
            dest.writeString(this.code);
            dest.writeString(this.title);
            dest.writeString(this.details);
            dest.writeByte((byte) (this.urgent ? 1 : 0));
            dest.writeString(this.tagline);
            dest.writeString(this.summaryText);
            dest.writeString(this.helpText);
        }

        /**
         * viewType keeps its initializer -1, so these rows show as cards; code is left null here
         * rather than "".
         */
        public TroubleCodeRow(RepairPalTroubleCodeData troubleCode) {
            this.title = troubleCode.getTitle();
            this.details = troubleCode.getDetails();
            this.urgent = troubleCode.isUrgent();
            this.tagline = troubleCode.getTagline();
            this.summaryText = troubleCode.getSummaryText();
            this.helpText = troubleCode.getHelpText();
            this.data = troubleCode;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side alone
         * misaligns every later field.
         */
        protected TroubleCodeRow(Parcel in) {
            this.viewType = in.readInt();
            this.code = in.readString();
            this.title = in.readString();
            this.details = in.readString();
            this.urgent = in.readByte() != 0;
            this.tagline = in.readString();
            this.summaryText = in.readString();
            this.helpText = in.readString();
        }

        public static final Creator<TroubleCodeRow> CREATOR = new Creator<TroubleCodeRow>() {
            @Override
            public TroubleCodeRow createFromParcel(Parcel source) {
                return new TroubleCodeRow(source);
            }

            @Override
            public TroubleCodeRow[] newArray(int size) {
                return new TroubleCodeRow[size];
            }
        };

        /**
         * Every text field starts as "", so binding a row built this way shows empty text instead
         * of null.
         */
        public TroubleCodeRow(int viewType) {
            this.viewType = viewType;
            this.code = "";
            this.title = "";
            this.details = "";
            urgent = false;
            this.tagline = "";
            this.summaryText = "";
            this.helpText = "";
        }

        /**
         * Sets only message and the view type, such as 99 for the unsupported-VIN row; the other
         * text fields stay null.
         */
        public TroubleCodeRow(String message, int OBDNoModuleFound) {
            this.message = message;
            viewType = OBDNoModuleFound;
        }
    }
}
