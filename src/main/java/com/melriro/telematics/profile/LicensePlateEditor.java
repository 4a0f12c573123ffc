/*
 * Splits a licence plate across three text fields: up to three letters, up to two letters, and up
 * to four digits. It joins them back as "first-secondthird" and can split such a string back into
 * the fields. The length and character filters are appended to each field's existing filters at
 * construction. The fill checks let callers accept a plate that is either complete or fully blank.
 */
package com.melriro.telematics.profile;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import com.melriro.telematics.drawable.ViewIds;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class LicensePlateEditor
{

    private EditText partOne;

    private EditText partTwo;

    private EditText partThree;

    public LicensePlateEditor(View v)
    {
        partOne = (EditText) v.findViewById(ViewIds.vehicle_license_plate_part_one);
        // The new filters are added after the existing ones rather than replacing them, so filters
        // already set on the layout's fields stay in force.
        partOne.setFilters(org.apache.commons.lang3.ArrayUtils.addAll(partOne.getFilters(), new InputFilter[]{
                new InputFilter.LengthFilter(3),
                new LetterOnlyFilter()
        }));
        partTwo = (EditText) v.findViewById(ViewIds.vehicle_license_plate_part_two);
        partTwo.setFilters(org.apache.commons.lang3.ArrayUtils.addAll(partTwo.getFilters(), new InputFilter[]{
                new InputFilter.LengthFilter(2),
                new LetterOnlyFilter()
        }));
        partThree = (EditText) v.findViewById(ViewIds.vehicle_license_plate_part_three);
        partThree.setFilters(org.apache.commons.lang3.ArrayUtils.addAll(partThree.getFilters(), new InputFilter[]{
                new InputFilter.LengthFilter(4),
                new DigitsKeyListener()
        }));
    }

    static class LetterOnlyFilter implements InputFilter
    {

        // keeps only the leading letters of the entry
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {

            final CharSequence extracted = source.subSequence(start, end);
            // Returning null accepts the typed text unchanged. A deletion passes an empty source,
            // which isAlpha rejects, so it falls through and yields an empty result that still
            // deletes.
            if (StringUtils.isAlpha(extracted)) {
                return null;
            }

            final StringBuilder sb = new StringBuilder(extracted.length());
            // Copying stops at the first non-letter. For example, pasting "AB3C" keeps only "AB".
            for (int c = start; c < end; c++) {
                final char ch = source.charAt(c);
                if (!Character.isLetter(source.charAt(c))) {
                    break;
                }
                sb.append(ch);
            }
            return sb.toString();
        }
    }

    /**
     * "" for an empty plate, else the three parts joined.
     */
    String getPlateNumber()
    {
        if (isEmpty()) {
            return "";
        }

        // For example, the parts "AB", "C" and "123" give "AB-C123".
        return String.format(Locale.getDefault(), "%s-%s%s",
                partOne.getText(), partTwo.getText(), partThree.getText());
    }

    boolean isFullyFilled()
    {
        return StringUtils.isNotEmpty(partOne.getText())
                && StringUtils.isNotEmpty(partTwo.getText())
                && StringUtils.isNotEmpty(partThree.getText());
    }

    boolean isEmpty()
    {
        return StringUtils.isEmpty(partOne.getText())
                && StringUtils.isEmpty(partTwo.getText())
                && StringUtils.isEmpty(partThree.getText());
    }

    boolean isFilledOrEmpty()
    {
        // Returns false only when some fields are filled and others are blank.
        return isFullyFilled() || isEmpty();
    }

    void setPlateNumber(String plateNumber)
    {
        // plateNumber must be non-null. With fewer than two dash-separated parts the fields are
        // left unchanged, and parts after the second are ignored.
        String[] parts = plateNumber.split("-");
        if (org.apache.commons.lang3.ArrayUtils.getLength(parts) < 2) {
            return;
        }
        partOne.setText(parts[0]);
        // The second part holds both letters and digits, so digits are stripped for the middle
        // field and letters for the last. For example, "AB-C123" gives "AB", "C" and "123".
        partTwo.setText(parts[1].replaceAll("[0-9]", ""));
        partThree.setText(parts[1].replaceAll("[a-zA-Z]", ""));

    }

}
