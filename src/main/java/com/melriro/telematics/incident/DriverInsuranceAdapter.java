/*
 * Runs a RecyclerView form with a header row followed by one row per driver. Each row holds two
 * photo slots and a collapsible set of text, date and gender inputs. Each InsuranceViewHolder maps
 * FieldKey values to its input views and writes every edit into the bound InsuranceItem's
 * fieldValues, so the data lives in the items and survives view recycling. A photo tap goes
 * through the shared ImageActionListener, which records the item and side in currentItem before a
 * picker or viewer opens. Results come back as broadcasts to resultReceiver, which updates
 * currentItem and refreshes the list; the constructor registers that receiver and unregister()
 * releases it.
 */
package com.melriro.telematics.incident;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.utils.StringArrays;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.view.utilities.SpinnerItemSelectedListener;
import com.melriro.telematics.views.EditAvatarImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Row types follow InsuranceItem.getType(): 1 for the header and -1 for driver rows. An item's
 * index in items is both its adapter position and the number used to label the driver.
 */
public class DriverInsuranceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts null and is created by the first addItems call; getItemCount, getItemViewType and
     * getDriverItems all read it, so addItems must run before the adapter is attached.
     */
    private ArrayList<InsuranceItem> items;
    /**
     * The item whose photo slot was tapped last, set through onSideSelected. resultReceiver
     * applies photo results to this item and its side field, so only one pending photo action is
     * tracked at a time.
     */
    private InsuranceItem currentItem = null;
    private Context context;
    private ImageActionListener imageListener = new ImageActionListener()
    {
        @Override
        public void onSideSelected(InsuranceItem item, InsuranceItem.ImageSide side)
        {
            // Recording both the item and the side here is what lets the later result, which
            // carries no row information, find its target.
            currentItem = item;
            currentItem.side = side;
        }

        @Override
        public void onAddPhoto()
        {
            // With any other kind of context no picker is launched and the tap does nothing.
            if (context instanceof TelematicsActivity)
            {
                TelematicsActivity activity = (TelematicsActivity)context;

                // The chooser title comes from a string resource; the intent built here is handed
                // to the activity rather than started by the adapter.
                Intent pickPhotoIntent = ImageUtils.createImagePickerIntent(activity.getApplicationContext(),
                    activity.getString(StringResourceIds.action_sheet_description));

                // The activity receives the picker result; this adapter learns of the chosen photo
                // only through the ACTION_PHOTO_ADDED broadcast handled by resultReceiver.
                activity.startActivityForResult(pickPhotoIntent, IncidentPhotoAdapter.REQUEST_PICK_PHOTO);
            }
        }

        @Override
        public void onPhotoSelected(Bitmap photo)
        {
            // Opens the full viewer; its outcome comes back as ACTION_VIEW_IMAGE with a
            // resultCode, handled below.
            IncidentPhotoAdapter.viewPhoto(context, photo);
        }
    };
    private BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null)
            {
                // The "data" extra holds the picker's result Intent, which is decoded as if the
                // picker had returned RESULT_OK.
                if (action.equals(IncidentPhotoAdapter.ACTION_PHOTO_ADDED))
                {
                    Intent data = intent.getParcelableExtra("data");
                    Bitmap photo = ImageUtils.getBitmapFromResult(context, Activity.RESULT_OK, data);

                    // The result is dropped if decoding yields no bitmap, if no slot has been
                    // tapped yet, or if the item's side is still NA. setImage itself ignores any
                    // side other than LEFT or RIGHT.
                    if (photo != null && currentItem != null && currentItem.side != InsuranceItem.ImageSide.NA)
                    {
                        currentItem.setImage(photo, currentItem.side);
                        // A full refresh rebinds every row, so the changed slot is redrawn without
                        // tracking its position.
                        DriverInsuranceAdapter.this.notifyDataSetChanged();
                    }

                }
                else if (action.equals(IncidentPhotoAdapter.ACTION_VIEW_IMAGE))
                {
                    // A missing extra defaults to 0, which matches neither case, so nothing
                    // changes.
                    int resultCode = intent.getIntExtra("resultCode", 0);
                    switch (resultCode)
                    {
                        // remove the photo
                        case 2:
                            // Clearing the remembered side empties that slot, so the next tap on
                            // it opens the picker instead of the viewer.
                            currentItem.setImage(null, currentItem.side);
                            DriverInsuranceAdapter.this.notifyDataSetChanged();
                            break;
                        // pick a new photo
                        case 1:
                            // Reuses the picker launch path and keeps currentItem and its side, so
                            // the new photo replaces the one just viewed.
                            imageListener.onAddPhoto();
                            break;
                    }
                }

            }
        }
    };

    public DriverInsuranceAdapter(Context context)
    {
        this.context = context;
        // One receiver listens for both actions; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        IntentFilter filter = new IntentFilter();
        filter.addAction(IncidentPhotoAdapter.ACTION_PHOTO_ADDED);
        filter.addAction(IncidentPhotoAdapter.ACTION_VIEW_IMAGE);
        // The receiver stays registered with this context until unregister() is called.
        ContextCompat.registerReceiver(this.context, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Wraps either an EditText or an ImsSpinner, never both, together with the label text that is
     * later stored as FieldValue.key.
     */
    public static class InputField
    {
        private EditText editText;
        private ImsSpinner spinner;

        private String label;

        public InputField(EditText editText, String label)
        {
            this.editText = editText;
            this.label = label;
        }

        public InputField(ImsSpinner spinner, String label)
        {
            this.spinner = spinner;
            this.label = label;
        }

        public EditText getEditText()
        {
            return editText;
        }

        public String getLabel()
        {
            return label;
        }

        public ImsSpinner getSpinner()
        {
            return spinner;
        }

        /**
         * Each constructor sets only one of the two views, so a null spinner means the field is a
         * text field.
         */
        public boolean isSpinner()
        {
            return spinner != null;
        }
    }

    /**
     * One instance is shared by every text field in a holder. afterTextChanged therefore receives
     * only the edited text and must search the field map to find which field it came from.
     */
    public static class FieldTextWatcher implements TextWatcher
    {
        private InsuranceViewHolder holder;
        private HashMap<DriverInsuranceAdapter.FieldKey, InputField> fields;

        FieldTextWatcher(InsuranceViewHolder holder, HashMap<FieldKey, InputField> fields)
        {
            this.holder = holder;
            this.fields = fields;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Walks the text fields and picks the one whose current text has the same hash code as
            // the edited text, then stores the new string under that field's key. Spinner fields
            // are skipped because they report through the spinner listener.
            for (Map.Entry<DriverInsuranceAdapter.FieldKey, InputField> entry : fields.entrySet())
            {
                InputField field = entry.getValue();

                if (!field.isSpinner())
                {
                    EditText editText = field.getEditText();
                    if (null != editText)
                    {
                        if (editText.getText().hashCode() == s.hashCode())
                        {
                            holder.updateField(entry.getKey(), entry.getValue(), s.toString());
                            // Stops at the match, so at most one key is updated per edit.
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Built in two forms: header holders with no field views, and driver holders that look up
     * every input, fill the fields map and attach listeners. A holder is reused across items, so
     * all row state lives in the bound InsuranceItem and bind copies it back into the views.
     */
    public static class InsuranceViewHolder extends RecyclerView.ViewHolder
    {
        private EditAvatarImageView licenceImage;
        private EditAvatarImageView insuranceCardImage;

        private TextView driverNumberText;
        private LinearLayout detailsSection;
        private Button enterManuallyButton;

        /**
         * These five fields open a date picker when clicked; showDatePicker works out each one's
         * FieldKey from the clicked view's id.
         */
        private EditText issueDateField;
        private EditText expiryDateField;
        private EditText dateOfBirthField;
        private EditText effectiveDateField;
        private EditText insuranceExpiryField;

        private View.OnClickListener dateClickListener;
        private ImsSpinner genderSpinner;
        private FieldTextWatcher textWatcher;
        private SpinnerItemSelectedListener spinnerListener;
        private final String driverNumberFormat;
        /**
         * Maps each FieldKey to its input view and label; it stays null for header holders.
         */
        private HashMap<FieldKey, InputField> fields;
        private Context context;
        /**
         * The item most recently passed to bind. Every listener writes into this item, so edits
         * follow the holder to whichever item it currently shows.
         */
        private InsuranceItem item;
        private ImageActionListener imageListener;

        public InsuranceViewHolder(View itemView, ImageActionListener listener)
        {
            // The delegated constructor runs setupListeners before imageListener is set here. This
            // works because the click handlers read imageListener only when a click happens.
            this(itemView, false);
            this.imageListener = listener;
        }

        private void setupListeners()
        {
            insuranceCardImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Right slot, the insurance card image: with no bitmap yet the picker opens,
                    // otherwise the stored bitmap is shown.
                    imageListener.onSideSelected(item, InsuranceItem.ImageSide.RIGHT);
                    if (item.rightImage == null)
                    {
                        imageListener.onAddPhoto();
                    }
                    else
                    {
                        imageListener.onPhotoSelected(item.rightImage);
                    }
                }
            });

            licenceImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Left slot, the licence image, handled the same way as the right slot.
                    imageListener.onSideSelected(item, InsuranceItem.ImageSide.LEFT);
                    if (item.leftImage == null)
                    {
                        imageListener.onAddPhoto();
                    }
                    else
                    {
                        imageListener.onPhotoSelected(item.leftImage);
                    }
                }
            });

            enterManuallyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stores expanded on the item so bind keeps the section open when the holder
                    // is rebound; the button stays disabled while the section is expanded.
                    detailsSection.setVisibility(View.VISIBLE);
                    item.setExpanded(true);
                    enterManuallyButton.setEnabled(false);
                }
            });

            // Must run after fields is filled, because the watcher keeps this same map and
            // searches it on each edit.
            textWatcher = new FieldTextWatcher(this, fields);

            // change listeners
            for (Map.Entry<FieldKey, InputField> entry : fields.entrySet())
            {
                // Spinners have no text to watch; spinnerListener covers them.
                if (!entry.getValue().isSpinner())
                    entry.getValue().getEditText().addTextChangedListener(textWatcher);
            }

            spinnerListener = new SpinnerItemSelectedListener()
            {
                @Override
                public void onItemSelected(ImsSpinner spinner, View view, int position, long id)
                {
                    Object selectedItem = spinner.getSelectedItem();

                    if (spinner.getId() == ViewIds.incident_gender_spinner)
                    {
                        // Position 0 is treated as no selection and removes GENDER from the item,
                        // while any other position stores the selected entry's text. Picking an
                        // entry and then returning to 0 therefore clears the value.
                        if (position == 0)
                        {
                            updateField(FieldKey.GENDER, fields.get(FieldKey.GENDER), "");
                        }
                        else
                        {
                            updateField(FieldKey.GENDER, fields.get(FieldKey.GENDER), selectedItem.toString());
                        }
                    }
                }

                @Override
                public void onNothingSelected(ImsSpinner spinner)
                {
                    // do nothing
                }
            };
            genderSpinner.setOnItemSelectedListener(spinnerListener);

            dateClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The view id is the only thing that tells the picker which date field to
                    // fill.
                    showDatePicker(v.getId());
                }
            };

            issueDateField.setOnClickListener(dateClickListener);
            expiryDateField.setOnClickListener(dateClickListener);
            dateOfBirthField.setOnClickListener(dateClickListener);
            effectiveDateField.setOnClickListener(dateClickListener);
            insuranceExpiryField.setOnClickListener(dateClickListener);
        }

        private void showDatePicker(final int viewId)
        {
            // The dialog opens on today's date, not on the field's current value.
            final Calendar calendar = Calendar.getInstance();

            DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    // DatePicker reports months from 0, as Calendar.MONTH does, so month is passed
                    // through unchanged; for example, 0 stays January.
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    // don't need the time, zero it out.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    // The LONG style of the default locale produces the text that is shown and
                    // stored; the zeroed time does not appear in it.
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                    String displayDate = dateFormat.format(calendar.getTime());
                    InputField field = null;
                    FieldKey key = null;

                    // An id outside these five leaves field and key null, so nothing is written.
                    if (viewId == ViewIds.issue_date)
                    {
                        field = fields.get(FieldKey.ISSUE_DATE);
                        key = FieldKey.ISSUE_DATE;
                    }
                    else if (viewId == ViewIds.expiry_date)
                    {
                        field = fields.get(FieldKey.EXPIRY_DATE);
                        key = FieldKey.EXPIRY_DATE;
                    }
                    else if (viewId == ViewIds.date_of_birth)
                    {
                        field = fields.get(FieldKey.DATE_OF_BIRTH);
                        key = FieldKey.DATE_OF_BIRTH;
                    }
                    else if (viewId == ViewIds.effective_date)
                    {
                        field = fields.get(FieldKey.EFFECTIVE_DATE);
                        key = FieldKey.EFFECTIVE_DATE;
                    }
                    else if (viewId == ViewIds.insurance_expiry_date)
                    {
                        field = fields.get(FieldKey.INSURANCE_EXPIRY_DATE);
                        key = FieldKey.INSURANCE_EXPIRY_DATE;
                    }

                    if (field != null && key != null)
                    {
                        // setText also fires the shared text watcher; the explicit updateField
                        // stores the value whether or not that watcher finds the field.
                        field.getEditText().setText(displayDate);
                        updateField(key, field,  displayDate);
                    }
                }
            };

            DatePickerDialog pickerDialog = new DatePickerDialog(context, StyleResources.AlertDialogTheme,
                datePickListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            pickerDialog.show();
        }

        /**
         * Keeps fieldValues in step with the inputs. Non-empty text is stored with the field's
         * label as FieldValue.key, and empty text removes the key, so a field the user has cleared
         * no longer counts in hasFieldValues or getFieldTexts.
         */
        private void updateField(FieldKey key, InputField field, String text)
        {
            if (!text.isEmpty())
            {
                FieldValue value = new FieldValue(field.getLabel(), text);
                item.fieldValues.put(key, value);
            }
            else
            {
                item.fieldValues.remove(key);
            }
        }

        /**
         * Fields without a stored value are reset to empty or no selection. Setting EditText text
         * fires the text watcher, which writes the same value back into the item.
         */
        public void populateFields(InsuranceItem item)
        {
            for (Map.Entry<FieldKey, InputField> entry : fields.entrySet())
            {
                if (entry.getValue().isSpinner())
                {
                    ImsSpinner spinner = entry.getValue().getSpinner();
                    FieldValue value = item.fieldValues.get(entry.getKey());

                    if (value != null)
                    {
                        // If the stored text is not among the spinner's entries, the position is
                        // negative and the current selection is left as it is.
                        int position = spinner.findPosition(value.value);
                        if (position >= 0)
                        {
                            spinner.setSelection(position);
                        }
                    }
                    else
                    {
                        // Position 0 is the entry that spinnerListener treats as empty, matching
                        // the missing value.
                        spinner.setSelection(0);
                    }
                }
                else
                {
                    EditText editText = entry.getValue().getEditText();
                    FieldValue value = item.fieldValues.get(entry.getKey());

                    if (value != null)
                    {
                        editText.setText(value.value);
                    }
                    else if (editText.length() > 0)
                    {
                        // Only fields that still hold text are cleared, which avoids firing the
                        // text watcher on fields that are already empty.
                        editText.setText("");
                    }
                }
            }
        }

        /**
         * Must only be called on driver holders, because header holders never look up the views it
         * touches; onBindViewHolder enforces this.
         */
        public void bind(InsuranceItem item, int position)
        {
            this.item = item;
            this.licenceImage.setAvatarAddPhoto(item.leftImage);
            this.insuranceCardImage.setAvatarAddPhoto(item.rightImage);

            // The adapter position is the format argument, so with the header at index 0 the first
            // driver row formats 1, the second 2, and so on. The resulting text is also saved on
            // the item for getDriverNumber.
            String number = String.format(driverNumberFormat, position);
            driverNumberText.setText(number);
            item.setDriverNumber(number);

            LinearLayout detailsSection = this.detailsSection;

            // Visibility and button state are set in both branches because the holder may still
            // show the previous item's state.
            if (item.isExpanded())
            {
                detailsSection.setVisibility(View.VISIBLE);
                enterManuallyButton.setEnabled(false);
            }
            else
            {
                detailsSection.setVisibility(View.GONE);
                enterManuallyButton.setEnabled(true);
            }

            // Runs last, after this.item is set, because the text changes it causes are written
            // through the watcher into this.item.
            this.populateFields(item);
        }

        public InsuranceViewHolder(View itemView, boolean isHeader)
        {
            super(itemView);
            this.context = itemView.getContext();
            this.driverNumberFormat = itemView.getContext().getString(StringResourceIds.driver_number);

            // Header holders stop here, so their view fields, fields map and listeners all stay
            // null.
            if (!isHeader)
            {
                licenceImage = (EditAvatarImageView) itemView.findViewById(ViewIds.drivers_licence_image);
                insuranceCardImage = (EditAvatarImageView) itemView.findViewById(ViewIds.insurance_card_image);
                driverNumberText = (TextView) itemView.findViewById(ViewIds.driver_number);
                detailsSection = (LinearLayout) itemView.findViewById(ViewIds.insurance_details_section);
                enterManuallyButton = (Button) itemView.findViewById(ViewIds.enter_manually_button);

                issueDateField = (EditText) itemView.findViewById(ViewIds.issue_date);
                expiryDateField = (EditText) itemView.findViewById(ViewIds.expiry_date);
                dateOfBirthField = (EditText) itemView.findViewById(ViewIds.date_of_birth);
                effectiveDateField = (EditText) itemView.findViewById(ViewIds.effective_date);
                insuranceExpiryField = (EditText) itemView.findViewById(ViewIds.insurance_expiry_date);

                genderSpinner = (ImsSpinner) itemView.findViewById(ViewIds.incident_gender_spinner);
                // The spinner's entries come from the genders array resource; position 0 is the
                // one that spinnerListener and populateFields treat as empty.
                String[] genderNames = context.getResources().getStringArray(ArrayResourceIds.genders);
                ArrayAdapter stringStringAdapter = new SpinnerArrayAdapter<>(context, StringArrays.toItems(genderNames, context));
                stringStringAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
                genderSpinner.setAdapter(stringStringAdapter);

                // Several keys share a label resource, such as ADDRESS_1 and INSURANCE_ADDRESS_1,
                // or EXPIRY_DATE and INSURANCE_EXPIRY_DATE. The label text in FieldValue.key
                // therefore does not identify a field on its own; the FieldKey does.
                fields = new HashMap<>();
                // driver
                fields.put(FieldKey.FIRST_NAME, new InputField((EditText) itemView.findViewById(ViewIds.first_name), itemView.getResources().getText(StringResourceIds.insurance_details_form_first_name).toString()));
                fields.put(FieldKey.MIDDLE_NAMES, new InputField((EditText) itemView.findViewById(ViewIds.middle_names), itemView.getResources().getText(StringResourceIds.insurance_details_form_middle_names).toString()));
                fields.put(FieldKey.LAST_NAME, new InputField((EditText) itemView.findViewById(ViewIds.last_name), itemView.getResources().getText(StringResourceIds.insurance_details_form_last_name).toString()));
                fields.put(FieldKey.ADDRESS_1, new InputField((EditText) itemView.findViewById(ViewIds.address_1), itemView.getResources().getText(StringResourceIds.insurance_details_form_address_1).toString()));
                fields.put(FieldKey.ADDRESS_2, new InputField((EditText) itemView.findViewById(ViewIds.address_2), itemView.getResources().getText(StringResourceIds.insurance_details_form_address_2).toString()));
                fields.put(FieldKey.CITY, new InputField((EditText) itemView.findViewById(ViewIds.city), itemView.getResources().getText(StringResourceIds.insurance_details_form_city).toString()));
                fields.put(FieldKey.PROVINCE_STATE, new InputField((EditText) itemView.findViewById(ViewIds.province_state), itemView.getResources().getText(StringResourceIds.insurance_details_form_province_state).toString()));
                fields.put(FieldKey.COUNTRY, new InputField((EditText) itemView.findViewById(ViewIds.country), itemView.getResources().getText(StringResourceIds.insurance_details_form_country).toString()));
                fields.put(FieldKey.ZIP_POSTAL_CODE, new InputField((EditText) itemView.findViewById(ViewIds.zip_postal_code), itemView.getResources().getText(StringResourceIds.insurance_details_form_zip_postal_code).toString()));
                fields.put(FieldKey.LICENSE_NUMBER, new InputField((EditText) itemView.findViewById(ViewIds.license_number), itemView.getResources().getText(StringResourceIds.insurance_details_form_license_number).toString()));
                fields.put(FieldKey.ISSUE_DATE, new InputField(issueDateField, itemView.getResources().getText(StringResourceIds.insurance_details_form_issue_date).toString()));
                fields.put(FieldKey.EXPIRY_DATE, new InputField(expiryDateField, itemView.getResources().getText(StringResourceIds.insurance_details_form_expiry_date).toString()));
                fields.put(FieldKey.DATE_OF_BIRTH, new InputField(dateOfBirthField, itemView.getResources().getText(StringResourceIds.insurance_details_form_date_of_birth).toString()));
                fields.put(FieldKey.GENDER, new InputField(genderSpinner, itemView.getResources().getText(StringResourceIds.insurance_details_form_gender).toString()));

                // Vehicle
                fields.put(FieldKey.YEAR, new InputField((EditText) itemView.findViewById(ViewIds.year), itemView.getResources().getText(StringResourceIds.insurance_details_form_year).toString()));
                fields.put(FieldKey.MAKE, new InputField((EditText) itemView.findViewById(ViewIds.make), itemView.getResources().getText(StringResourceIds.insurance_details_form_make).toString()));
                fields.put(FieldKey.MODEL, new InputField((EditText) itemView.findViewById(ViewIds.model), itemView.getResources().getText(StringResourceIds.insurance_details_form_model).toString()));
                fields.put(FieldKey.VEHICLE_IDENTIFICATION_NUMBER, new InputField((EditText) itemView.findViewById(ViewIds.vehicle_identification_number), itemView.getResources().getText(StringResourceIds.insurance_details_form_vehicle_identification_number).toString()));
                fields.put(FieldKey.LICENSE_PLATE, new InputField((EditText) itemView.findViewById(ViewIds.license_plate), itemView.getResources().getText(StringResourceIds.insurance_details_form_license_plate).toString()));

                // Insurance
                fields.put(FieldKey.INSURER_NAME, new InputField((EditText) itemView.findViewById(ViewIds.insurer_name), itemView.getResources().getText(StringResourceIds.insurance_details_form_insurer_name).toString()));
                fields.put(FieldKey.POLICY_NUMBER, new InputField((EditText) itemView.findViewById(ViewIds.policy_number), itemView.getResources().getText(StringResourceIds.insurance_details_form_policy_number).toString()));
                fields.put(FieldKey.EFFECTIVE_DATE, new InputField(effectiveDateField, itemView.getResources().getText(StringResourceIds.insurance_details_form_effective_date).toString()));
                fields.put(FieldKey.INSURANCE_EXPIRY_DATE, new InputField(insuranceExpiryField, itemView.getResources().getText(StringResourceIds.insurance_details_form_expiry_date).toString()));
                fields.put(FieldKey.INSURANCE_ADDRESS_1, new InputField((EditText) itemView.findViewById(ViewIds.insurance_address_1), itemView.getResources().getText(StringResourceIds.insurance_details_form_address_1).toString()));
                fields.put(FieldKey.INSURANCE_ADDRESS_2, new InputField((EditText) itemView.findViewById(ViewIds.insurance_address_2), itemView.getResources().getText(StringResourceIds.insurance_details_form_address_2).toString()));
                fields.put(FieldKey.INSURANCE_CITY, new InputField((EditText) itemView.findViewById(ViewIds.insurance_city), itemView.getResources().getText(StringResourceIds.insurance_details_form_city).toString()));
                fields.put(FieldKey.INSURANCE_PROVINCE_STATE, new InputField((EditText) itemView.findViewById(ViewIds.insurance_province_state), itemView.getResources().getText(StringResourceIds.insurance_details_form_province_state).toString()));
                fields.put(FieldKey.INSURANCE_COUNTRY, new InputField((EditText) itemView.findViewById(ViewIds.insurance_country), itemView.getResources().getText(StringResourceIds.insurance_details_form_country).toString()));
                fields.put(FieldKey.INSURANCE_ZIP_POSTAL_CODE, new InputField((EditText) itemView.findViewById(ViewIds.insurance_zip_postal_code), itemView.getResources().getText(StringResourceIds.insurance_details_form_zip_postal_code).toString()));

                // Runs only after every view has been found and fields is filled, because listener
                // setup reads both.
                setupListeners();
            }
        }
    }

    /**
     * Declaration order sets the order of getFieldTexts output, because fieldValues is an EnumMap.
     */
    public enum FieldKey
    {
        FIRST_NAME, MIDDLE_NAMES, LAST_NAME,
        ADDRESS_1, ADDRESS_2, CITY, PROVINCE_STATE, COUNTRY, ZIP_POSTAL_CODE,
        LICENSE_NUMBER, ISSUE_DATE, EXPIRY_DATE, DATE_OF_BIRTH,
        GENDER, YEAR, MAKE, MODEL, VEHICLE_IDENTIFICATION_NUMBER, LICENSE_PLATE,
        INSURER_NAME, POLICY_NUMBER, EFFECTIVE_DATE, INSURANCE_EXPIRY_DATE,
        INSURANCE_ADDRESS_1, INSURANCE_ADDRESS_2, INSURANCE_CITY, INSURANCE_PROVINCE_STATE, INSURANCE_COUNTRY, INSURANCE_ZIP_POSTAL_CODE
    }

    /**
     * Pairs a field's display label with its entered text; key here is the label, not the
     * FieldKey.
     */
    public static class FieldValue
    {
        public String key;
        public String value;

        public FieldValue(String key, String value)
        {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString()
        {
            // Produces "label: value", the form that getFieldTexts returns.
            return String.format("%s: %s", key, value);
        }
    }

    /**
     * Implemented once by the adapter and shared by all driver holders. The holders call
     * onSideSelected before either of the other two methods so that results can find their target.
     */
    public interface ImageActionListener
    {
        void onSideSelected(InsuranceItem item, InsuranceItem.ImageSide side);

        void onAddPhoto();

        void onPhotoSelected(Bitmap photo);
    }

    /**
     * Either the header marker, built with InsuranceItem(true) and type 1, or a driver row built
     * with two optional bitmaps, type -1 and side NA.
     */
    public static class InsuranceItem
    {
        public enum ImageSide
        {
            NA, LEFT, RIGHT
        }

        private String driverNumber;
        private Bitmap leftImage;
        private Bitmap rightImage;
        /**
         * Package-private so the adapter's listener and receiver can set and read it directly; it
         * names the slot that a pending photo result goes to.
         */
        ImageSide side;
        private boolean expanded;
        // 1 marks the header row
        private int type = -1;


        /**
         * Keyed by FieldKey, so each field holds at most one value and iteration follows the
         * enum's declaration order.
         */
        private EnumMap<FieldKey, FieldValue> fieldValues = new EnumMap<>(FieldKey.class);

        public InsuranceItem(Bitmap leftImage, Bitmap rightImage)
        {
            this.leftImage = leftImage;
            this.rightImage = rightImage;
            this.side = ImageSide.NA;
        }

        /**
         * The header item carries no images or field values, and getDriverItems skips it.
         */
        public InsuranceItem(boolean header)
        {
            if (header)
            {
                this.type = 1;
            }
        }

        /**
         * True when at least one field has a stored value; empty inputs are never stored, so this
         * reflects non-empty entries only.
         */
        public boolean hasFieldValues()
        {
            return !getFieldTexts().isEmpty();
        }

        public void clearFieldValues()
        {
            this.fieldValues.clear();
        }

        public String getDriverNumber()
        {
            return driverNumber;
        }

        public Bitmap getLeftImage()
        {
            return leftImage;
        }

        public Bitmap getRightImage()
        {
            return rightImage;
        }

        /**
         * Returns a new list with one "label: value" string per stored field, in FieldKey order;
         * for example, with FIRST_NAME and CITY stored, the first-name entry comes before the city
         * entry.
         */
        public ArrayList<String> getFieldTexts()
        {
            ArrayList<String> fieldTexts = new ArrayList<>();
            for (Map.Entry<FieldKey,FieldValue> entry : fieldValues.entrySet())
            {
                fieldTexts.add(entry.getValue().toString());
            }

            return fieldTexts;
        }

        public int getType()
        {
            return type;
        }

        public boolean isExpanded()
        {
            return expanded;
        }

        public void setDriverNumber(String driverNumber)
        {
            this.driverNumber = driverNumber;
        }

        public void setExpanded(boolean expanded)
        {
            this.expanded = expanded;
        }

        /**
         * Any side other than LEFT or RIGHT leaves both images unchanged; passing a null image
         * empties that slot.
         */
        public void setImage(Bitmap image, ImageSide side)
        {
            if (side == ImageSide.LEFT)
            {
                this.leftImage = image;
            }
            else if (side == ImageSide.RIGHT)
            {
                this.rightImage = image;
            }
        }
    }

    /**
     * Each call appends a new header item and then the given items, so after one call the header
     * sits at index 0 and drivers start at index 1.
     */
    public void addItems(ArrayList<InsuranceItem> items)
    {
        if (this.items == null)
            this.items = new ArrayList<>();
        this.items.add(new InsuranceItem(true));

        for(InsuranceItem item : items)
        {
            // Items with no stored values start collapsed; items that have values keep their
            // current expanded flag.
            if (item.fieldValues != null && item.fieldValues.values().size() == 0)
                item.setExpanded(false);
        }

        this.items.addAll(items);
    }

    /**
     * Clears both slots on every driver row in place, skipping the header; the views are not
     * refreshed here.
     */
    public void clearImages()
    {
        for (InsuranceItem item : getDriverItems())
        {
            item.rightImage = null;
            item.leftImage = null;
        }
    }

    /**
     * Returns all items except the header row.
     */
    public ArrayList<DriverInsuranceAdapter.InsuranceItem> getDriverItems()
    {
        ArrayList<InsuranceItem> itemList = new ArrayList<>();

        // Reads items, so addItems must have run first; rows of type 1 are dropped and the rest
        // keep their order.
        for (InsuranceItem item : items)
        {
            if (item.getType() != 1)
            {
                itemList.add(item);
            }
        }

        return itemList;
    }

    /**
     * Collects each driver's right image and then their left image, skipping empty slots. For
     * example, a first driver with only a right image and a second with both give [right1, right2,
     * left2]. Returns null, not an empty array, when no driver has any image.
     */
    public Bitmap[] getImages()
    {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ArrayList<DriverInsuranceAdapter.InsuranceItem> items = getDriverItems();
        for(DriverInsuranceAdapter.InsuranceItem item : items)
        {
            if (item.rightImage != null)
            {
                bitmaps.add(item.rightImage);
            }
            if (item.leftImage != null)
            {
                bitmaps.add(item.leftImage);
            }
        }
        Bitmap[] bitmapArray = null;
        if (bitmaps.size() > 0)
        {
            bitmapArray = new Bitmap[bitmaps.size()];
            bitmaps.toArray(bitmapArray);
        }

        return bitmapArray;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Type 1 gets the header layout; every other type, including -1 for driver rows, gets the
        // driver layout with the shared image listener.
        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.incident_insurance_header, parent, false);
            return new InsuranceViewHolder(view, true);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.incident_insurance_section_item, null);
            return new InsuranceViewHolder(view, imageListener);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        if (this.items.get(position) == null)
        {
            return -1;
        }
        return this.items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header holders have no views to fill, so they are never bound.
        if (getItemViewType(position) != 1)
        {
            ((InsuranceViewHolder) holder).bind(this.items.get(position), position);
        }
    }

    /**
     * Pairs with the registration in the constructor; call it once when the adapter is no longer
     * used, because after it photo results are no longer received.
     */
    public void unregister()
    {
        this.context.unregisterReceiver(resultReceiver);
    }
}
