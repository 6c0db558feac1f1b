package com.ixvoro.fstorenew.util.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON params of an "asr.partial" event: an error code (0 = fine) and the candidate texts in
 * "results_recognition", best first.
 */
public class RecognitionResult {
    /**
     * Unparsable params count as a failure.
     */
    private int error = -1;
    private String[] results;

    public static RecognitionResult parse(String params) {
        RecognitionResult result = new RecognitionResult();
        try {
            JSONObject json = new JSONObject(params);
            result.error = json.optInt("error");
            JSONArray array = json.optJSONArray("results_recognition");
            if (array != null) {
                result.results = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    result.results[i] = array.optString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isSuccess() {
        return error == 0;
    }

    public String[] results() {
        return results;
    }
}
