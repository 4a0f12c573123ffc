/*
 * Sends the leaderboard network calls through one provider object per endpoint. Each method
 * creates a fresh request object with mContext and lets that object build its own URL from the
 * arguments. It then calls sendRequest with a Volley method constant and the caller's callback,
 * and adds the object to the inherited mRequestList. The two paths that receive an image file
 * start an AvatarUploadTask instead, which is not added to mRequestList. The overloads that take
 * fewer arguments only delegate, filling in null or -1.
 */
package com.melriro.telematics.leaderboard.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest.ProviderCallback;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboardnav.provider.AvatarUploadTask;
import com.melriro.telematics.leaderboardnav.provider.AvatarUrlProvider;
import com.melriro.telematics.leaderboardnav.provider.FilteredLeaderboardProvider;
import com.melriro.telematics.leaderboardnav.provider.LeaderboardDataProvider;
import com.melriro.telematics.leaderboardnav.provider.LeaderboardOptProvider;
import com.melriro.telematics.leaderboardnav.provider.LeaderboardUserProvider;
import com.melriro.telematics.leaderboardnav.provider.ParticipantsProvider;
import com.melriro.telematics.leaderboardnav.provider.PersonalLeaderboardDeleteProvider;
import com.melriro.telematics.leaderboardnav.provider.PersonalLeaderboardProvider;
import com.melriro.telematics.leaderboardnav.provider.PersonalLeaderboardUpdateProvider;
import com.melriro.telematics.leaderboardnav.provider.UserLeaderboardsProvider;
import com.melriro.telematics.leaderboardnav.provider.UserSearchProvider;
import com.melriro.telematics.leaderboardnav.provider.UserSuggestionsProvider;
import com.melriro.telematics.profile.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardProvider extends BaseProvider {

	public LeaderboardProvider(Context context) {
		super(context);
	}

	/**
	 * Creates a {@link List} of the user ids of the given {@link UserProfile}s.
	 */
	private List<String> extractUserIds(List<UserProfile> profiles) {
		// Keeps the order of the input and adds one id per profile, duplicates included. An empty
		// list gives an empty list, and a null list makes the for-each loop throw a
		// NullPointerException. Example: profiles for users u1 and u2 give [u1, u2].
		List<String> ids = new ArrayList<>();
		for (UserProfile profile : profiles) {
			ids.add(profile.getUserId());
		}
		return ids;
	}

	/**
	 * Sends a POST, not a GET, to the URL that LeaderboardOptProvider builds from optReq. It
	 * passes false as the fourth argument, which the three-argument sendRequest calls in this
	 * class leave out.
	 */
	public void fetchLeaderboard(final boolean optReq, final ProviderCallback<LeaderboardData> responseListener) {
		LeaderboardOptProvider optInRequest = new LeaderboardOptProvider(mContext);
		optInRequest.sendRequest(com.android.volley.Request.Method.POST,
				optInRequest.buildOptUrl(optReq),
				responseListener,
				false);
		// Recorded in the inherited mRequestList, like every other request this class sends
		// through sendRequest.
		mRequestList.add(optInRequest);
	}

	/**
	 * Queues a request when no file is given, otherwise hands the file to an {@link AvatarUploadTask}.
	 */
	public void fetchPersonalLeaderboard(int id, String newName,
										 File file,
										 final ProviderCallback<PersonalLeaderboard> responseListener) {

		// Here the new name goes into the URL together with the id and is sent as a POST, through
		// the same provider type that fetchPersonalLeaderboardForUsers uses for invites.
		if(file  == null){
			PersonalLeaderboardUpdateProvider addUserRequest = new PersonalLeaderboardUpdateProvider(mContext);
			addUserRequest.sendRequest(com.android.volley.Request.Method.POST,
					addUserRequest.buildNameUrl(id, newName),
					responseListener);
			mRequestList.add(addUserRequest);
		}else {
			// The task gets null in the name slot and the existing id. newName sits in the slot
			// where fetchPersonalLeaderboardByName passes its description, and null replaces the
			// user id list. execute is called with an empty Void array.
			new AvatarUploadTask(mContext,
					null,
					id,
					newName,
					null,
					file,
					responseListener).execute(new Void[0]);
		}
	}

	public void fetchPersonalLeaderboardForUsers(int leaderboardId,
												 List<UserProfile> userProfiles,
												 final ProviderCallback<PersonalLeaderboard> responseListener){

		// The whole profile list goes to buildInviteUrl; unlike the upload path of
		// fetchPersonalLeaderboardByName, no ids are extracted here.
		PersonalLeaderboardUpdateProvider addUserRequest = new PersonalLeaderboardUpdateProvider(mContext);
		addUserRequest.sendRequest(com.android.volley.Request.Method.POST,
				addUserRequest.buildInviteUrl(leaderboardId,userProfiles),
				responseListener);
		mRequestList.add(addUserRequest);
	}

	/**
	 * Queues a request when no file is given, otherwise hands the file and the user ids of the
	 * given {@link UserProfile}s to an {@link AvatarUploadTask}.
	 */
	public void fetchPersonalLeaderboardByName(String name,
											   String description,
											   List<UserProfile> userProfileList,
											   File file,
											   final ProviderCallback<PersonalLeaderboard> responseListener) {

		// Without an image, creation is a single POST whose URL is built from the name, the
		// description and the profile list.
		if (file == null) {
			PersonalLeaderboardProvider personalLeaderboardRequest = new PersonalLeaderboardProvider(mContext);
			personalLeaderboardRequest.sendRequest(com.android.volley.Request.Method.POST,
					personalLeaderboardRequest.buildCreateUrl(name, description, userProfileList),
					responseListener);
			mRequestList.add(personalLeaderboardRequest);
		} else {
			// -1 takes the id slot that fetchPersonalLeaderboard fills with a real id. The
			// description sits where that method passes the new name.
			new AvatarUploadTask(mContext,
					name,
					-1,
					description,
					extractUserIds(userProfileList),
					file,
					responseListener).execute(new Void[0]);
		}
	}

	/**
	 * Deletes only the group's image: the DELETE goes to the URL from buildAvatarUrl, unlike
	 * deleteLeaderboard, which deletes the whole group.
	 */
	public void deleteLeaderboardImage(int leaderboardId, final ProviderCallback<Void> responseListener) {
		AvatarUrlProvider deleteLeaderboardProvider = new AvatarUrlProvider(mContext);
		deleteLeaderboardProvider.sendRequest(com.android.volley.Request.Method.DELETE,
				deleteLeaderboardProvider.buildAvatarUrl(leaderboardId),
				responseListener,
				false);
		mRequestList.add(deleteLeaderboardProvider);
	}

	public void deleteLeaderboard(int leaderboardId, final ProviderCallback<Void> responseListener) {
		PersonalLeaderboardDeleteProvider leaderboardDeleteProvider = new PersonalLeaderboardDeleteProvider(mContext);
		leaderboardDeleteProvider.sendRequest(com.android.volley.Request.Method.DELETE,
				leaderboardDeleteProvider.buildDeleteUrl(leaderboardId),
				responseListener,
				false);
		mRequestList.add(leaderboardDeleteProvider);
	}

	public void removeDriver(int leaderBoardId, String userId, ProviderCallback<Void> responseListener) {
		// The DELETE URL is built from both the leaderboard id and the user id.
		LeaderboardUserProvider removeDriver = new LeaderboardUserProvider(mContext);
		removeDriver.sendRequest(com.android.volley.Request.Method.DELETE,
				removeDriver.buildUserUrl(leaderBoardId, userId),
				responseListener,
				false);
		mRequestList.add(removeDriver);
	}

	public void searchDrivers(String name, final ProviderCallback<List<UserProfile>> responseListener) {
		UserSearchProvider userSearchRequest = new UserSearchProvider(mContext);
		// A GET whose URL carries the search name; the callback is typed for a List of
		// UserProfile.
		userSearchRequest.sendRequest(com.android.volley.Request.Method.GET,
				userSearchRequest.buildSearchUrl(name),
				responseListener);
		mRequestList.add(userSearchRequest);
	}

	/**
	 * Here the filter is a plain String, passed with maxResults and orderedBy to
	 * LeaderboardDataProvider. fetchFilteredLeaderboardData instead takes a LeaderboardFilter
	 * object and uses a different provider.
	 */
	public void fetchLeaderboardByFilter(String filter,
										 int maxResults,
										 String orderedBy,
										 ProviderCallback<LeaderboardData> responseListener) {

		LeaderboardDataProvider leaderboardDataRequest = new LeaderboardDataProvider(mContext);
		leaderboardDataRequest.sendRequest(com.android.volley.Request.Method.GET,
				leaderboardDataRequest.buildDataUrl(filter, maxResults, orderedBy),
				responseListener);
		mRequestList.add(leaderboardDataRequest);
	}

	public void fetchDriversForLeaderboard(int leaderboardId, final ProviderCallback<List<UserProfile>> responseListener){
		// Builds a GET URL from the int leaderboard id through ParticipantsProvider.
		ParticipantsProvider participantsRequest = new ParticipantsProvider(mContext);
		participantsRequest.sendRequest(com.android.volley.Request.Method.GET,
				participantsRequest.buildParticipantsUrl(leaderboardId),
				responseListener);
		mRequestList.add(participantsRequest);
	}

	public void fetchPersonalLeaderboards(final String userId,
										  ProviderCallback<List<PersonalLeaderboard>> responseListener) {

		// userId is the only input to the URL; results arrive as a List of PersonalLeaderboard.
		UserLeaderboardsProvider userLeaderboardsRequest = new UserLeaderboardsProvider(mContext);
		userLeaderboardsRequest.sendRequest(com.android.volley.Request.Method.GET,
				userLeaderboardsRequest.buildUserListUrl(userId),
				responseListener);
		mRequestList.add(userLeaderboardsRequest);
	}

	/**
	 * @see #fetchFilteredLeaderboardData(String, String, LeaderboardFilter, ProviderCallback)
	 */
	public void fetchLeaderboardData(String leaderboardId,
									 String sortBy,
									 final ProviderCallback<LeaderboardData> responseListener) {

		// Passes null as the filter, so fetchFilteredLeaderboardData must accept a null
		// LeaderboardFilter on this path.
		fetchFilteredLeaderboardData(leaderboardId, sortBy, null, responseListener);
	}

	public void fetchFilteredLeaderboardData(String leaderboardId,
											 String sortBy,
											 LeaderboardFilter filter,
											 final ProviderCallback<LeaderboardData> responseListener) {

		// filter may be null when called through fetchLeaderboardData. The id here is a String,
		// unlike the int ids of the delete and participant methods.
		FilteredLeaderboardProvider leaderboardRequest = new FilteredLeaderboardProvider(mContext);
		leaderboardRequest.sendRequest(com.android.volley.Request.Method.GET,
				leaderboardRequest.buildFilteredUrl(leaderboardId, sortBy, filter),
				responseListener);
		mRequestList.add(leaderboardRequest);
	}

	public void fetchLeaderboardMembers(final String query, final int limit, final ProviderCallback<List<UserProfile>> responseListener) {

		final UserSuggestionsProvider request = new UserSuggestionsProvider(mContext);

		// limit goes into the URL as given, including the -1 that the two-argument overload
		// passes.
		final String url = request.buildSuggestionsUrl(query, limit);

		request.sendRequest(com.android.volley.Request.Method.GET,
				url,
				responseListener);
		mRequestList.add(request);
	}

	/**
	 * @see #fetchLeaderboardMembers(String, int, ProviderCallback)
	 */
	public void fetchLeaderboardMembers(final String query, final ProviderCallback<List<UserProfile>> responseListener) {
		// Uses -1 as the limit value handed to buildSuggestionsUrl.
		fetchLeaderboardMembers(query, -1, responseListener);
	}
}
