package com.melriro.telematics.trips.scores;

import com.melriro.telematics.profile.UserProfile;

import core.common.provider.result.ResultListener;

/**
 * Обработчик результата запроса профиля
 */
class UserProfileListener implements ResultListener<UserProfile> {
}
