package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rs.account.ben.R;
import com.rs.account.ben.util.ToastUtils;

import java.io.File;

/**
 * Cannot be cancelled by back press or an outside tap, so closeButton is the only way out, and
 * only when it is shown.
 */
public class DownloadDialog extends Dialog {

    public Activity mContext;
    public String url;
    public String version;
    public String message;
    public TextView downloadButton, closeButton;
    public ProgressBar progressBar;
    public String showClose;
    public LinearLayout downloadLayout;



    public DownloadDialog(Activity context, String version, String message, String url,
            String showClose) {
        // The dialog itself is transparent, and onCreate also clears the window background, so
        // only the layout's own views are drawn.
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
            // listFiles returns null when the directory cannot be listed; that case falls through
            // to a single delete attempt.
            File[] childFile = fileOrDirectory.listFiles();
            if (childFile == null || childFile.length == 0) {
                fileOrDirectory.delete();
                return;
            }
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

        // The file name is everything after the last slash. With no slash, lastIndexOf gives -1
        // and the whole url is used, e.g. "a.apk" stays "a.apk".
        int out = url.lastIndexOf("/");
        String result = url.substring((out + 1), url.length());

        File deleteFile = new File(
                Environment.getExternalStorageDirectory() + "/xiya/" + result);
        // Removes any earlier copy of the same name under external storage before a new download.
        deleteRecursive(deleteFile);

        String saveFileName = "";
        // 判断SDCard是否存在并且可读写
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveFileName = mContext.getFilesDir().getAbsolutePath() + "/xiya/" + "xiya.apk";
            File file = new File(saveFileName);
        } else {
            ToastUtils.showShort("SDCard不存在或者写保护");
        }

        // Only the exact string "false" shows the close button; null or any other value hides it.
        if ("false".equals(showClose)) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // This only swaps the button row for the progress bar; it starts no transfer itself.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("开始下载");
                progressBar.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            }
        });

    }
}
