/*
 * Builds the last step of creating a personal leaderboard: the user enters a name, can attach an
 * image, reviews the drivers already selected in the shared repository and taps create. The name
 * and image are read from the repository when the view is built and written back by saveState, so
 * they survive leaving the page and coming back. Tapping the image opens the picker when none is
 * set, or the image viewer otherwise. A picked image goes through the photo editor, whose cropped
 * URI becomes imageFile. Create checks the name, then sends the user id, name, selected drivers
 * and image, and closes the host activity on success.
 */
package com.melriro.telematics.leaderboard.view.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.base.ui.StateSaver;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.provider.LeaderboardDataRepository.LeaderboardDataRepositoryProvider;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.profile.EditPhotoActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.profile.ViewImageActivity;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.utils.TextHelper;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.CircleImageView;

import java.io.File;

/**
 * Fragment for creating Personal Leaderboard
 *
 */
public class CreateLeaderboardFragment extends AnalyticsFragment implements StateSaver {

    /**
     * Created in onCreateView, so requests can be made only after the view exists.
     */
    private LeaderboardProvider provider;
    private LeaderboardDataRepositoryProvider repositoryProvider;
    private TextInputEditText nameInput;
    private RecyclerView selectedDriversList;
    private CircleImageView imageView;
    /**
     * Null means no image. It is restored from the repository, replaced by the photo editor's
     * result and cleared by deleteTempImage.
     */
    private File imageFile;
    private static final String TAG = CreateLeaderboardFragment.class.getSimpleName();

    /**
     * Shows a creating dialog and sends the user id, the name, the repository's selected drivers
     * and imageFile, which may be null. Success dismisses the dialog and closes the host activity;
     * an error shows a tooltip, then dismisses the dialog.
     */
    private void createLeaderboard(String name) {
        final ProgressDialog progress = createProgressDialog();
        if (!progress.isShowing() && !getHostActivity().isDestroyed()) {
            progress.show();
        }
        provider.fetchPersonalLeaderboardByName(SessionManager.loadUserId(getHostActivity()), name,
                repositoryProvider.getLeaderboardDataRepository().getSelectedDrivers(), imageFile, new ProviderCallback<PersonalLeaderboard>(getHostActivity()) {
                    @Override
                    public void onSuccess(PersonalLeaderboard data) {
                        if (progress.isShowing() && !CreateLeaderboardFragment.this.getHostActivity().isDestroyed()) {
                            progress.dismiss();
                        }
                        CreateLeaderboardFragment.this.getHostActivity().finish();
                    }

                    @Override
                    public void onError(int responseCode, String errorCode, String errorMessage) {
                        super.onError(responseCode, errorCode, errorMessage);
                        // The message is trimmed, so one made only of spaces falls back to the
                        // generic create error.
                        if (errorMessage != null && errorMessage.trim().length() > 0) {
                            UiUtils.setTooltip(getView(), errorMessage);
                        } else {
                            UiUtils.setTooltip(getView(), getString(StringResourceIds.plb_create_error));
                        }
                        if (progress.isShowing() && !CreateLeaderboardFragment.this.getHostActivity().isDestroyed()) {
                            progress.dismiss();
                        }
                    }
                });
    }

    private ProgressDialog createProgressDialog() {
        return UiUtils.createProgressDialog(getHostActivity(), getString(StringResourceIds.creating));
    }

    /**
     * Fills the header with the signed-in user as admin. If the session has no profile, the error
     * is logged and the tooltip is posted to root, so it runs once the view is attached.
     */
    private void setupUserHeader(View root) {
        CircleImageView avatarView = (CircleImageView) root.findViewById(ViewIds.user_avatar);
        TextView nameView = (TextView) root.findViewById(ViewIds.user_display_name);
        TextView statusView = (TextView) root.findViewById(ViewIds.user_status);
        statusView.setText(StringResourceIds.admin);
        UserProfile profile = SessionManager.getInstance().loadUserProfile(getHostActivity());
        if (profile != null) {
            avatarView.setPlaceholder(DrawableResources.avatar_placeholder);
            UiUtils.loadImage(getHostActivity(), profile.getAvatar(), avatarView);
            nameView.setText(profile.buildDisplayLabel(true));
        } else {
            Log.e(TAG, "Unable to get user info. UserProfile in session is null");
            final String error = getString(StringResourceIds.unexpected_error);
            root.post(() -> UiUtils.setTooltip(root, error));
        }
    }

