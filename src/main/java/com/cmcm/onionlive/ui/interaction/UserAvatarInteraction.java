/*
 * Lets the user crop a picked picture and upload the cropped image. start() puts a content uri and
 * a file path into the intent. onCreate builds the crop screen and loads the image, trying the
 * path before the uri. The ok button saves the clipped bitmap to a temporary file and hands that
 * path to an UploadAvatarTask. doUpload sends a file with HTTP PUT through a client that
 * createHttpClient builds new for each call.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.cmcm.cloud.common.utils.FileUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.common.FilePaths;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.MediaUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.widget.ClipLayout;
import com.cmcm.onionlive.utils.BitmapUtil;
import com.cmcm.onionlive.utils.CustomAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class UserAvatarInteraction extends BaseInteraction implements View.OnClickListener {

    /**
     * Socket read timeout in milliseconds (120000 ms is two minutes) that createHttpClient applies
     * to each client it builds. Because the field is a mutable static, changing it affects later
     * uploads from every instance.
     */
    public static int soTimeout = 120000;

    ClipLayout clipLayout;

    LoadingView kbackupHelper;

    /**
     * Puts both values into the intent under the keys that loadSourceImage reads back; either one
     * may be null.
     */
    public static void start(InteractionActivity activity, Uri uri, String path) {
        Intent intent = new Intent();
        intent.putExtra("user_bitmap_uri", uri);
        intent.putExtra("user_bitmap_path", path);
        activity.startInteraction(UserAvatarInteraction.class, intent, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_user_clip_picture);
        bindViews();
        loadSourceImage();
    }

    private void bindViews() {
        clipLayout = (ClipLayout) this.findView(R.id.clip_layout);

        findView(R.id.ok).setOnClickListener(this);
        findView(R.id.cancel).setOnClickListener(this);

        kbackupHelper = new LoadingView(activity);
    }

    private void loadSourceImage() {

        // A path that FileUtils reports as existing wins, and the uri is only the fallback. With
        // neither, the interaction pops itself without showing an image.
        Uri uri = intent.getParcelableExtra("user_bitmap_uri");
        String path = intent.getStringExtra("user_bitmap_path");

        if (FileUtils.exists(path)) {
            Window w = activity.getWindow();
            clipLayout.setSourceImage(BitmapUtil.decodeBitmapFromPath(path, 800), w);

        } else if (uri != null) {
            Window w = activity.getWindow();
            clipLayout.setSourceImage(BitmapUtil.decodeBitmapFromUri(uri, activity), w);
        } else {
            popSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clipLayout.release();
    }

    private void submitClip() {
        // A saved (non-empty) path goes on to upload; otherwise the interaction closes.
        String path = saveHeadBitmap(clipLayout.getBitmap(), FilePaths.tmpImagePath);
        if (!TextUtils.isEmpty(path)) {
            upload(path);
        } else {
            popSelf();
        }
    }

    /**
     * Returns the path of the written file, or an empty string when MediaUtils returns null;
     * submitClip treats the empty string as failure.
     */
    String saveHeadBitmap(final Bitmap bitmap, final String path) {
        File imgFile = MediaUtils.saveBitmapToFile(bitmap, path);
        CmLog.logInfo(CmLog.CmLogFeature.alone, "saveHeadBitmap imgFile = " + imgFile);
        if (imgFile == null) {
            return "";
        } else {
            return imgFile.getPath();
        }
    }

    @Override
    public void onClick(View v) {
        // Title and cancel share the branch that closes the interaction; ok starts the
        // save-then-upload path.
        switch (v.getId()) {
            case R.id.title:
            case R.id.cancel:
                popSelf();
                break;
            case R.id.ok:
                submitClip();
                break;
        }

    }

    private void upload(final String path) {
        // Saving has already finished on the calling thread; only the task gets the saved path for
        // the upload.
        new UploadAvatarTask(this, path).executeOnExecutor(CustomAsyncTask.DEFAULT_EXECUTOR);
    }

    /**
     * Sends the raw file bytes as the PUT body, with a content length equal to the file size.
     * Returns true only for status exactly 200, so a 201 or 204 still gives false. A missing file
     * or any other exception is logged and also gives false.
     */
    protected boolean doUpload(String path, String url) {
        boolean result = false;
        HttpPut httpPut = new HttpPut(url);
        File file = new File(path);
        try {
            InputStreamEntity ent = new InputStreamEntity(new FileInputStream(file), file.length());
            httpPut.setEntity(ent);
            HttpResponse resp = createHttpClient().execute(httpPut);
            int status = resp.getStatusLine().getStatusCode();
            // The whole body is read as UTF-8 so it can be logged with the status; reading it also
            // consumes the response entity.
            String text = EntityUtils.toString(resp.getEntity(), "UTF-8");
            CmLog.logDebug(CmLog.CmLogFeature.task, String.format("UserAvatarInteraction doUpload [%s] %s", status, text));
            if (status == 200) {
                result = true;
            }
        } catch (FileNotFoundException e) {
            CmLog.logInfo(CmLog.CmLogFeature.alone, "doUpload e = " + e);
            e.printStackTrace();
        } catch (Exception e) {
            CmLog.logInfo(CmLog.CmLogFeature.alone, "doUpload e = " + e);
            // abort releases the request's connection after a send or read failure. The
            // FileNotFoundException branch skips this because it fires before anything is
            // executed.
            httpPut.abort();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every call makes a new scheme registry, connection manager and client, so no connections are
     * reused between uploads. Plain http goes to port 80 and TLS goes to port 443. The connect
     * timeout is 10 * 1000 = 10 s, and the read timeout comes from soTimeout.
     */
    private HttpClient createHttpClient() {
        SchemeRegistry rg = new SchemeRegistry();
        SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();
        ssl.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        rg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        rg.register(new Scheme("https", ssl, 443));
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
        ThreadSafeClientConnManager rp = new ThreadSafeClientConnManager(httpParams, rg);
        return new DefaultHttpClient(rp, httpParams);
    }
}
