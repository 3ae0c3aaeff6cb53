/*
 * Shows an update prompt with a version and message that can't be cancelled, then downloads the
 * package at url and hands it to the system installer. initViews deletes whatever sits at
 * xiya/<last url segment> under external storage, picks a save path inside the app's files
 * directory and wires the buttons. Clicking download hides the button row, shows the progress bar
 * and calls download. download runs on its own thread and posts each progress, success and failure
 * update back through mContext.runOnUiThread, because views may only be touched on the UI thread.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.rs.account.ben.R;
import com.rs.account.ben.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadDialog extends Dialog {

    public Activity mContext;
    public String url;
    public String version;
    public String message;
    public TextView downloadButton, closeButton;
    public ProgressBar progressBar;
    /**
     * Compared with the text "false": only that exact value shows the close button, and any other
     * value, including null, hides it.
     */
    public String showClose;
    public LinearLayout downloadLayout;



    public DownloadDialog(Activity context, String version, String message, String url,
            String showClose) {
        super(context, R.style.TransDialogStyle);
        mContext = context;
        this.version = version;
        this.message = message;
        this.url = url;
        this.showClose = showClose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // With cancelling off, back presses and outside taps do nothing, so the close button is
        // the user's only way out, and it is shown only when showClose is "false".
        setCancelable(false);
        Window dialogWindow = this.getWindow();
        dialogWindow
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
    }

    // 递归删除目录下的所有文件及子目录下所有文件
    public void deleteRecursive(File fileOrDirectory) {
        // 如果是文件
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
            // 如果是目录,递归判断，如果是空目录，直接判断删除。如果是不空，则递归删除其下的所有文件
        } else if (fileOrDirectory.isDirectory()) {
            // listFiles returns null when the directory can't be read; that case is treated like
            // an empty directory, and the directory itself is deleted.
            File[] childFile = fileOrDirectory.listFiles();
            if (childFile == null || childFile.length == 0) {
                fileOrDirectory.delete();
                return;
            }
            // Children go first because File.delete fails on a directory that still has entries;
            // each delete result is ignored, so a failed deletion leaves the file in place without
            // error.
            for (File child : childFile) {
                deleteRecursive(child);
            }
            fileOrDirectory.delete();
        }
    }

    public final void initViews() {
        downloadButton = findViewById(R.id.selectFileTV);
        closeButton = findViewById(R.id.cancelSelectTV);
        TextView versionTV = findViewById(R.id.versionTV);
        TextView messageTV = findViewById(R.id.testTV);
        TextView statusTv = findViewById(R.id.statusTV);
        progressBar = findViewById(R.id.downloadProgressBar);
        downloadLayout = findViewById(R.id.ll_select);
        versionTV.setText("V" + version);
        messageTV.setText(message);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        int lastSlash = url.lastIndexOf("/");
        // Takes everything after the last slash, e.g. a url ending in "/files/app.apk" gives
        // "app.apk"; with no slash, lastIndexOf gives -1 and the whole url is used.
        String fileName = url.substring((lastSlash + 1), url.length());

        File deleteFile = new File(
                Environment.getExternalStorageDirectory() + "/xiya/" + fileName);
        deleteRecursive(deleteFile);

        String saveFileName = "";
        // 判断SDCard是否存在并且可读写
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The save path is in the app's internal files directory with the fixed name xiya.apk,
            // whatever the url's file name. If storage is not mounted it stays empty and only a
            // toast is shown, while the button is still wired.
            saveFileName = mContext.getFilesDir().getAbsolutePath() + "/xiya/" + "xiya.apk";
        } else {
            ToastUtils.showShort("SDCard不存在或者写保护");
        }

        if ("false".equals(showClose)) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // Swaps the button row for the progress bar and downloads url into saveFileName.
        final String target = saveFileName;
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("开始下载");
                progressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                download(target, statusTv);
            }
        });

    }

    /**
     * Fetches url into saveFileName on a worker thread, showing the progress in progressBar and
     * statusTV, then hands the file to the system installer. A failure says so and brings the
     * buttons back.
     */
    private void download(String saveFileName, TextView statusTV) {
        new Thread(() -> {
            File file = new File(saveFileName);
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // A status other than 2xx is turned into an exception so the catch below runs the
                // same failure path.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // contentLength is -1 when the server sends no length, which the total > 0 test
                // below handles.
                long total = response.body().contentLength();
                // Creates the xiya folder under the files directory; the mkdirs result is ignored,
                // so a missing folder surfaces as an error from FileOutputStream.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: total 2,000,000 and done 500,000 give 500,000*100/2,000,000 =
                        // 25. An unknown length keeps the bar at 0 until the final 100. The math
                        // is done in long, so multiplying by 100 does not overflow for realistic
                        // sizes.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts one UI update per chunk of up to 8192 bytes; percent is a fresh
                        // local on each pass, so each post shows the value for its own chunk.
                        mContext.runOnUiThread(() -> {
                            progressBar.setProgress(percent);
                            statusTV.setText("已下载 " + percent + "%");
                        });
                    }
                }
                mContext.runOnUiThread(() -> {
                    progressBar.setProgress(100);
                    statusTV.setText("下载完成");
                    // The authority must match a FileProvider the app declares for this path. This
                    // block runs on the UI thread after the try has ended, so the catch below does
                    // not cover errors thrown here.
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                });
            } catch (Exception e) {
                // Removes any partial file so a later attempt starts clean, and bringing the
                // button row back lets the user retry.
                file.delete();
                mContext.runOnUiThread(() -> {
                    statusTV.setText("下载失败");
                    ToastUtils.showShort("下载失败");
                    progressBar.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                });
            }
        }).start();
    }
}
