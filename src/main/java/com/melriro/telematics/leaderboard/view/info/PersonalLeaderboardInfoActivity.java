package com.melriro.telematics.leaderboard.view.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.base.view.BaseView.ViewState;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.leaderboard.view.create.CreatePersonalLeaderboardActivity;
import com.melriro.telematics.profile.EditPhotoActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.profile.ViewImageActivity;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.utils.ListDividerDecoration;
import com.melriro.telematics.view.utilities.UiUtils;

import java.io.File;
import java.util.List;

/**
 * The activity that allows user to modify a personal leaderboard.
 */
public class PersonalLeaderboardInfoActivity extends ToolbarAppCompatActivity {

    /**
     * The current leaderboard.
     */
    private PersonalLeaderboard leaderboard;

    /**
     * The updated leaderboard information to be returned from this activity.
     */
    private PersonalLeaderboard updatedLeaderboard;

    /**
     * The leaderboard name.
     */
    private String leaderboardName;

    /**
     * The toolbar.
     */
    private Toolbar toolbar;

    /**
     * The list of leaderboard participants.
     */
    private List<UserProfile> participants;

    /**
     * The leaderboard participants recycler.
     */
    private RecyclerView membersRecycler;

    /**
     * The error message TextView.
     */
    private TextView errorMessage;

    /**
     * The {@link ProgressBar} for when we're loading.
     */
    private ProgressBar progressBar;

    /**
     * The leaderboard info adapter.
     */
    private LeaderboardInfoAdapter adapter;

    private LeaderboardProvider provider;

    private ProgressDialog progressDialog;

    /**
     * The number of requests that are running to update the group.
     */
    private int pendingRequests = 0;

    /**
     * Whether any request of the current save has failed.
     */
    private boolean saveFailed = false;

