/*
 * Serves trip scores through a single shared instance, answering from in-memory caches when it can
 * and otherwise asking TripProvider. getTripScore first looks up the last recorded outcome for the
 * vehicle, then for the user: a recorded trip id leads to the score in tripScoreCache, and a
 * recorded error is replayed. On a miss, fetchTripScore requests the score through ResultCallback
 * and caches it under its own trip id. storeAndNotify then records the trip id or error under the
 * vehicle id, or under the user id when there is no vehicle id. Every cache is an ExpiringCache
 * whose entries lapse five minutes after they are stored.
 */
package com.melriro.telematics.trips.scores;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.SpeedDetails;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.logbook.model.LogbookEntry;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.provider.TripProvider;

import core.common.provider.result.ProviderError;
import core.common.provider.result.ResultListener;

import java.util.HashMap;
import java.util.List;

/**
 * Класс для получения оценок
 */
public class TripScoreManager {

    /**
     * Created by getInstance on first use and kept for the process, so the caches below live as
     * long as it does.
     */
    private static TripScoreManager instance;

    /**
     * Log tag for the cache-hit messages written by ExpiringCache.load.
     */
    private static final String TAG = "b";

    /**
     * When false, tryCachedScore always returns false, fetchTripScore always asks the provider,
     * and no score or outcome is stored; the constructor sets it true.
     */
    private boolean cacheEnabled;
    /**
     * Created on the first fetch from that call's context and reused for every later fetch.
     */
    private TripProvider tripProvider;
    /**
     * Keyed by trip id; filled from provider results in fetchTripScore and read through the trip
     * ids recorded in the two request caches.
     */
    private final TripScoreCache tripScoreCache;
    /**
     * Последнее состояние запросов по пользователям
     */
    private final ResultCache userRequestCache;
    /**
     * Последнее состояние запросов по автомобилям
     */
    private final ResultCache vehicleRequestCache;

    /**
     * Получить единственный экземпляр класса
     * @return единственный экземпльяр класса
     */
    public static TripScoreManager getInstance() {
        // The first call creates the instance; later calls return that same one.
        if (instance == null) {
            instance = new TripScoreManager();
        }
        return instance;
    }

    private TripScoreManager() {
        new UserProfileCache();
        new VehicleCache();
        this.tripScoreCache = new TripScoreCache();
        new SpeedDetailsCache();
        new LogbookCache();
        this.userRequestCache = new ResultCache();
        this.vehicleRequestCache = new ResultCache();
        this.cacheEnabled = true;
    }

    /**
     * Получить оценку поездки
     * @param context контекст приложения
     * @param userId идентификатор пользователя
     * @param vehicleId идентификатор автомобиля
     * @param tripId идентификатор поездки
     * @param listener обработчик ответа
     */
    private void fetchTripScore(Context context, String userId, String vehicleId, String tripId,
                                final ResultListener<TripScore> listener) {
        // Read first, but the cached score is used only when caching is on and a listener is
        // waiting; otherwise the provider is asked.
        final TripScore cachedScore = tripScoreCache.load(tripId);
        if (!cacheEnabled || listener == null || cachedScore == null) {
            if (tripProvider == null) {
                tripProvider = new TripProvider(context);
            } // if
            // A null userId falls back to the user id stored by SessionManager for this context.
            String actualUserId = userId != null ? userId : SessionManager.loadUserId(context);
            // The provider reports through ResultCallback, which turns its success and error
            // callbacks into calls on the anonymous listener below.
            tripProvider.requestTripScore(actualUserId, vehicleId, tripId, new ResultCallback<TripScore>(context, new ResultListener<TripScore>() {
                @Override
                public void onError(ProviderError error) {
                    if (listener != null) {
                        listener.onError(error);
                    } // if
                }

                @Override
                public void onResult(TripScore result) {
                    // Scores are stored under the trip id the result reports, not under the tripId
                    // argument; on the onSuccess path a null result has already become a NO_DATA
                    // error, so result is non-null there.
                    if (cacheEnabled) {
                        tripScoreCache.store(result.getTripId(), result);
                    } // if
                    if (listener != null) {
                        listener.onResult(result);
                    } // if
                }
            }));
        } else {
            // Cache hit: the listener is called synchronously, before this method returns, and no
            // request is made.
            listener.onResult(cachedScore);
        }
    }

    /**
     * Обработать запрос по данному автомобилю, если необходимо
     * @param userId идентификатор пользователя
     * @param vehicleId идентификатор автомобиля
     * @param listener обработчик событий
     */
    private boolean tryCachedScore(String userId, String vehicleId, ResultListener<TripScore> listener) {
        // Without a listener there is nobody to answer, so the caller has to go to the provider.
        if (!cacheEnabled || listener == null) {
            return false;
        } // if
        // The vehicle's outcome wins and the user's is the fallback; load(null) returns null, so a
        // null vehicleId goes straight to the user cache.
        CachedResult lastResult = vehicleRequestCache.load(vehicleId);
        if (lastResult == null) {
            lastResult = userRequestCache.load(userId);
        } // if
        if (lastResult != null) {
            // A recorded trip id only helps while its score is still in tripScoreCache; if that
            // score has lapsed, this returns false and the request goes to the provider.
            if (lastResult.tripId != null) {
                TripScore cachedTripScore = tripScoreCache.load(lastResult.tripId);
                if (cachedTripScore != null) {
                    listener.onResult(cachedTripScore);
                    return true;
                } // if
            } else if (lastResult.error != null) {
                listener.onError(lastResult.error);
                return true;
            } // if
        } // if
        // Reached when nothing is recorded, the recorded score has lapsed, or the entry holds
        // neither a trip id nor an error.
        return false;
    }

