/*
 * Gathers a feedback report (description, contact, a category, up to three picked images and
 * zipped logs) and sends it as a multipart POST on a background task. onCreate loads the category
 * strings before building the views, because the spinner adapter reads them, and then shows the
 * keyboard after a short delay. A click on submit checks the two text fields and builds the form
 * parts, while a long click sends a debug bundle with no user fields. Both paths end in
 * uploadFeedback, whose finish step shows the result toast and dismisses the progress dialog on
 * the UI thread. The screenShots list and the children of screenShotContainer are kept in step by
 * addScreenShot and its delete handler.
 */
package com.cmcm.onionlive.ui.interaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cmcm.cloud.common.utils.AppVersionUtils;
import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.cloud.common.utils.DeviceUtils;
import com.cmcm.cloud.common.utils.FileUtils;
import com.cmcm.cloud.common.utils.log.core.KLog;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.thumbnail.ThumbnailLoader;
import com.cmcm.onionlive.ui.thumbnail.UriFileDescriptor;
import com.cmcm.onionlive.ui.thumbnail.ZipUtil;
import com.cmcm.onionlive.ui.widget.TaskDialog;
import com.cmcm.onionlive.utils.StorageUtil;
import com.cmcm.onionlive.utils.http.HttpCancelCheck;
import com.cmcm.onionlive.utils.http.UrlConnectionClient;
import com.cmcm.onionlive.utils.http.HttpPart;
import com.cmcm.onionlive.utils.http.HttpResponseHandler;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plain clicks are routed through onClick by the view's String tag, while the long click checks
 * the view id.
 */
public class FeedbackInteraction extends BaseInteraction implements View.OnClickListener {
    LinearLayout screenShotContainer;
    EditText descriptionEdit;
    private EditText contactEdit;
    private Spinner categorySpinner;
    private ImageView screenShotButton;
    private View screenShotTips;
    private String[] categories;
    /**
     * Indexed by spinner position, so it must have as many entries as the feedback_category array;
     * position 0 is never sent, and a position past the end throws inside the try in
     * submitFeedback, which drops the field.
     */
    private int[] categoryCodes = {0, 274, 275, 276};
    ProgressDialog progressDialog;

    /**
     * Picked descriptors in display order; an entry's list index becomes its part name, image_0 to
     * image_2, at submit time.
     */
    List<UriFileDescriptor> screenShots = new ArrayList<>(3);