    /**
     * The grid has 5 columns, so 7 selected drivers take two rows of 5 and 2; nested scrolling is
     * turned off for this list.
     */
    private void setupDriversList() {
        final SelectedDriversAdapter adapter = new SelectedDriversAdapter(repositoryProvider.getLeaderboardDataRepository());
        selectedDriversList.setAdapter(adapter);
        selectedDriversList.setLayoutManager(new GridLayoutManager(getHostActivity(), 5));
        selectedDriversList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LeaderboardDataRepositoryProvider) {
            repositoryProvider = (LeaderboardDataRepositoryProvider) context;
        } else {
            throw new IllegalStateException("Activity should implement LeaderboardDataRepositoryProvider interface!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupToolbar runs before the other views are found, so the action bar and menu are ready
        // before the fields are filled.
        View root = inflater.inflate(LayoutRes.fragment_create_personal_leaderboard, container, false);
        setupToolbar(root);
        selectedDriversList = (RecyclerView) root.findViewById(ViewIds.selected_drivers_recycler);
        nameInput = (TextInputEditText) root.findViewById(ViewIds.leaderboard_name);
        imageView = (CircleImageView) root.findViewById(ViewIds.leaderboard_image);

        // Restores what saveState last wrote, so a name typed before leaving this page is shown
        // again.
        nameInput.setText(repositoryProvider.getLeaderboardDataRepository().getLeaderboardName());
        imageFile = repositoryProvider.getLeaderboardDataRepository().getImageFile();
        if (imageFile != null) {
            imageView.setImageURI(Uri.parse(imageFile.getPath()));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an image set, the viewer opens under request code 10, whose result
                // onActivityResult handles.
                if (imageFile != null) {
                    Intent i = new Intent(getHostActivity(), ViewImageActivity.class);
                    i.putExtra("IMAGE_URL", imageFile.getPath());
                    startActivityForResult(i, 10);
                } else {
                    pickImage();
                }
            }
        });
        TextView listName = (TextView) root.findViewById(ViewIds.title);
        listName.setText(StringResourceIds.invited_drivers);
        setupDriversList();
        setupUserHeader(root);
        provider = new LeaderboardProvider(getHostActivity());
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.menu_create_personal_leaderboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The name is checked in order: empty, then length outside 2 to 50 inclusive, then
        // TextHelper's character check. For example, "A" gets the length tooltip, and so does a
        // 51-character name; a 2-character name passes this step.
        if (itemId == ViewIds.action_create) {
            // Create personal leaderboard
            if (nameInput != null) {
                if (nameInput.getText().toString().isEmpty()) {
                    UiUtils.setTooltip(getView(), getString(StringResourceIds.error_enter_leaderboard_name));
                } else if (nameInput.getText().length() < 2 || nameInput.getText().length() > 50) {
                    UiUtils.setTooltip(getView(), getString(StringResourceIds.leaderboard_length_restriction));
                } else if (!TextHelper.isValidText(nameInput.getText())) {
                    UiUtils.setTooltip(getView(), getString(StringResourceIds.edit_profile_invalid));
                } else {
                    createLeaderboard(nameInput.getText().toString());
                }
            }
            return true;
        } else if (itemId == android.R.id.home) {
            getHostActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unlike the add-drivers screen, this title stays fixed on the invite string.
     */
    private void setupToolbar(View rootView) {
        AppCompatActivity activity = (AppCompatActivity) getHostActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.invite));
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setHasOptionsMenu(true);
    }

    @Override
    protected String getScreenName() {
        return "CreatePersonalLeaderboard";
    }

    /**
     * Needs the view to exist, since it reads nameInput; stores the current name and image file in
     * the repository.
     */
    @Override
    public void saveState() {
        repositoryProvider.getLeaderboardDataRepository().setLeaderboardName(nameInput.getText().toString());
        repositoryProvider.getLeaderboardDataRepository().setImageFile(imageFile);
    }

    /**
     * Request code 0 marks the picker result in onActivityResult.
     */
    private void pickImage() {
        Intent pickIntent = ImageUtils.createImagePickerIntent(getHostActivity(), getString(StringResourceIds.action_sheet_description));
        startActivityForResult(pickIntent, 0);
    }

    /**
     * The image flow chains three results: the picker (0) opens the editor with the picker's
     * Intent, the editor (1) returns the cropped URI that becomes imageFile, and the viewer (10)
     * asks to pick again or to remove the image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Intent editPhotoIntent = new Intent(getHostActivity(), EditPhotoActivity.class);
                    editPhotoIntent.putExtra("BITMAP_INTENT", data);
                    startActivityForResult(editPhotoIntent, 1);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The editor is expected to return the cropped image under CROPPED_URI
                    // whenever it reports RESULT_OK.
                    Uri uri = data.getParcelableExtra("CROPPED_URI");
                    imageFile = new File(uri.getPath());
                    imageView.setImageDrawable(Drawable.createFromPath(uri.getPath()));
                }
                break;
            // Result of the image viewer: 1 picks a new image, 2 removes the current one
            case 10:
                if (resultCode == 1) {
                    this.pickImage();
                } else if (resultCode == 2) {
                    this.deleteTempImage();
                    // With imageFile now null, the next tap on the image opens the picker again.
                    imageView.setImageBitmap(null);
                }
                break;
            default:
                // Request codes not listed here go to the parent fragment.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Deletes the temporary image
     */
    public void deleteTempImage() {
        if (this.imageFile != null) {
            Boolean isDeleted = this.imageFile.delete();
            if (!isDeleted) {
                Log.e(TAG, "Failed to delete temporary mUserProfile image " + this.imageFile);
            }
            this.imageFile = null;
        }
    }
}