    /**
     * Order matters here: the leaderboard extra must be read and the views bound before
     * setUpRecycler, because the adapter listeners read leaderboard and the adapter is attached to
     * membersRecycler. The adapter only exists after setUpRecycler, so setLeaderboard must come
     * last. The intent must carry a "PERSONAL_LEADERBOARD" extra, because onStart dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_view_personal_leaderboard_info);

        provider = new LeaderboardProvider(this);
        readLeaderboardExtra();
        bindViews();
        setUpToolbar();
        setUpRecycler();
        adapter.setLeaderboard(leaderboard);
    }

    @Override
    protected String getScreenName() {
        return "PersonalLeaderboardInfo";
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(StringResourceIds.x_info));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes used by this screen: 0 is the photo picker, 1 is the crop screen, and 10
        // is the image viewer. The flow runs picker (0), then crop (1), and the cropped file
        // becomes the adapter's temp image.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    /* Create the cropping intent */
                    Intent answer = new Intent(this, EditPhotoActivity.class);
                    // The whole picker result intent is forwarded, so the crop screen receives the
                    // picked image unchanged.
                    answer.putExtra("BITMAP_INTENT", data);
                    startActivityForResult(answer, 1);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    /* The image has been cropped. Show current image. */
                    Uri uri = data.getParcelableExtra("CROPPED_URI");
                    // Precondition: on success the crop result carries a "CROPPED_URI" extra. Its
                    // path is kept as a local temp file until save or destroy.
                    adapter.setTempImageFile(new File(uri.getPath()));
                }
                break;
            case 10:
                // The viewer answers with its own result codes. A result of 1 restarts the picker
                // to replace the image. A result of 2 discards any cropped temp image and marks
                // the image as removed, so saving deletes it from the server.
                if (resultCode == 1) {
                    pickPhoto();
                } else if (resultCode == 2) {
                    /* The image was deleted in the viewer */
                    adapter.deleteTempImage();
                    adapter.clearImage();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Participants are reloaded on every start, not just on create. Returning from
        // CreatePersonalLeaderboardActivity, which is started without a result, refreshes the
        // member list this way.
        loadParticipants(leaderboard.getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* Inflate the menu; this adds items to the action bar if it is present. */
        getMenuInflater().inflate(MenuResources.save_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cropped temp file is discarded whenever the screen is destroyed. A save only
        // finishes after the upload callback, so the file is no longer needed by then.
        adapter.deleteTempImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation behaves like back: unsaved edits are dropped and no result is set.
            onBackPressed();
            return true;
        } else if (id == ViewIds.save_option) {
            saveLeaderboard();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads in the personal leaderboard extra.
     */
    private void readLeaderboardExtra() {
        leaderboard = getIntent().getParcelableExtra("PERSONAL_LEADERBOARD");
    }

    /**
     * Binds all necessary views to the layout.
     */
    private void bindViews() {
        toolbar = findViewById(ViewIds.toolbar);
        membersRecycler = findViewById(ViewIds.members_recycler);
        errorMessage = findViewById(ViewIds.error_message);
        progressBar = findViewById(ViewIds.progress_bar);
    }

    /**
     * Sets up our toolbar for this screen.
     */
    private void setUpToolbar() {
        configureToolbar(toolbar);
    }

    /**
     * The {@link ViewState#ERROR} state will be shown when there's a problem retrieving the participants in this
     * leaderboard.
     */
    private void showState(ViewState state) {
        switch (state) {
            case DATA:
                membersRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                break;
            case LOADING:
                membersRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
                break;
            case ERROR:
                membersRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                break;
            default:
                /* Do nothing */
                break;
        }
    }

    /**
     * Sets up our recycler view for this screen.
     */
    private void setUpRecycler() {
        /* Set up the adapter for our recycler */
        adapter = new LeaderboardInfoAdapter(this);
        adapter.setAddMemberListener(new LeaderboardInfoAdapter.OnAddMemberListener() {
            @Override
            public void onAddMember() {
                Intent addIntent = new Intent(PersonalLeaderboardInfoActivity.this, CreatePersonalLeaderboardActivity.class);
                addIntent.putExtra("leaderboard_id", leaderboard.getId());
                startActivity(addIntent);
            }
        });
        adapter.setRemoveMemberListener(new LeaderboardInfoAdapter.OnMemberRemoveListener() {
            @Override
            public void onMemberRemove(final String userId) {
                confirmRemoveMember(userId);
            }
        });
        adapter.setImageClickListener(new LeaderboardInfoAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                if (adapter.getTempImageFile() != null || leaderboard.getImageUrl() != null) {
                    /* Start the activity to view the image */
                    Intent intent = new Intent(PersonalLeaderboardInfoActivity.this, ViewImageActivity.class);
                    if (adapter.getTempImageFile() != null) {
                        intent.putExtra("IMAGE_URL", adapter.getTempImageFile().getPath());
                    } else {
                        intent.putExtra("IMAGE_URL", leaderboard.getImageUrl());
                    }
                    startActivityForResult(intent, 10);
                } else {
                    /* There's no group image, begin creating it */
                    pickPhoto();
                }
            }
        });
        adapter.setGroupActionListener(new LeaderboardInfoAdapter.OnGroupActionListener() {
            @Override
            public void onGroupAction() {
                confirmDeleteLeaderboard();
            }
        });
        membersRecycler.setAdapter(adapter);
        membersRecycler.setLayoutManager(new LinearLayoutManager(this));
        membersRecycler.addItemDecoration(new ListDividerDecoration(this, false));
    }

    /**
     * Attempts to retrieve the list of participants in the leaderboard.
     * <p>
     * Any errors encountered while loading will present an error to the user.
     *
     * @param leaderboardId The leaderboard id to retrieve.
     */
    private void loadParticipants(int leaderboardId) {
        showState(ViewState.LOADING);
        provider.fetchDriversForLeaderboard(leaderboardId, new ProviderCallback<List<UserProfile>>(this) {
            @Override
            public void onSuccess(List<UserProfile> result) {
                participants = result;
                adapter.setProfiles(participants);
                showState(ViewState.DATA);
            }

            @Override
            public void onError(int errorCode, String message, String optionalData) {
                super.onError(errorCode, message, optionalData);
                showState(ViewState.ERROR);

                // Server-supplied error text takes precedence over the generic message when it is
                // non-empty.
                if (optionalData != null && !optionalData.isEmpty()) {
                    errorMessage.setText(optionalData);
                } else {
                    errorMessage.setText(StringResourceIds.unable_to_load_participants);
                }
            }
        });
    }

    /**
     * Gets whether this leaderboard has any unsaved changes.
     *
     * @return If the leaderboard has any unsaved changes.
     */
    private boolean hasUnsavedChanges() {
        /* Return if the name has changed or if we have set a temp image */
        return !TextUtils.equals(leaderboard.getName(), leaderboardName)
                || adapter.getTempImageFile() != null;
    }

    /**
     * Returns the intent result that is passed to the previous activity. This will include any changes made to this
     * personal leaderboard.
     *
     * @param provided The updated leaderboard, or null to return the current one.
     */
    private void returnResult(PersonalLeaderboard provided) {
        Intent data = new Intent();
        // A save that only deleted the image leaves updatedLeaderboard null, so the original
        // leaderboard is returned instead.
        if (provided == null) {
            provided = leaderboard;
        }
        if (provided.getImageUrl() != null) {
            /* The leaderboard avatar was removed, clear it */
            if (adapter.isImageRemoved()) {
                // The returned copy has its image URL cleared, so the caller stops showing the
                // removed avatar.
                provided.setImageUrl(null);
            }
            UiUtils.cancelPendingRequests(this);
        }
        data.putExtra("PERSONAL_LEADERBOARD", provided);
        setResult(RESULT_OK, data);
    }

    /**
     * Saves the current state of the leaderboard.
     */
    private void saveLeaderboard() {
        /* Save the name, we need to update it */
        leaderboardName = adapter.getNameText();
        // hasName holds the result of hasUnsavedChanges: true if the name differs or a temp image
        // is set. Either case needs an update request.
        final boolean hasName = hasUnsavedChanges();
        // Validation runs before the change check, so an invalid name blocks the save even when
        // nothing else changed. Accepted lengths run from 2 to 50 characters. For example, "A" (1
        // character) is rejected, "Ab" (2) is accepted, and a 51-character name is rejected.
        if (leaderboardName.length() == 0) {
            /* Leaderboard name must be entered */
            UiUtils.setTooltip(membersRecycler, getString(StringResourceIds.enter_leaderboard_name));
        } else if (leaderboardName.length() < 2 || leaderboardName.length() > 50) {
            /* Length is not within capicity */
            UiUtils.setTooltip(membersRecycler, getString(StringResourceIds.leaderboard_length_restriction));
        } else if (hasName || adapter.isImageRemoved()) {
            saveFailed = false;
            /* Show progress dialog */
            progressDialog = showProgressDialog(getString(StringResourceIds.saving));
            // showProgressDialog builds a new dialog on every call, and it is only shown while the
            // activity is still alive.
            if (!progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.show();
            }

            if (hasName) {
                /* Name has changed, update it right now */
                pendingRequests++;
                provider.fetchPersonalLeaderboard(leaderboard.getId(), leaderboardName, adapter.getTempImageFile(), new ProviderCallback<PersonalLeaderboard>(this) {
                    @Override
                    public void onSuccess(PersonalLeaderboard result) {
                        pendingRequests--;
                        updatedLeaderboard = result;
                        finishIfSaved();
                    }

                    @Override
                    public void onError(int errorCode, String message, String optionalData) {
                        super.onError(errorCode, message, optionalData);
                        // On error the count still drops, but finishIfSaved is not called. The
                        // screen stays open with the error shown so the user can retry.
                        pendingRequests--;
                        saveFailed = true;

                        // Callbacks can arrive after the activity is gone, so the dialog is only
                        // dismissed while it is alive.
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        // The server-supplied text is preferred. Blank or null text falls back to
                        // the generic update message.
                        UiUtils.setTooltip(findViewById(android.R.id.content), optionalData == null || optionalData.trim().isEmpty() ? getString(StringResourceIds.unable_to_update_lb) : optionalData);
                    }
                });
            }

            if (adapter.isImageRemoved()) {
                /* The image has been removed, delete it from the server */
                pendingRequests++;
                provider.deleteLeaderboardImage(leaderboard.getId(), new ProviderCallback<Void>(this) {
                    @Override
                    public void onSuccess(Void result) {
                        pendingRequests--;
                        finishIfSaved();
                    }

                    @Override
                    public void onError(int errorCode, String message, String optionalData) {
                        super.onError(errorCode, message, optionalData);
                        pendingRequests--;
                        saveFailed = true;

                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        UiUtils.setTooltip(findViewById(android.R.id.content), optionalData == null || optionalData.trim().isEmpty() ? getString(StringResourceIds.unable_to_update_lb) : optionalData);
                    }
                });
            }
        } else {
            /* No fields were changed, return to original screen */
            finish();
        }
    }

    /**
     * Checks if all pending requests have finished without error, if so returns to the previous screen.
     */
    private void finishIfSaved() {
        if (pendingRequests == 0 && !saveFailed) {
            // updatedLeaderboard may still be null here, in which case returnResult falls back to
            // the original leaderboard.
            returnResult(updatedLeaderboard);
            if (progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Opens a picker.
     */
    private void pickPhoto() {
        final Intent intent = ImageUtils.createImagePickerIntent(this,
                getString(StringResourceIds.action_sheet_description));
        startActivityForResult(intent, 0);
    }

    /**
     * The user would like to remove a member, confirm with them again first.
     *
     * @param removed The user to remove.
     */
    private void confirmRemoveMember(final String removed) {
        // Removing your own id means leaving the group, so the dialog uses the leave wording
        // instead of the remove-member wording.
        final boolean isLeaving = SessionManager.loadUserId(this).equals(removed);

        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitleRes(isLeaving ? StringResourceIds.leaderboard_leave_group_alert_message_title : StringResourceIds.delete_leaderboard_member_title);
        builder.setMessageRes(isLeaving ? StringResourceIds.leave_leaderboard_message : StringResourceIds.delete_leaderboard_member_message);
        builder.setPositiveButtonRes(isLeaving ? StringResourceIds.leaderboard_leave_confirmation_alert_button_confirm_title : StringResourceIds.OK);
        builder.setNegativeButtonRes(StringResourceIds.cancel);
        builder.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                removeMember(removed);
            }
        });
    }

    /**
     * Removes the specified member from the group.
     *
     * @param memberId The id of the member to remove.
     */
    private void removeMember(final String memberId) {
        progressDialog = showProgressDialog(getString(StringResourceIds.in_progress));
        if (!progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.show();
        }
        provider.removeDriver(leaderboard.getId(), memberId, new ProviderCallback<Void>(this) {
            @Override
            public void onSuccess(Void result) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }

                // After leaving the group the user can no longer view it, so the whole flow is
                // closed. Removing anyone else only updates the list in place.
                if (SessionManager.loadUserId(PersonalLeaderboardInfoActivity.this).equals(memberId)) {
                    returnToTelematics();
                } else {
                    adapter.removeMember(memberId);
                }
            }

            @Override
            public void onError(int errorCode, String message, String optionalData) {
                super.onError(errorCode, message, optionalData);
                /* Dismiss the dialog as necessary, unless the screen is dead */
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                UiUtils.setTooltip(findViewById(android.R.id.content), PersonalLeaderboardInfoActivity.this.getString(StringResourceIds.unable_to_complete));
            }
        });
    }

    /**
     * Creates a progress dialog.
     *
     * @param message The message of the progress dialog we wish to display.
     * @return The created progress dialog.
     */
    private ProgressDialog showProgressDialog(final String message) {
        return UiUtils.createProgressDialog(this, message);
    }

    /**
     * The user would like to delete the leaderboard.
     */
    private void confirmDeleteLeaderboard() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(getString(StringResourceIds.delete_leaderboard_title, leaderboard.getName()));
        builder.setMessageRes(StringResourceIds.delete_leaderboard_message);
        builder.setPositiveButtonRes(StringResourceIds.leaderboard_delete_confirmation_alert_button_confirm_title);
        builder.setNegativeButtonRes(StringResourceIds.cancel);
        builder.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                deleteLeaderboard();
            }
        });
    }

    /**
     * Delete the leaderboards, as the user is the group admin.
     */
    private void deleteLeaderboard() {
        progressDialog = showProgressDialog(getString(StringResourceIds.deleting));
        if (!progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.show();
        }
        provider.deleteLeaderboard(leaderboard.getId(), new ProviderCallback<Void>(this) {
            @Override
            public void onSuccess(Void result) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }

                returnToTelematics();
            }

            @Override
            public void onError(int errorCode, String message, String optionalData) {
                super.onError(errorCode, message, optionalData);
                /* Dismiss the dialog as necessary, unless the screen is dead */
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                UiUtils.setTooltip(findViewById(android.R.id.content), PersonalLeaderboardInfoActivity.this.getString(StringResourceIds.unable_to_delete_leaderboard));
            }
        });
    }

    /**
     * Return to the telematics section by exiting all activities inbetween.
     */
    private void returnToTelematics() {
        Intent returnIntent = new Intent(this, TelematicsActivity.class);
        // CLEAR_TOP with SINGLE_TOP pops every activity above an existing TelematicsActivity,
        // including this one, and reuses that instance instead of creating a new one.
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(returnIntent);
    }

}
