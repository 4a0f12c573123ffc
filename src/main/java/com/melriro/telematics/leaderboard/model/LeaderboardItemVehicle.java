package com.melriro.telematics.leaderboard.model;

/**
 * A row of a vehicle-based leaderboard; the name is the vehicle's and the user id its driver's.
 */
public class LeaderboardItemVehicle extends LeaderboardItem {
}
