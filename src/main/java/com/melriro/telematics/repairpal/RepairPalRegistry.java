package com.melriro.telematics.repairpal;

import com.melriro.telematics.data.Automobiles;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, while the app runs, the account's key to the repair service and the registrations of
 * the vehicles already registered, so each is asked for once.
 */
public class RepairPalRegistry {
    private static final RepairPalRegistry instance = new RepairPalRegistry();

    private final Map<String, RepairPalRegistration> registrations = new HashMap<>();
    private String registrationKey;

    public static RepairPalRegistry getInstance() {
        return instance;
    }

    /**
     * The saved registration of the vehicle, or null.
     */
    public synchronized RepairPalRegistration getRegistration(Automobiles.Vehicle vehicle) {
        return vehicle != null ? registrations.get(vehicle.getVehicleId()) : null;
    }

    public synchronized void saveRegistration(RepairPalRegistration registration) {
        registrations.put(registration.vehicleId, registration);
    }

    public synchronized String getRegistrationKey() {
        return registrationKey;
    }

    public synchronized void saveRegistrationKey(String key) {
        registrationKey = key;
    }
}
