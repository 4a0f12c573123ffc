/*
 * Builds a read-only summary of a filled-in incident report and sends it by email. Before the view
 * is created, callers supply the five sections through setSection and the email body and
 * attachments through setReportData. onCreateView reads each section's details and renders them as
 * small HTML snippets into text views. It also inflates one row for every two photos and one
 * insurance block for each vehicle, then wires the submit button. Pressing submit launches an
 * email app with the stored text, subject and attachments, then logs the send to analytics.
 */
package com.melriro.telematics.incident;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;
import com.melriro.telematics.views.EditAvatarImageView;
import com.melriro.telematics.views.SectionDividerView;

import java.text.DateFormat;
import java.util.ArrayList;

public class PreviewIncidentReportFragment extends BaseFragment {
    /**
     * HTML text for the email body. While it is null, the submit button does nothing.
     */
    private String reportText;
    /**
     * Sent as EXTRA_STREAM. It can hold several URIs because the intent is ACTION_SEND_MULTIPLE.
     */
    private ArrayList<Uri> attachments;

    /**
     * Each of these is filled by setSection. onCreateView dereferences all five, so every one must
     * be set before the view is built.
     */
    private IncidentDetails.DateTimeSection dateTimeLocation;
    private IncidentDetails.CollisionSection collisionDetails;
    private IncidentDetails.InjuriesSection injuries;
    private IncidentDetails.PhotosSection photos;
    private IncidentDetails.InsuranceSection insuranceDetails;

    public PreviewIncidentReportFragment() {
    }

    @Override
    protected String getScreenName() {
        return "PreviewIncidentReport";
    }

    private void setupToolbar(View rootView) {
        AppCompatActivity baseActivity = (AppCompatActivity) getHostActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
        Resources resources = getResources();
        toolbar.setTitle(resources.getString(StringResourceIds.confirm_report));
        baseActivity.setSupportActionBar(toolbar);
    }

    /**
     * Only stores the values. They are read when the submit button is clicked, so they may be set
     * any time before then.
     */
    public void setReportData(final String reportText, final ArrayList<Uri> attachments) {
        this.reportText = reportText;
        this.attachments = attachments;
    }

