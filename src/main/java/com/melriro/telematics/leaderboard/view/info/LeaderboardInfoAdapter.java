/*
 * Builds the edit screen list for a personal leaderboard: a header row with an editable name and
 * image, a section title, an add-member row shown only to the owner, one row per member, and a
 * final delete-or-leave action row. setLeaderboard decides ownership and the number of header
 * rows, setProfiles supplies the members, and every adapter position is mapped to a profile by
 * subtracting headerCount. The header's name field and image view are kept on the adapter after
 * binding, so the hosting screen can read the typed name, swap in a local image file or clear the
 * image; each of these rebinds the header row. User actions are passed out through the four
 * listener interfaces rather than handled here.
 */
package com.melriro.telematics.leaderboard.view.info;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.CircleImageView;
import com.melriro.telematics.views.CircleImageWithRemoveButton;
import com.melriro.telematics.views.TextViewHolder;
import com.melriro.telematics.views.TitleViewHolder;

import java.io.File;
import java.util.List;

public class LeaderboardInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "a";

    /**
     * Used for the signed-in user id, strings, image loading and the add button colour; inflation
     * uses the parent's context instead.
     */
    private Context context;
    private PersonalLeaderboard leaderboard;
    private List<UserProfile> profiles;
    /**
     * Rows before the first member: 3 for the owner (header, title, add-member) and 2 otherwise.
     * It is set only in setLeaderboard, so it is 0 until then.
     */
    private int headerCount;
    private OnAddMemberListener addMemberListener;
    private OnMemberRemoveListener removeMemberListener;
    private OnImageClickListener imageClickListener;
    /**
     * Signed-in user's id and, below, whether that user owns the leaderboard; both are computed in
     * setLeaderboard and choose the member row types and the wording and action of the last row.
     */
    private String currentUserId;
    private boolean isOwner;

    /**
     * Name typed into the header before the image was tapped. When set, it wins over the
     * leaderboard's own name on rebind, so a header refresh does not lose the edit; setLeaderboard
     * clears it.
     */
    private String leaderboardName;
    /**
     * Local image picked for the header; it is shown in preference to the remote image until
     * deleted.
     */
    private File tempImageFile;
    /**
     * True after clearImage until a new temp file is set; it makes the header show the camera
     * placeholder instead of the remote image.
     */
    private boolean imageRemoved = false;

    /**
     * Views of the most recently bound header, kept so clearImage and getNameText can reach them;
     * they are null until the header row has been bound.
     */
    private TextView nameTextView;
    private CircleImageView imageView;

    private OnGroupActionListener groupActionListener;


    public LeaderboardInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Converts an index into profiles to an adapter position; e.g. with headerCount 3, profile 0
     * sits at position 3.
     */
    private int toAdapterPosition(int profilePosition) {
        return profilePosition + headerCount;
    }

    // 3: member row with a remove button (owner viewing another member), 4: plain member row
    private int getMemberViewType(int position) {
        // The argument is an adapter position. The owner's own row gets type 4, so it has no
        // remove button.
        return isOwner && !getProfileAt(position).getUserId().equals(currentUserId) ? 3 : 4;
    }

    /**
     * Rebinds only row 0, the header, so the image and name are refreshed without touching member
     * rows.
     */
    private void refreshHeader() {
        notifyItemChanged(0);
    }

    /**
     * Copies the current header text into leaderboardName so the next header bind shows it.
     */
    private void saveNameFromInput() {
       leaderboardName = nameTextView.getText().toString();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 0 header, 1 section title, 2 add-member, 3 member with remove button, 4
        // plain member, 5 delete-or-leave action; any other value returns null.
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_edit_leaderboard, parent, false);
                return new LeaderboardHeaderViewHolder(header);
            case 1:
                View pageTitle = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_header, parent, false);
                return new TitleViewHolder(pageTitle);
            case 2:
                View addView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_add_member, parent, false);
                return new AddMemberViewHolder(addView);

            case 3:
                //member row with a remove button, shown to the owner for the other members
                View memberWithDel = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_leaderboard_info_with_del, parent, false);
                MemberWithRemoveViewHolder memberWithRemoveViewHolder = new MemberWithRemoveViewHolder(memberWithDel);
                memberWithRemoveViewHolder.avatar.setPlaceholder(DrawableResources.avatar_placeholder);
                return memberWithRemoveViewHolder;
            case 4:
                View memberInfo = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_leaderboard_info, parent, false);
                MemberViewHolder memberViewHolder = new MemberViewHolder(memberInfo);
                memberViewHolder.avatar.setPlaceholder(DrawableResources.avatar_placeholder);
                return new MemberViewHolder(memberInfo);
            case 5:
                View actionView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_action_text, parent, false);
                return new TextViewHolder(actionView);
        }
        return null;
    }

    /**
     * Blanks the header image, drops any local file and marks the image as removed, so
     * isImageRemoved reports true and the next header bind shows the camera placeholder.
     */
    public void clearImage() {
        imageView.setImageBitmap(null);
        deleteTempImage();
        imageRemoved = true;
    }

    /**
     * Deletes the picked local file if there is one. A failed delete is only logged, and the
     * reference is dropped either way, so the refreshed header falls back to the placeholder or
     * the remote image.
     */
    public void deleteTempImage() {
        if (tempImageFile != null) {
            Boolean deleted = tempImageFile.delete();
            if (!deleted) {
                Log.w(TAG, "Failed to delete temporary mUserProfile image " + tempImageFile);
            }
            tempImageFile = null;
        }
        refreshHeader();
    }

    /**
     * Removes the first profile whose id matches and announces the removal at its adapter
     * position; e.g. profile index 1 with headerCount 3 is position 4. An unknown id changes
     * nothing, and profiles must already be set.
     */
    public void removeMember(String userId) {

        for (int i = 0; i < profiles.size(); i++) {
           UserProfile up = profiles.get(i);
           if (up.getUserId().equals(userId)) {
               profiles.remove(up);
               notifyItemRemoved(toAdapterPosition(i));
               break;
             }

        }
    }

    public File getTempImageFile() {
        return tempImageFile;
    }

    /**
     * Reads the live header text, or returns null if the header has not been bound yet.
     */
    public String getNameText() {
        return nameTextView != null ? nameTextView.getText().toString() : null;
    }

    /**
     * Takes an adapter position, not a profile index: header positions and positions past the last
     * member, including the action row, give null. With headerCount 2 and three profiles,
     * positions 2 to 4 map to profiles 0 to 2.
     */
    public UserProfile getProfileAt(int profilePosition) {
        if (profilePosition < headerCount || profilePosition >= profiles.size() + headerCount) {
            return null;
        }
        return profiles.get(profilePosition - headerCount);
    }

    public boolean isImageRemoved() {
        return imageRemoved;
    }

    /**
     * Must be called before the list is shown, because it sets headerCount and isOwner, which
     * every position calculation relies on. The typed name and any local image are discarded
     * first, so the new leaderboard's own values are shown.
     */
    public void setLeaderboard(PersonalLeaderboard leaderboard) {
        leaderboardName = null;
        deleteTempImage();
        this.leaderboard = leaderboard;

        currentUserId = SessionManager.loadUserId(context);
        isOwner = currentUserId.equals(leaderboard.getOwnerId());
        headerCount = isOwner ? 3 : 2;
        // The number of rows changes with headerCount, so every row is bound again.
        notifyDataSetChanged();
    }

    /**
     * Stores a newly picked local image and cancels an earlier removal, then rebinds the header so
     * it shows the file.
     */
    public void setTempImageFile(File tempImageFile) {
        this.tempImageFile = tempImageFile;
        imageRemoved = false;
        refreshHeader();
    }

    public void setAddMemberListener(OnAddMemberListener addMemberListener) {
        this.addMemberListener = addMemberListener;
    }

    public void setGroupActionListener(OnGroupActionListener groupActionListener) {
        this.groupActionListener = groupActionListener;
    }

    public void setRemoveMemberListener(OnMemberRemoveListener removeMemberListener) {
        this.removeMemberListener = removeMemberListener;
    }

    public void setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public int getItemCount() {
        // Header rows, plus one per member, plus the final action row; e.g. an owner with two
        // members gives 3 + 1 + 2 = 6. A null profile list counts as empty.
        return headerCount + 1 + (profiles != null ? profiles.size() : 0);
    }

    public void setProfiles(List<UserProfile> profiles ) {
        this.profiles = profiles;

        // Rows are added or removed with the list, so every row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An owner with two members gets 0 header, 1 title, 2 add-member, 3 and 4 members, and 5
        // action. A non-owner with two members gets 0 and 1, then members at 2 and 3 and the
        // action at 4.
        if (position == 0) return 0;

        if (position == 1) return 1;

        // Position 2 is the add-member row only for the owner; for others it is the first member.
        // When it is also the last row (a non-owner with no members), the action-row check below
        // applies instead.
        if (position == 2 && position != getItemCount() - 1) {
            return isOwner ? 2 : getMemberViewType(position);
        }

            if (position == getItemCount() - 1) return 5;

            return getMemberViewType(position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header shows the saved typed name if there is one, otherwise the leaderboard's name,
        // and its views are kept on the adapter.
        if (holder instanceof LeaderboardHeaderViewHolder) {
            LeaderboardHeaderViewHolder headerHolder = ((LeaderboardHeaderViewHolder) holder);
            if (leaderboardName != null) {
                headerHolder.nameView.setText(leaderboardName);
            } else {
                headerHolder.nameView.setText(leaderboard.getName());
            }
            nameTextView = headerHolder.nameView;

            imageView = headerHolder.imageView;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The typed name is saved before handing off, so if the image change later
                    // refreshes the header, the edit is kept.
                    saveNameFromInput();
                    if (imageClickListener != null) imageClickListener.onImageClick();
                }
            });

            // Image precedence: the picked local file, then the removed-image placeholder, then
            // the leaderboard's remote image.
            if (tempImageFile != null) {
                imageView.setImageURI(Uri.fromFile(tempImageFile));
            } else if (imageRemoved) {
                imageView.setPlaceholder(DrawableResources.circle_cameral);
            } else {
                UiUtils.loadImage(context, leaderboard.getImageUrl(), headerHolder.imageView);
            }
        }

        else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(context.getString(StringResourceIds.participating_drivers));
        }

        else if (holder instanceof MemberViewHolder) {
            final MemberViewHolder memberViewHolder = ((MemberViewHolder) holder);
            final UserProfile profile = getProfileAt(position);

            memberViewHolder.nameView.setText(profile.buildDisplayLabel(true));

            CircleImageView avatar = memberViewHolder.avatar;
            // The avatar is cleared first so a recycled row does not keep the previous member's
            // picture while the new one loads.
            avatar.setImageBitmap(null);
            UiUtils.loadImage(context, profile.getAvatar(), avatar);

            memberViewHolder.statusView.setText(profile.getPersonalLeaderboardStatus().getLocalizedName(context));
        }

        else if (holder instanceof MemberWithRemoveViewHolder) {
            MemberWithRemoveViewHolder memberHolder = ((MemberWithRemoveViewHolder) holder);
            final UserProfile profile = getProfileAt(position);
            memberHolder.nameView.setText(profile.buildDisplayLabel(true));
            memberHolder.statusView.setText(profile.getPersonalLeaderboardStatus().getLocalizedName(context));

            CircleImageWithRemoveButton avatar = memberHolder.avatar;
            avatar.setImageBitmap(null);
            avatar.setImage(profile.getAvatar());
            // The listener captures this row's profile, so the remove callback gets that member's
            // id.
            avatar.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (removeMemberListener != null) {
                        removeMemberListener.onMemberRemove(profile.getUserId());
                    }
                }
            });
        }
        else if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // The owner sees the delete-group text and triggers groupActionListener. Any other
            // member sees the leave-group text and is reported through removeMemberListener with
            // their own id.
            if (isOwner) {
                textViewHolder.text.setText(StringResourceIds.delete_group);
            } else {
                textViewHolder.text.setText(StringResourceIds.leave_group);
            }
            textViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOwner) {
                        if (groupActionListener != null) {
                            groupActionListener.onGroupAction();
                        }
                    } else {
                        if (removeMemberListener != null) {
                            removeMemberListener.onMemberRemove(currentUserId);
                            // The whole list is rebound after the leave request is handed on.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the hosting screen; each is optional and is checked for null when the click
     * happens.
     */
    public interface OnAddMemberListener {
        void onAddMember();
    }

    public interface OnGroupActionListener {
        void onGroupAction();
    }

    public interface OnMemberRemoveListener {
        void onMemberRemove(String userId);
    }

    public interface OnImageClickListener {
        void onImageClick();
    }

    /**
     * Plain member row (type 4): avatar, display label and localized leaderboard status.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView statusView;

        MemberViewHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageView) itemView.findViewById(ViewIds.user_avatar);
            nameView =  itemView.findViewById(ViewIds.user_display_name);
            statusView = itemView.findViewById(ViewIds.user_status);
        }
    }

    /**
     * Member row (type 3) whose avatar view carries a remove button.
     */
    private class MemberWithRemoveViewHolder extends RecyclerView.ViewHolder {
        CircleImageWithRemoveButton avatar;
        TextView nameView;
        TextView statusView;

        MemberWithRemoveViewHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageWithRemoveButton) itemView.findViewById(ViewIds.user_avatar);
            nameView =  itemView.findViewById(ViewIds.user_display_name);
            statusView = itemView.findViewById(ViewIds.user_status);
        }
    }

    private class LeaderboardHeaderViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageView;
        TextView nameView;

        LeaderboardHeaderViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(ViewIds.leaderboard_image);
            nameView =  itemView.findViewById(ViewIds.leaderboard_name);
        }
    }

    private class AddMemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView addButton;

        AddMemberViewHolder(View itemView) {
            super(itemView);

            addButton =  itemView.findViewById(ViewIds.add_button);
            // Tints the add button with the primary action colour, multiplied over the image.
            addButton.setColorFilter(ContextCompat.getColor(context, ColorRes.primary_action), PorterDuff.Mode.MULTIPLY);

            // The whole row is clickable. The listener field is read at click time, so it can be
            // set after rows exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addMemberListener != null) addMemberListener.onAddMember();
                }
            });
        }
    }
}
