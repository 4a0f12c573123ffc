package com.melriro.telematics.repairpal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The repair service's diagnosis of a trouble code near the driver: what diagnosing it costs
 * ("troubleCode") and the repairs that may solve it ("estimates").
 */
public class CodeDiagnosticInformation {
    public final RepairPalEstimate troubleCode;
    public final RepairPalEstimate[] estimates;

    /**
     * Throws JSONException when the answer is not an object with a "troubleCode" object.
     */
    public CodeDiagnosticInformation(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        troubleCode = new RepairPalEstimate(answer.getJSONObject("troubleCode"));
        JSONArray array = answer.optJSONArray("estimates");
        estimates = new RepairPalEstimate[array != null ? array.length() : 0];
        for (int i = 0; i < estimates.length; i++) {
            estimates[i] = new RepairPalEstimate(array.getJSONObject(i));
        }
    }
}