    /**
     * Records the outcome of a fresh request, then passes it on. It is stored under vehicleId if
     * set, else under userId; with both null nothing is stored. A result wins over an error, and
     * with both null the listener is not called.
     */
    private void storeAndNotify(String userId, String vehicleId, TripScore result, ProviderError error, ResultListener<TripScore> listener) {
        if (cacheEnabled) {
            if (vehicleId != null) {
                vehicleRequestCache.store(vehicleId, new CachedResult(result != null ? result.getTripId() : null,
                        error));
            } else if (userId != null) {
                userRequestCache.store(userId, new CachedResult(result != null ? result.getTripId() : null,
                        error));
            } // if
        } // if
        if (listener != null) {
            if (result != null) {
                listener.onResult(result);
            } else if (error != null) {
                listener.onError(error);
            } // if
        } // if
    }

    /**
     * Получить информаци  ю о поездках для данного автомобиля
     * @param context контекст приложения
     * @param vehicle данный автомобль
     * @param listener обработчик ответа
     */
    public void getVehicleTripScore(Context context, Automobiles.Vehicle vehicle, ResultListener<TripScore> listener) {
        // The user always comes from the session, so a null vehicle means a lookup by user only.
        String userId = SessionManager.loadUserId(context);
        String vehicleId = vehicle != null ? vehicle.getVehicleId() : null;
        getTripScore(context, userId, vehicleId, listener);
    }

    public void getTripScore(Context context, String userId, String vehicleId, ResultListener<TripScore> listener) {
        // A hit has already notified the listener, so only a miss goes to the provider.
        boolean result = tryCachedScore(userId, vehicleId, listener);
        if (!result) {
            // Every miss fetches with the fixed trip id "0"; the wrapper below records each
            // outcome for the next tryCachedScore.
            fetchTripScore(context, userId, vehicleId, "0", new ResultListener<TripScore>() {
                @Override
                public void onError(ProviderError error) {
                    storeAndNotify(userId, vehicleId, null, error, listener);
                }

                @Override
                public void onResult(TripScore result) {
                    storeAndNotify(userId, vehicleId, result, null, listener);
                }
            });
        }
    }

    /**
     * Bridges the provider's callback interface to ResultListener: onSuccess and the
     * three-argument onError convert their input and forward it to onResult or onError, which call
     * the delegate when it is non-null.
     */
    private static class ResultCallback<T> implements ProviderRequest.ProviderCallback<T>, ResultListener<T> {

        private final ResultListener<T> delegate;

        public ResultCallback(Context context, ResultListener<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onResult(T result) {
            if (delegate != null) {
                delegate.onResult(result);
            } // if
        }

        @Override
        public void onError(ProviderError error) {
            if (delegate != null) {
                delegate.onError(error);
            } // if
        }

        @Override
        public void onSuccess(T result) {
            // A null payload becomes a NO_DATA error, so delegates never get onResult(null)
            // through this path.
            if (result != null) {
                onResult(result);
            } else {
                ProviderError error = new ProviderError(ProviderError.ErrorType.NO_DATA);
                onError(error);
            } // if
        }

        @Override
        public void onError(int responseCode, String errorText, String errorMessage) {
            // Only the response code and errorMessage go into the ProviderError.
            ProviderError error = new ProviderError(responseCode, errorMessage);
            onError(error);
        }
    }

    /**
     * HashMap keyed by string whose entries carry the time they were stored; expiry is checked
     * lazily on load, not by a timer.
     */
    private static class ExpiringCache<T> extends HashMap<String, CacheEntry<T>> {

        public void store(String key, T data) {
            super.put(key, new CacheEntry<T>(System.currentTimeMillis(), data));
        }

        public T load(String key) {
            if (key != null) {
                CacheEntry<T> cacheEntry = get(key);
                if (cacheEntry != null) {
                    // Entries older than 5 * 60 * 1000 = 300000 ms are dropped on read: stored at
                    // t and read at t + 300001 ms gives null and removes the key, while a read at
                    // t + 299000 ms returns the value.
                    if ((System.currentTimeMillis() - cacheEntry.timestamp) > 5 * 60 * 1000) {
                        remove(key);
                    } else {
                        // Age is logged in whole seconds, so 125400 ms logs 125.
                        Log.d(TAG, "Using cached data " + (System.currentTimeMillis() - cacheEntry.timestamp) / 1000);
                        return cacheEntry.value;
                    } // if
                } // if
            } // if
            return null;
        }

    }

    /**
     * Pairs a value with the System.currentTimeMillis() time at which it was stored.
     */
    private static class CacheEntry<T> {

        public final long timestamp;
        public final T value;

        public CacheEntry(long timestamp, T value) {
            this.timestamp = timestamp;
            this.value = value;
        }
    }

    /**
     * Внутренний класс для хранения профилей
     */
    private class UserProfileCache extends ExpiringCache<UserProfile> {

    }

    /**
     * Внутренний класс для хранения автомобилей
     */
    private class VehicleCache extends ExpiringCache<Automobiles.Vehicle> {

    }

    /**
     * Внутренний класс для хранения поездок
     */
    private class LogbookCache extends ExpiringCache<List<LogbookEntry>> {

    }

    private class TripScoreCache extends ExpiringCache<TripScore> {

    }

    private class SpeedDetailsCache extends ExpiringCache<List<SpeedDetails>> {

    }

    /**
     * Outcome of the last request for a user or vehicle: a trip id on success, an error on
     * failure.
     */
    private static class CachedResult {

        public final String tripId;
        public final ProviderError error;

        private CachedResult(String tripId, ProviderError error) {
            this.tripId = tripId;
            this.error = error;
        }
    }

    private class ResultCache extends ExpiringCache<CachedResult> {

    }

}
