/*
 * Turns the repair service's answer about one trouble code into eleven text and flag fields and
 * carries them between screens as a Parcelable. The JSON constructor reads only the first element
 * of the answer array. It joins the problem and symptom lists into single texts, so the Parcel
 * constructor and writeToParcel move only strings and one byte for the urgent flag. Both must keep
 * the same field order. The getters hand the fields back unchanged.
 */
package com.melriro.telematics.repairpal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the repair service says about one trouble code: its title and short details for the code
 * card, whether it is urgent, and the longer description, common problems and symptoms for the
 * details screen. Read from the first entry of the service's answer; missing texts are empty.
 */
public class RepairPalTroubleCodeData implements Parcelable {
    private final String code;
    private final String title;
    private final String details;
    private final boolean urgent;
    private final String tagline;
    private final String summaryText;
    private final String helpText;
    private final String section;
    private final String description;
    private final String problems;
    private final String symptoms;

    public RepairPalTroubleCodeData(JSONArray answer) {
        // A null answer, an empty array or a first element that is not an object all fall back to
        // an empty object. Every field then takes its default: empty texts, urgent false, and a
        // title equal to the empty code.
        JSONObject entry = answer != null ? answer.optJSONObject(0) : null;
        if (entry == null) {
            entry = new JSONObject();
        }
        // The code is read before the title because it is the title's fallback; for example an
        // entry of {"code":"P0420"} with no "title" gives the title "P0420".
        code = entry.optString("code");
        // An unknown code still gets a card, titled with the code itself.
        title = entry.optString("title", code);
        details = entry.optString("details");
        urgent = entry.optBoolean("urgent", false);
        tagline = entry.optString("tagline");
        summaryText = entry.optString("summaryText");
        helpText = entry.optString("helpText");
        section = entry.optString("section");
        description = entry.optString("description");
        problems = lines(entry.optJSONArray("problems"));
        symptoms = lines(entry.optJSONArray("symptoms"));
    }

    /**
     * One line per entry; "" for none.
     */
    private static String lines(JSONArray array) {
        // A newline goes in only between entries, so the text has no trailing newline; for example
        // ["Worn sensor", "Exhaust leak"] gives "Worn sensor\nExhaust leak". Entries that are not
        // strings are turned into text by optString.
        StringBuilder text = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(array.optString(i));
            }
        }
        return text.toString();
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a change to one must be made in the
     * other.
     */
    protected RepairPalTroubleCodeData(Parcel in) {
        code = in.readString();
        title = in.readString();
        details = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes for
        // the flag.
        urgent = in.readByte() != 0;
        tagline = in.readString();
        summaryText = in.readString();
        helpText = in.readString();
        section = in.readString();
        description = in.readString();
        problems = in.readString();
        symptoms = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the data, and arrays of it, from a Parcel.
     */
    public static final Creator<RepairPalTroubleCodeData> CREATOR = new Creator<RepairPalTroubleCodeData>() {
        @Override
        public RepairPalTroubleCodeData createFromParcel(Parcel in) {
            return new RepairPalTroubleCodeData(in);
        }

        @Override
        public RepairPalTroubleCodeData[] newArray(int size) {
            return new RepairPalTroubleCodeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeByte((byte) (urgent ? 1 : 0));
        dest.writeString(tagline);
        dest.writeString(summaryText);
        dest.writeString(helpText);
        dest.writeString(section);
        dest.writeString(description);
        dest.writeString(problems);
        dest.writeString(symptoms);
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public String getTagline() {
        return tagline;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getSection() {
        return section;
    }

    public String getDescription() {
        return description;
    }

    public String getProblems() {
        return problems;
    }

    public String getSymptoms() {
        return symptoms;
    }
}