    /**
     * Always reports not cancelled, so once an upload starts, writeMultipart and the response
     * handler run to the end.
     */
    HttpCancelCheck httpCancelCheck = new HttpCancelCheck() {
        public boolean isCancelled() {
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadCategories must run before initViews, which hands categories to the spinner adapter;
        // initData comes after because updateScreenShotViews touches views that initViews looks
        // up.
        loadCategories();
        initViews();
        initData();

        scheduleShowKeyboard();
    }

    /**
     * The Timer fires 300 ms later on its own thread, and the work is posted back to the UI thread
     * because focus and the input method may only be touched there.
     */
    private void scheduleShowKeyboard() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        descriptionEdit.setFocusable(true);
                        descriptionEdit.setFocusableInTouchMode(true);
                        descriptionEdit.requestFocus();

                        ((InputMethodManager) (descriptionEdit).getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(descriptionEdit, 0);
                    }
                });
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();

        // getCurrentFocus returns null when nothing has focus; the resulting NullPointerException
        // from getWindowToken is absorbed by the catch.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) (descriptionEdit).
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig titleConfig = new TitleBarConfig();
        titleConfig.titleBg = R.drawable.title_normal_bg;

        titleConfig.centerTitleRes = R.string.feedback_interaction_title;
        titleConfig.backIvBg = R.drawable.base_title_back_btn_selector;
        titleConfig.backIvImage = R.drawable.onionlive_search_back_btn;
        return titleConfig;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 pairs with pickScreenShot; a cancelled pick or a null intent is ignored,
        // as is a Uri that open rejects by returning null or throwing.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            final UriFileDescriptor screenShot;
            try {
                screenShot = UriFileDescriptor.open(activity.getContentResolver(), uri);
                if (screenShot == null) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            addScreenShot(screenShot);
        }
    }

    protected void loadCategories() {
        categories = activity.getResources().getStringArray(R.array.feedback_category);
    }

    protected void initViews() {

        setContentLayout(R.layout.feedback);

        screenShotContainer = (LinearLayout) findView(R.id.screenShotImageViewContainer);

        Button button = (Button) findView(R.id.submit);
        button.setClickable(true);
        button.setTag("view_tag_submit");
        button.setOnClickListener(this);
        button.setOnLongClickListener(longClickListener);

        descriptionEdit = (EditText) findView(R.id.edit_des);
        contactEdit = (EditText) findView(R.id.edit_connect);
        categorySpinner = (Spinner) findView(R.id.category);

        // Spinner positions line up with the categories entries and so with categoryCodes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item, categories);
        categorySpinner.setAdapter(adapter);

        screenShotTips = findView(R.id.screenShotTips);
        screenShotButton = (ImageView) findView(R.id.screenShotButton);
        screenShotButton.setClickable(true);
        screenShotButton.setTag("view_tag_screen_shot_button");
        screenShotButton.setOnClickListener(this);

        // Built once and reused for both submit paths; it cannot be dismissed by the user, so it
        // stays up until finish cancels it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.feedback_start));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
    }

    protected void initData() {
        updateScreenShotViews();
    }

    protected void addScreenShot(final UriFileDescriptor screenShot) {
        // A null descriptor or a fourth pick is dropped, and so is a pick whose thumbnail fails to
        // load, so the list only holds images that are also shown.
        if (screenShot != null && screenShots.size() < 3) {
            Bitmap bitmap = ThumbnailLoader.loadThumbnail(screenShot, true, 320);
            if (bitmap != null) {
                final View screenShotItem = LayoutInflater.from(activity).inflate(R.layout.feedback_screen_shot_item, null);
                ((ImageView) screenShotItem.findViewById(R.id.screenShotImageView)).setImageBitmap(bitmap);

                View deleteButton = screenShotItem.findViewById(R.id.deleteImageView);
                deleteButton.setClickable(true);
                // The handler captures this item view and descriptor, so it removes the right pair
                // wherever it sits; later entries shift down, which renumbers their image_N names
                // at the next submit.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        screenShotContainer.removeView(screenShotItem);
                        screenShots.remove(screenShot);

                        updateScreenShotViews();
                    }
                });

                // View and list entry are added together so the container's child count matches
                // screenShots.size(), which updateScreenShotViews relies on.
                screenShotContainer.addView(screenShotItem);
                screenShots.add(screenShot);

                updateScreenShotViews();
            }
        }
    }

    /**
     * With 0 shots the button and tips both show, with 1 or 2 only the button shows, and with 3
     * both are hidden, so no fourth pick can be started.
     */
    protected void updateScreenShotViews() {
        if (screenShots.size() >= 3) {
            screenShotButton.setVisibility(View.GONE);
        } else {
            screenShotButton.setVisibility(View.VISIBLE);
        }

        if (screenShots.size() > 0) {
            screenShotTips.setVisibility(View.GONE);
        } else {
            screenShotTips.setVisibility(View.VISIBLE);
        }
    }

    protected void showSubmitFailed() {
        Toast.makeText(activity.getApplicationContext(), R.string.feedback_fail, Toast.LENGTH_SHORT).show();
    }


    protected void showSubmitSuccess() {
        Toast.makeText(activity.getApplicationContext(), R.string.feedback_success, Toast.LENGTH_SHORT).show();
        // The screen is popped only on success; after a failure it stays open with the text intact
        // so the user can submit again.
        popSelf();
    }

    protected void showToast(int resId) {
        Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void submitFeedback() {
        final String description = descriptionEdit.getText().toString();
        final String contact = contactEdit.getText().toString();
        final int categoryIndex = categorySpinner.getSelectedItemPosition();

        // The description is checked before the contact, so only the first empty field gets a
        // toast and focus. Text of only spaces is not empty and passes.
        if (TextUtils.isEmpty(description)) {
            showToast(R.string.feedback_no_content);
            descriptionEdit.requestFocus();
        } else if (TextUtils.isEmpty(contact)) {
            showToast(R.string.feedback_no_contact);
            contactEdit.requestFocus();
        } else {
            final ArrayList<HttpPart> parts = new ArrayList<HttpPart>();

            // These fixed fields match those in submitAutoBackup; addFormField skips a null value,
            // so a null uuid simply leaves that field out.
            addFormField(parts, "app_id", "17");
            addFormField(parts, "chanel", "0");
            addFormField(parts, "type", "feedback");
            addFormField(parts, "model", Build.MODEL);
            addFormField(parts, "sysversion", Build.VERSION.RELEASE);
            addFormField(parts, "uuid", DeviceUtils.getUuid(activity.getApplicationContext()));
            addFormField(parts, "version", "" + AppVersionUtils.getVersionCode(activity.getApplicationContext()));
            addFormField(parts, "contact", contact);
            addFormField(parts, "syslang", Locale.getDefault().getLanguage());
            addFormField(parts, "content", description);
            // For example, two shots send haveimage "yes", image_num "2", and parts image_0 and
            // image_1.
            addFormField(parts, "haveimage", (screenShots.size() > 0) ? "yes" : "no");
            addFormField(parts, "image_num", "" + screenShots.size());

            int index = 0;
            for (int count = screenShots.size(); index < count; ++index) {
                addImagePart(parts, "image_" + index, screenShots.get(index));
            }

            // createLogZip returns null when there is no logs directory, and then neither havelog
            // nor log is sent.
            File logFile = createLogZip();
            if (logFile != null) {
                try {
                    addFormField(parts, "havelog", "yes");
                    addLogPart(parts, "log", logFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Position 0 sends no auto_category; position 2, for example, sends "275" from
            // categoryCodes.
            if (categoryIndex != 0) {
                try {
                    addFormField(parts, "auto_category", "" + categoryCodes[categoryIndex]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Shown before the task is submitted; finish cancels it on the UI thread whatever the
            // result.
            progressDialog.show();

            uploadFeedback(parts);
        }
    }

    /**
     * Reached by a long click on submit, with no checks; it sends a fixed content marker and the
     * createDebugLog archive, with no contact, images or category.
     */
    final void submitAutoBackup() {

        final ArrayList<HttpPart> parts = new ArrayList<HttpPart>();

        addFormField(parts, "app_id", "17");
        addFormField(parts, "chanel", "0");
        addFormField(parts, "type", "feedback");
        addFormField(parts, "model", Build.MODEL);
        addFormField(parts, "sysversion", Build.VERSION.RELEASE);
        addFormField(parts, "uuid", DeviceUtils.getUuid(activity.getApplicationContext()));
        addFormField(parts, "version", "" + AppVersionUtils.getVersionCode(activity.getApplicationContext()));
        addFormField(parts, "syslang", Locale.getDefault().getLanguage());
        addFormField(parts, "content", "AUTO_BACKUP_DEBUG");
        File logFile = createDebugLog();
        if (logFile != null) {
            try {
                addFormField(parts, "havelog", "yes");
                addLogPart(parts, "log", logFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        progressDialog.show();

        uploadFeedback(parts);
    }

    /**
     * Copies the logs directory into a timestamped folder under a FeedbackLogTemp sibling, adds
     * ANR traces and crash logs, then zips the folder and deletes the copy. It returns null if the
     * logs directory is missing or if copying throws, since logZip is only assigned by the last
     * step.
     */
    public File createLogZip() {
        File logZip = null;
        String appLogPath = activity.getExternalFilesDir(null) + "/logs";
        File appLogFile = new File(appLogPath);
        if (!appLogFile.exists() || !appLogFile.isDirectory()) {
            return logZip;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // The name is the timestamp pattern, an underscore and the contact text, so two submits in
        // the same second with the same contact share a folder and zip name.
        String name = formatter.format(new Date()) + '_' + contactEdit.getText();
        String path = appLogFile.getParent() + File.separator + "FeedbackLogTemp";
        File logTempFile = new File(path);
        // The mkdir result is ignored; an existing FeedbackLogTemp from an earlier submit is
        // reused.
        logTempFile.mkdir();
        path = logTempFile.getAbsolutePath() + File.separator + name;
        try {
            FileUtils.copyDir(appLogPath, path);
            copyAnrTraces(path);

            copyCrashLogs(path);

            logZip = zipLogDir(logTempFile, name, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logZip;
    }

    /**
     * The generic traces file is tried first, and the package-specific name only when that one is
     * absent or unreadable, so at most one file is copied.
     */
    private void copyAnrTraces(String toPath) {
        File anrFile = new File("/data/anr/traces.txt");
        if (anrFile.exists() && anrFile.canRead()) {
            FileUtils.copyFile(anrFile.getAbsolutePath(), toPath + File.separator + anrFile.getName());
        } else {
            anrFile = new File("/data/anr/traces_com.example.PicFolder.txt");
            if (anrFile.exists() && anrFile.canRead()) {
                FileUtils.copyFile(anrFile.getAbsolutePath(), toPath + File.separator + anrFile.getName());
            }
        }
    }

    private void copyCrashLogs(String toDirectory) {
        // Errors are swallowed so that a problem with crash logs does not stop the zip step in
        // createLogZip.
        try {
            String crashLogPath = activity.getExternalFilesDir(null) + "/crash_logs";
            File crashLogFile = new File(crashLogPath);
            if (crashLogFile.exists() && crashLogFile.canRead()) {
                FileUtils.copyDir(crashLogFile.getAbsolutePath(), toDirectory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The zip lands next to the copy folder as name.zip. The File is returned whether or not
     * ZipUtil.zip succeeded, because its exception is only printed.
     */
    private File zipLogDir(File feedBackLogDir, String name, String path) {
        String zipFilePath = feedBackLogDir.getAbsolutePath() + File.separator + name + ".zip";
        File logZip = new File(zipFilePath);
        if (!logZip.exists()) {
            try {
                logZip.createNewFile();
            } catch (IOException ioe) {
                // do nothing
            }
        }
        try {
            ZipUtil.zip(path, zipFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the unzipped copy is removed; the zip itself stays in FeedbackLogTemp.
        File logDirFile = new File(path);
        if (logDirFile.exists()) {
            try {
                FileUtils.deleteFile(logDirFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return logZip;
    }

    /**
     * The request runs on a task submitted to TaskDialog.config, away from the UI thread; each
     * shown path (success, non-zero code, HTTP failure, thrown exception) ends in finish.
     */
    protected void uploadFeedback(final ArrayList<HttpPart> parts) {
        TaskDialog.config.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    UrlConnectionClient.request(NetworkConfig.pointAtServer("https://feedback.example/report"), "POST", null, new HttpResponseHandler(httpCancelCheck) {
                        @Override
                        public void prepareConnection(HttpURLConnection connection) throws Exception {
                            // The parts are written into the request body here, which is when the
                            // FileInputStreams from addImagePart and addLogPart are read.
                            UrlConnectionClient.writeMultipart(connection, "form-data", cancelCheck, parts);
                        }

                        @Override
                        public void onSuccess(int httpCode, String contentEncoding, String contentType, long contentLength, InputStream inputStream) throws Exception {
                            // Reads a flat JSON object by taking each field name, advancing to its
                            // value and keeping the value's text; a body that does not start with
                            // an object throws out of onSuccess.
                            Map<String, String> kv = new HashMap<>();
                            JsonParser jp = new JsonFactory().createParser(inputStream);
                            try {
                                if (jp.nextToken() != JsonToken.START_OBJECT) {
                                    throw new Exception();
                                }

                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    String key = jp.getCurrentName();
                                    jp.nextToken();
                                    kv.put(key, jp.getText());
                                }
                            } finally {
                                jp.close();
                            }

                            // Jackson gives "0" as the text for both {"code":"0"} and {"code":0},
                            // so both count as success; any other code, or none, is failure.
                            if (TextUtils.equals(kv.get("code"), "0")) {
                                finish(true);
                            } else {
                                finish(false);
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, String message, InputStream inputStream) throws Exception {
                            finish(false);
                        }
                    });
                } catch (Exception e) {
                    finish(false);
                }
            }

            // The toast and dialog work is posted to the UI thread, but the Feedback folder that
            // createDebugLog fills is deleted here on the worker thread after the request has
            // already read it.
            public void finish(final boolean success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KLog.start();
                        if (success) {
                            showSubmitSuccess();
                        } else {
                            showSubmitFailed();
                        }

                        // Dismissed after the toast is queued; on success showSubmitSuccess has
                        // also popped the screen.
                        progressDialog.cancel();
                    }
                });

                String feedbackLog = StorageUtil.getAppDataDir(activity) + "/Feedback";
                final File logDirFile = new File(feedbackLog);
                if (logDirFile.exists()) {
                    FileUtils.deleteFile(logDirFile);
                }
            }
        });
    }

    /**
     * A null list, name or value means the field is silently skipped; for example, name "app_id"
     * yields the header value form-data; name="app_id".
     */
    protected void addFormField(List<HttpPart> parts, String name, String value) {

        if (parts != null && name != null && value != null) {
            try {
                parts.add(new HttpPart(value, "Content-Disposition", "form-data; name=\"" + name + "\""));
            } catch (Exception ignore) {
            }
        }

    }

    /**
     * A null argument or a failed stream setup leaves the image out, and the image_num already
     * sent then counts more images than there are parts.
     */
    protected void addImagePart(List<HttpPart> parts, String name, UriFileDescriptor screenshot) {
        if (parts != null && name != null && screenshot != null) {
            try {
                // The open stream is handed to the HttpPart and read when the multipart body is
                // written. It shares the descriptor's position, which an earlier failed upload left
                // at the end, so it starts again at the beginning.
                FileInputStream fis = new FileInputStream(screenshot.getFileDescriptor());
                fis.getChannel().position(0);
                parts.add(new HttpPart(fis, "Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + name + "\"", "Content-Type", "application/octet-stream"));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The stream stays open and belongs to the part until writeMultipart reads it; the filename is
     * always log.zip, whichever zip is passed.
     */
    protected void addLogPart(List<HttpPart> parts, String name, File stream) {
        if (parts != null && name != null && stream != null) {
            try {
                FileInputStream fis = new FileInputStream(stream);
                parts.add(new HttpPart(fis, "Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"log.zip\"", "Content-Type", "application/octet-stream"));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Request code 5 is matched in onActivityResult; if no activity can handle the pick, the
     * exception is swallowed and the click does nothing.
     */
    protected void pickScreenShot() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                activity.startActivityForResult(intent, 5);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tags set in initViews act; any other view or tag type is ignored.
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            if (TextUtils.equals(tag, "view_tag_submit")) {
                submitFeedback();
            } else if (TextUtils.equals(tag, "view_tag_screen_shot_button")) {
                pickScreenShot();
            }
        }
    }

    /**
     * Returning true consumes the long press, so the ordinary click handler does not also run
     * submitFeedback.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.submit) {
                submitAutoBackup();
            }
            return true;
        }
    };

    /**
     * Returns null when external storage is not mounted. Otherwise it clears and recreates
     * Feedback/DEBUG, copies the database file at the fixed path if it exists and the logs
     * directory if it is a directory, then zips DEBUG into Feedback/DEBUG.zip.
     */
    public File createDebugLog() {
        String cloudDbPath = "/data/data/com.example.PicFolder/databases/cm_cloud_sdk_base.db";
        File zipFile = null;
        if (StorageUtil.isExternalStorageMounted()) {
            String feedbackLog = StorageUtil.getAppDataDir(activity) + "/Feedback";
            String appLogPath = activity.getExternalFilesDir(null) + "/logs";
            File logDirFile = new File(feedbackLog);
            if (logDirFile.exists()) {
                FileUtils.deleteFile(logDirFile);
            }
            logDirFile.mkdir();
            File debugLogFile = new File(logDirFile + "/DEBUG");
            if (debugLogFile.exists()) {
                FileUtils.deleteFile(debugLogFile);
            }
            debugLogFile.mkdir();
            File dbFile = new File(cloudDbPath);
            File appLogFile = new File(appLogPath);
            if (dbFile.exists()) {
                FileUtils.copyFile(cloudDbPath, debugLogFile.getAbsolutePath() + File.separator + dbFile.getName());
            }
            if (appLogFile.exists() && appLogFile.isDirectory()) {
                FileUtils.copyDir(appLogPath, debugLogFile.getAbsolutePath());
            }
            String zipPath = feedbackLog + File.separator + "DEBUG.zip";
            zipFile = zipDebugDir(debugLogFile.getAbsolutePath(), zipPath);
        }
        return zipFile;
    }

    /**
     * Any earlier zip is replaced, and the source folder is deleted only after zipping; any
     * exception returns null, so submitAutoBackup sends no log part.
     */
    private File zipDebugDir(String srcPath, String zipPath) {
        File saveDebugZip = new File(zipPath);
        try {
            if (saveDebugZip.exists()) {
                saveDebugZip.delete();
            }
            saveDebugZip.createNewFile();
            ZipUtil.zip(new File(srcPath).getAbsolutePath(), zipPath);
            FileUtils.deleteFile(new File(srcPath));
        } catch (IOException e) {
            e.printStackTrace();
            saveDebugZip = null;
        } catch (Exception e) {
            e.printStackTrace();
            saveDebugZip = null;
        }
        return saveDebugZip;
    }
}
