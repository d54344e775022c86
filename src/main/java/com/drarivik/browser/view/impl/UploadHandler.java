/*
 * Runs a web page's file-upload request through a system chooser and hands the picked or captured
 * file to the WebView callback. openFileChooser (single Uri, older platforms) or
 * openFileChooserLollipop (Uri array) first stores the callback. It then builds a chooser that
 * mixes content pickers with camera, camcorder and sound-recorder intents and launches it under
 * FILE_SELECTED. The outcome returns through onActivityResult to onFileChooserResult, which
 * answers and clears the stored callback. While a callback is stored, further open calls return at
 * once, so each open needs a result or a reset before the next one is accepted.
 */
package com.drarivik.browser.view.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.io.File;
import java.util.LinkedList;

public class UploadHandler extends ActivityResultHandler {

    /**
     * Request code for every chooser started here; onActivityResult reacts to no other code.
     */
    private final int FILE_SELECTED = 12;
    /**
     * Target path given to the camera app. It is written each time an image-capture intent is
     * built and checked for an existing file when the result arrives.
     */
    private String cameraFilePath;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageLollipop;
    private Activity activity;
    /**
     * Set when the requested chooser could not be started and the default chooser was launched in
     * its place.
     */
    private boolean fallbackPending;

    public UploadHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Picks the result in this order: the data Uri of an OK result, else the camera file if it
     * exists. Example: the camera returns OK with no data and the file at cameraFilePath exists.
     * Its file Uri is used, and a media-scan broadcast adds it to the gallery. A cancel, or an OK
     * with neither data nor file, delivers null.
     */
    public void onFileChooserResult(int resultCode, Intent intent) {
        Uri result = null;
        // A cancel while the fallback chooser is pending clears the flag and is then delivered
        // like any other cancel.
        if (resultCode == Activity.RESULT_CANCELED && fallbackPending) {
            fallbackPending = false;
        }
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        if (result == null && resultCode == Activity.RESULT_OK && cameraFilePath != null) {
            File imageFile = new File(cameraFilePath);
            if (imageFile.exists()) {
                result = Uri.fromFile(imageFile);
                activity.sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                result));
            }
        }
        // Only the callback matching the running platform is answered, and it is cleared
        // afterwards so the next open call is accepted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessage != null) {
                try {
                    uploadMessage.onReceiveValue(result);
                } catch (Exception e) {
                    DebugLog.log("UploadHandler","onReceiveValue exception " + e.toString());
                }
                uploadMessage = null;
            }
        } else if (uploadMessageLollipop != null) {
            // parseResult reads the chooser's own result. When that yields nothing but a camera
            // file was found above, the file is sent as a one-element array.
            Uri[] results = WebChromeClient.FileChooserParams
                    .parseResult(resultCode, intent);
            if (results == null && result != null) {
                results = new Uri[] { result };
            }
            uploadMessageLollipop.onReceiveValue(results);
            uploadMessageLollipop = null;
        }
        fallbackPending = false;
    }

    private Intent[] buildCaptureIntents(String type) {
        final LinkedList<Intent> intents = new LinkedList<>();

        if (type.contains("image/")) {
            intents.addLast(createImageCaptureIntent());
        }
        if (type.contains("video/")) {
            intents.addLast(createVideoCaptureIntent());
        }
        if (type.contains("audio/")) {
            intents.addLast(createAudioCaptureIntent());
        }
        return intents.isEmpty() ? null : intents.toArray(new Intent[1]);
    }

    /**
     * When capture intents exist, the chooser offers them beside a GET_CONTENT picker filtered to
     * type. Otherwise the default chooser for any file type is used.
     */
    private Intent buildChooserIntent(String type) {
        Intent intent = null;
        Intent[] extraIntents = buildCaptureIntents(type);

        if (extraIntents != null && extraIntents.length > 0) {
            final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType(type);

            intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            intent.putExtra(Intent.EXTRA_TITLE, activity.getResources()
                    .getString(R.string.cz));
            intent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        } else {
            intent = buildDefaultIntent();
        }

        return intent;
    }

    // for lollipop openfilechooser
    public void openFileChooserLollipop(ValueCallback<Uri[]> filePathCallback,
            final Intent intent) {
        // While an earlier callback still waits for its result, this call does nothing and
        // filePathCallback is never answered.
        if (uploadMessageLollipop != null) {
            return;
        }

        uploadMessageLollipop = filePathCallback;
        String permissionType = intent.getType();
        if (TextUtils.isEmpty(permissionType)) {
            permissionType = "*/*";
        }

        startChooser(buildChooserIntent(permissionType));
    }

    // for lower lollipop openfilechooser
    public void openFileChooser(ValueCallback<Uri> filePathCallback,
            String acceptType, String capture) {

        if (uploadMessage != null) {
            return;
        }

        uploadMessage = filePathCallback;

        String[] arrayType = acceptType.split(";");
        String type = arrayType[0];

        if (capture == null || capture.length() <= 0) {
            capture = "filesystem";
            // for chooser mode.
        }
        if (capture.equals("filesystem")) {
            for (String curType : arrayType) {
                String[] pair = curType.split("=");
                if (pair.length != 2) {
                    continue;
                }
                String key = pair[0];
                if ("capture".equals(key)) {
                    capture = pair[1];
                    // capture type under chooser params.
                }
            }
        }

        // Cleared so a path from an earlier request is not taken for a new photo; building an
        // image-capture intent sets it again.
        cameraFilePath = null;
        Intent capIntent = null;

        if (type.equals("image/*")) {
            if (capture.equals("camera")) {
                capIntent = createImageCaptureIntent();
                startChooser(capIntent);
                return;

            } else {
                // maybe filesystem.
                capIntent = createChooser(createImageCaptureIntent());
                Intent contentIntent = createContentIntent("image/*");
                capIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);

                startChooser(capIntent);
                return;
            }

        } else if (type.equals("video/*")) {
            if (capture.equals("camcorder")) {
                capIntent = createVideoCaptureIntent();
                startChooser(capIntent);
                return;

            } else {
                // maybe filesystem.
                capIntent = createChooser(createVideoCaptureIntent());
                Intent contentIntent = createContentIntent("video/*");
                capIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);

                startChooser(capIntent);
                return;
            }
        } else if (type.equals("audio/*")) {
            if (capture.equals("microphone")) {
                capIntent = createAudioCaptureIntent();
                startChooser(capIntent);
                return;
            } else {
                // maybe filesystem.
                capIntent = createChooser(createAudioCaptureIntent());
                Intent contentIntent = createContentIntent("audio/*");
                capIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);

                startChooser(capIntent);
                return;
            }
        } else {
            // maybe filesystem intent.
            startChooser(buildDefaultIntent());
        }
    }

    /**
     * When no activity handles the intent, this retries once with the default chooser and sets
     * fallbackPending. A second failure is ignored, which leaves the stored callback unanswered
     * until reset.
     */
    private void startChooser(Intent capIntent) {
        try {
            activity.startActivityForResult(capIntent, FILE_SELECTED);
        } catch (ActivityNotFoundException e) {
            try {
                fallbackPending = true;
                activity.startActivityForResult(buildDefaultIntent(),
                        FILE_SELECTED);
            } catch (ActivityNotFoundException e1) {
                // ignore
            }
        }
    }

    /**
     * Catch-all chooser: a GET_CONTENT picker for any type plus camera, camcorder and
     * sound-recorder entries. Building it also sets a new cameraFilePath.
     */
    private Intent buildDefaultIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent capIntent = createChooser(createImageCaptureIntent(),
                createVideoCaptureIntent(), createAudioCaptureIntent());
        capIntent.putExtra(Intent.EXTRA_INTENT, i);
        return capIntent;
    }

    private Intent createChooser(Intent... captures) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, captures);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getResources()
                .getString(R.string.cz));
        return chooserIntent;
    }

    private Intent createContentIntent(String contentType) {
        Intent intent = null;

        // KitKat and later use ACTION_OPEN_DOCUMENT, older versions ACTION_GET_CONTENT; both are
        // limited to openable content of the given type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(contentType);
        return intent;
    }

    /**
     * Creates DCIM/browser-photos if needed and names the photo after the current time in
     * milliseconds. The camera writes through a FileProvider Uri with authority package name plus
     * ".fileprovider". Write permission is granted on that Uri so the camera app can store the
     * file that onFileChooserResult later looks for.
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(cameraFilePath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    @Override
    public void reset() {
        // Answers a pending callback with a cancel and clears the fallback flag.
        onFileChooserResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code are ignored.
        switch (requestCode) {
        case FILE_SELECTED:
            onFileChooserResult(resultCode, intent);
            break;
        }
    }

}