    /**
     * Routes the section to its field by runtime type. A section of any other type is ignored, and
     * a later section of the same type replaces the earlier one.
     */
    public void setSection(IncidentDetails.Section section) {
        if (section instanceof IncidentDetails.DateTimeSection) {
            dateTimeLocation = (IncidentDetails.DateTimeSection) section;
        } else if (section instanceof IncidentDetails.CollisionSection) {
            collisionDetails = (IncidentDetails.CollisionSection) section;
        } else if (section instanceof IncidentDetails.InjuriesSection) {
            injuries = (IncidentDetails.InjuriesSection) section;
        } else if (section instanceof IncidentDetails.PhotosSection) {
            photos = (IncidentDetails.PhotosSection) section;
        } else if (section instanceof IncidentDetails.InsuranceSection) {
            insuranceDetails = (IncidentDetails.InsuranceSection) section;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the inflated preview layout picks up the
        // light theme.
        getHostActivity().setTheme(StyleResources.AppTheme_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = layoutInflater.inflate(LayoutRes.incident_report_preview, viewGroup, false);

        setupToolbar(rootView);

        Resources resources = getResources();

        TextView header = (TextView)rootView.findViewById(ViewIds.report_preview_header);
        header.setText(getString(StringResourceIds.review_information_message));

        SectionDividerView dateTimeDivider = (SectionDividerView)rootView.findViewById(ViewIds.date_time_location_divider);
        TextView dateTimeSection = (TextView)rootView.findViewById(ViewIds.date_time_location_section);
        ImageView dateTimeImage = (ImageView)rootView.findViewById(ViewIds.date_time_location_image);

        SectionDividerView collisionDivider = (SectionDividerView)rootView.findViewById(ViewIds.collision_details_divider);
        TextView collisionSection = (TextView)rootView.findViewById(ViewIds.collision_details_section);
        ImageView collisionImage = (ImageView)rootView.findViewById(ViewIds.collision_details_image);

        SectionDividerView injuriesDivider = (SectionDividerView)rootView.findViewById(ViewIds.injuries_divider);
        TextView injuriesSection = (TextView)rootView.findViewById(ViewIds.injuries_section);

        SectionDividerView photosDivider = (SectionDividerView)rootView.findViewById(ViewIds.photos_divider);
        TextView photosSectionText = (TextView)rootView.findViewById(ViewIds.photos_section_text);
        LinearLayout photosSection = (LinearLayout)rootView.findViewById(ViewIds.photos_section);

        SectionDividerView insuranceDivider = (SectionDividerView)rootView.findViewById(ViewIds.insurance_details_divider);
        LinearLayout insuranceSection = (LinearLayout)rootView.findViewById(ViewIds.insurance_details_section);

        // Of the five dividers, only the date/time divider drops its top line.
        dateTimeDivider.setDividerText(resources.getString(StringResourceIds.date_time_location_title));
        dateTimeDivider.hideTopLine();
        collisionDivider.setDividerText(resources.getString(StringResourceIds.collision_details));
        injuriesDivider.setDividerText(resources.getString(StringResourceIds.injuries_title));
        photosDivider.setDividerText(resources.getString(StringResourceIds.photos_title));
        insuranceDivider.setDividerText(resources.getString(StringResourceIds.insurance_details));

        {
            // Builds paragraphs for the date and the location, each added only when present. A
            // section without data shows a bold "--" instead.
            StringBuilder stringBuilder = new StringBuilder();
            if (dateTimeLocation.hasData()) {
                // Formats a long date style with a short time style, using the default locale.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

                // getDetails is cast to IncidentDateLocationSection, so this section must hold
                // that type. Its calendar, location and photoUri fields are read directly.
                IncidentDateLocationSection dateLocationSection = (IncidentDateLocationSection) dateTimeLocation.getDetails();
                if (dateLocationSection.calendar != null) {
                    stringBuilder.append("<p>");
                    stringBuilder.append(dateFormat.format(dateLocationSection.calendar.getTime()));
                    stringBuilder.append("</p>");
                }
                if (dateLocationSection.location != null && !dateLocationSection.location.isEmpty()) {
                    stringBuilder.append("<p>");
                    stringBuilder.append(dateLocationSection.location);
                    stringBuilder.append("</p>");
                }
                // The photo is shown only when a URI is present. Otherwise the image view is set
                // to GONE and takes no space.
                if (dateLocationSection.photoUri != null) {
                    dateTimeImage.setImageURI(dateLocationSection.photoUri);
                    dateTimeImage.setVisibility(View.VISIBLE);
                } else {
                    dateTimeImage.setVisibility(View.GONE);
                }
            } else {
                stringBuilder.append("<b>--</b>");
            }
            // Html.fromHtml turns the collected paragraphs into styled text, with each <p> as its
            // own block.
            dateTimeSection.setText(Html.fromHtml(stringBuilder.toString()));

        }

        {
            StringBuilder stringBuilder = new StringBuilder();

            // String.format fills the template's %s with a bold Yes or No. When driveable is null,
            // the question is unanswered and it shows a bold "--".
            String driveableTemplate = resources.getString(StringResourceIds.confirm_is_vehicle_drivable);
            stringBuilder.append("<p>");
            if (collisionDetails.driveable != null) {
                stringBuilder.append(String.format(driveableTemplate, String.format("<b>%s</b>", resources.getString(collisionDetails.driveable ? StringResourceIds.yes : StringResourceIds.no))));
            } else {
                stringBuilder.append(String.format(driveableTemplate, "<b>--</b>"));
            }
            stringBuilder.append("</p>");

            stringBuilder.append("<p>");
            // The vehicle count shows "--" when the collision section has no data, and the bold
            // vehicleCount otherwise.
            if (!collisionDetails.hasData()) {
                stringBuilder.append(String.format(resources.getString(StringResourceIds.confirm_vehicles_involved), "<b>--</b>"));
            } else {
                stringBuilder.append(String.format(resources.getString(StringResourceIds.confirm_vehicles_involved), String.format("<b>%s</b>", collisionDetails.vehicleCount)));
            }
            stringBuilder.append("</p>");

            collisionSection.setText(Html.fromHtml(stringBuilder.toString()));

            // A missing photo makes the image INVISIBLE rather than GONE, so it still occupies its
            // space.
            if (collisionDetails.photoUri != null) {
                collisionImage.setImageURI(collisionDetails.photoUri);
            } else {
                collisionImage.setVisibility(View.INVISIBLE);
            }
        }

        {
            StringBuilder stringBuilder = new StringBuilder();

            String injuryTemplate = resources.getString(StringResourceIds.confirm_any_injuries);
            stringBuilder.append("<p>");
            // This local Boolean shadows the injuries field, which is why the section is reached
            // as this.injuries. A null answer means unanswered and renders as "--".
            Boolean injuries = ((InjuriesFragment) this.injuries.getDetails()).getInjuredAnswer();
            if (injuries != null) {
                stringBuilder.append(String.format(injuryTemplate, String.format("<b>%s</b>", resources.getString(injuries ? StringResourceIds.yes : StringResourceIds.no))));
            } else {
                stringBuilder.append(String.format(injuryTemplate, "<b>--</b>"));
            }
            stringBuilder.append("</p>");

            stringBuilder.append("<p>");
            // A null or empty description renders "--". Any text is wrapped in its own <p> before
            // being placed in the template.
            String description = ((InjuriesFragment) this.injuries.getDetails()).getDescription();
            if (description == null || description.isEmpty()) {
                stringBuilder.append(String.format(resources.getString(StringResourceIds.confirm_injuries_description), "<p>--</p>"));
            } else {
                stringBuilder.append(String.format(resources.getString(StringResourceIds.confirm_injuries_description), String.format("<p>%s</p>", description)));
            }
            stringBuilder.append("</p>");

            injuriesSection.setText(Html.fromHtml(stringBuilder.toString()));
        }

        {
            // With no photos, only the message text is shown. Otherwise that text is hidden and
            // the photos are laid out in rows.
            if (!photos.hasData()) {
                photosSectionText.setText(resources.getString(StringResourceIds.confirm_no_photos));
            } else {
                photosSectionText.setVisibility(View.GONE);
                Bitmap[] photosArray = ((IncidentPhotosFragment)photos.getDetails()).getBitmaps();
                // True for an even count, in which case every row gets a right photo.
                boolean isEventCount = (photosArray.length % 2) == 0;
                // Two photos per row; an odd last photo leaves the right slot without the add-photo view
                for(int i = 0; i < photosArray.length; i++) {
                    Bitmap leftBitmap = photosArray[i];
                    Bitmap rightBitmap = null;
                    View driverLayout = layoutInflater.inflate(LayoutRes.incident_photos_section_item, null);
                    EditAvatarImageView leftImageView = (EditAvatarImageView) driverLayout.findViewById(ViewIds.incident_photo_avatar_left);
                    EditAvatarImageView rightImageView = (EditAvatarImageView) driverLayout.findViewById(ViewIds.incident_photo_avatar_right);
                    leftImageView.setAvatarAddPhoto(leftBitmap);
                    // With 3 photos, i=0 pairs photos 0 and 1. At i=2, i+1=3 is not below 3 and
                    // the count is odd, so the right slot is hidden. With 4 photos, isEventCount
                    // holds and the rows pair 0-1 and 2-3.
                    if (isEventCount || (i + 1 < photosArray.length)) {
                        rightBitmap = photosArray[i+1];
                        rightImageView.setAvatarAddPhoto(rightBitmap);
                    } else {
                        rightImageView.setAddPhotoVisible(false);
                    }
                    // Together with the loop's own increment, this advances i by two, giving one
                    // row per pair.
                    i++;
                    photosSection.addView(driverLayout);
                }
            }
        }

        {
            // One block is built for each vehicle in collisionDetails.getVehicleCount().
            // insuranceItems may be null or shorter than that count; a block beyond it gets no
            // item and no images.
            ArrayList<DriverInsuranceAdapter.InsuranceItem> insuranceItems = ((InsuranceDetailsFragment) insuranceDetails.getDetails()).getDrivers();
            for (int i = 0; i < collisionDetails.getVehicleCount(); i++) {
                View driverLayout = layoutInflater.inflate(LayoutRes.incident_insurance_section_item_report_preview, null);
                TextView insuranceDetails = (TextView) driverLayout.findViewById(ViewIds.insurance_details_text);

                // When there are no items at all, the driver number view is hidden, though its
                // background and text are still set below.
                if (insuranceItems == null) {
                    driverLayout.findViewById(ViewIds.driver_number).setVisibility(View.GONE);
                }
                TextView driverNumberView = (TextView)driverLayout.findViewById(ViewIds.driver_number);
                driverNumberView.setBackgroundColor(resources.getColor(ColorRes.primary_background));
                // confirm_driver is formatted with the 1-based driver number, so the first block
                // shows 1, and the result is parsed as HTML.
                driverNumberView.setText(Html.fromHtml(String.format(resources.getString(StringResourceIds.confirm_driver), (i + 1))));

                Bitmap leftImage = null;
                Bitmap rightImage = null;
                DriverInsuranceAdapter.InsuranceItem insuranceItem = null;
                // The index check keeps vehicles beyond the list size from reading past its end.
                // Those vehicles keep null images and a null item.
                if (insuranceItems != null && i < insuranceItems.size()) {
                    insuranceItem = insuranceItems.get(i);
                    leftImage = insuranceItem.getLeftImage();
                    rightImage = insuranceItem.getRightImage();
                }
                EditAvatarImageView leftImageView = (EditAvatarImageView) driverLayout.findViewById(ViewIds.drivers_licence_image);

                // A missing licence image hides its whole container, not just the image view.
                if (leftImage != null) {
                    leftImageView.setAvatarAddPhoto(leftImage);
                } else {
                    driverLayout.findViewById(ViewIds.drivers_licence_container).setVisibility(View.GONE);
                }
                EditAvatarImageView rightImageView = (EditAvatarImageView) driverLayout.findViewById(ViewIds.insurance_card_image);
                if (rightImage != null) {
                    rightImageView.setAvatarAddPhoto(rightImage);
                } else {
                    driverLayout.findViewById(ViewIds.insurance_card_container).setVisibility(View.GONE);
                }
                // When neither image exists, the whole image row is hidden as well, if the layout
                // contains one.
                if (leftImage == null && rightImage == null) {
                    View imagesLayout = driverLayout.findViewById(ViewIds.insurance_image_layout);
                    if (imagesLayout != null) {
                        imagesLayout.setVisibility(View.GONE);
                    }
                }

                // There are three cases. Field texts, when present, are joined with <br/> line
                // breaks. No texts and no images shows a "no insurance details" message. Images
                // without texts leave the text INVISIBLE so it keeps its space.
                if(insuranceItem != null && insuranceItem.getFieldTexts().size() > 0) {
                    StringBuilder insuranceDetailsText = new StringBuilder();
                    for(String text: insuranceItem.getFieldTexts()) {
                        insuranceDetailsText.append(text);
                        insuranceDetailsText.append("<br/>");
                    }
                    insuranceDetails.setText(Html.fromHtml(insuranceDetailsText.toString()));
                    insuranceDetails.setVisibility(View.VISIBLE);
                } else if (leftImage == null && rightImage == null){
                    insuranceDetails.setVisibility(View.VISIBLE);
                    insuranceDetails.setText(resources.getString(StringResourceIds.confirm_no_insurance_details_provided));
                } else {
                    insuranceDetails.setVisibility(View.INVISIBLE);
                }
                insuranceSection.addView(driverLayout);
            }

        }

        Button submitButton = (Button) rootView.findViewById(ViewIds.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking does nothing until setReportData has supplied non-null text.
                if (reportText != null) {
                    // This SENDTO intent with a mailto URI becomes the selector. The system
                    // therefore resolves the launch to an app handling mailto, while the
                    // ACTION_SEND_MULTIPLE intent carries the body, subject and attachments.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                    // The body is the stored HTML report converted to styled text.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(reportText));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringResourceIds.incident_report));
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
                    emailIntent.setSelector(intent);

                    // If no app can handle the intent, the failure is logged, and the analytics
                    // call below is skipped.
                    try {
                        startActivity(emailIntent);
                        AnalyticsFactory.create(getContext()).logIncidentReportSent();
                    } catch (ActivityNotFoundException e) {
                        Log.e("PreviewIncidentReport", "No app available to send the incident report", e);
                    }
                }
            }
        });

        return rootView;
    }
}
