package com.drarivik.browser.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Starts the system speech recognizer for a search and reads the spoken query from its result.
 */
public class VoiceSearchHelper {

    /**
     * Returns false when no recognizer is installed.
     */
    public static boolean startRecognition(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The best match of the recognizer's result, or null when there is none.
     */
    public static String parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches == null || matches.isEmpty() || TextUtils.isEmpty(matches.get(0))) {
            return null;
        }
        return matches.get(0);
    }
}
