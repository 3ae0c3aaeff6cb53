/*
 * Lets the user pick an image from the device's media store and returns a copy of it to the
 * calling activity. initView requests storage permissions; each grant loads image paths into paths
 * and hands them to PhotoAlbumAdapter, while a refusal opens PermissionDialog to ask again or to
 * open the app settings. Tapping an item's check box toggles it and keeps isSelectorNumber within
 * numberTip. The next-step button copies the chosen files and, once all are copied, sets result
 * 701 with the copied path and finishes.
 */
package com.rs.account.ben.ui.translate

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.PhotoAlbumAdapter
import app.dialog.PermissionDialog
import com.rs.account.ben.R
import com.rs.account.ben.bean.ZJPhotoAlbumBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.ToastUtils
import com.rs.account.ben.util.ZJFileUtilSup
import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale

class ZJPhotoAlbumActivity : BaseActivity() {
    private var paths: MutableList<ZJPhotoAlbumBean> = ArrayList()
    private val mAdapter: PhotoAlbumAdapter by lazy {
        PhotoAlbumAdapter(this@ZJPhotoAlbumActivity)
    }
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private var zmPermissionsDialog: PermissionDialog? = null
    private var photos: MutableList<String> = ArrayList()
    /**
     * Limit on how many images can be chosen; initView lowers it to 1. isSelectorNumber counts the
     * items currently chosen.
     */
    private var numberTip: Int = 20
    private var isSelectorNumber: Int = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_album
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        numberTip = 1
        StatusBarUtil.setPaddingSmart(this@ZJPhotoAlbumActivity, findViewById<View>(R.id.ly_top_title))

        // The status bar call must run before the permission request, which keeps its effect on
        // the window in place before the album loads.
        ImmersionBar.with(this).statusBarDarkFont(false).init()

        checkAndRequestPermission()

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_choice -> {
                    // At the limit, only an already chosen item can be toggled, which unchecks it.
                    // With numberTip 1 and one image chosen, tapping another image shows the
                    // toast, and tapping the chosen one drops the count to 0.
                    if (isSelectorNumber == numberTip) {
                        if (!paths[position].isChoose) {
                            ToastUtils.showShort("最多支持选择${numberTip}张")
                        } else {
                            mAdapter.toggleChoose(position)
                            // The count follows the item's isChoose value as read from paths after
                            // the toggle.
                            if (paths[position].isChoose) {
                                isSelectorNumber += 1
                            } else {
                                isSelectorNumber -= 1
                            }
                        }
                    } else {
                        mAdapter.toggleChoose(position)
                        if (paths[position].isChoose) {
                            isSelectorNumber += 1
                        } else {
                            isSelectorNumber -= 1
                        }
                    }

                    findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片${isSelectorNumber}张"
                }
            }
        }

        RxUtils.doubleClick(findViewById(R.id.tv_next_step),object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (isSelectorNumber > 0) {
                    showProgress()
                } else {
                    ToastUtils.showShort("请选择图片")
                }
            }
        })
    }

    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        // Each chosen file that still exists is copied to a new file named from the current time
        // in milliseconds plus .jpg.
        photos = ArrayList()
        for (i in paths.indices) {
            if (paths[i].isChoose) {
                if (paths[i].path.isNullOrEmpty() || !File(paths[i].path).exists()) continue
                val mFile = ZJFileUtilSup.getSaveFile(
                    this,
                    System.currentTimeMillis().toString() + "" + ".jpg"
                )
                copySdcardFile(paths[i].path, mFile.absolutePath)
                photos.add(mFile.absolutePath)

                // The result is sent with the last copy's path once the number of copies equals
                // the chosen count. If a chosen file was skipped as missing, that count is never
                // reached and the activity stays open.
                if (photos.size == isSelectorNumber) {
                    val path = mFile.absolutePath
                    toPreview(path)
                }

            }
        }
    }

    private fun toPreview(path: String) {
        val intent = Intent()
        intent.putExtra("photos", path)
        // The caller receives result code 701 and a single path string under the photos extra.
        setResult(701, intent)
        finish()
    }

    /**
     * Streams the file through a 1024-byte buffer. Returns 0 on success and -1 if any exception is
     * thrown while opening, reading or writing.
     */
    fun copySdcardFile(fromFile: String?, toFile: String?): Int {
        return try {
            val fosfrom = FileInputStream(fromFile)
            val fosto = FileOutputStream(toFile)
            val bt = ByteArray(1024)
            var c: Int
            while (fosfrom.read(bt).also { c = it } > 0) {
                fosto.write(bt, 0, c)
            }
            fosfrom.close()
            fosto.close()
            0
        } catch (ex: Exception) {
            -1
        }
    }

    override fun initData() {
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val mPermissions = RxPermissions(this@ZJPhotoAlbumActivity)
        // requestEach emits one result per permission, so this block can run once for each of the
        // two permissions. getSystemPhotoList clears paths first, so a second grant rebuilds the
        // list rather than doubling it. A refusal that may still show a rationale gets dialog type
        // 1, and any other refusal gets type 2.
        mPermissions.requestEach(*permissions).subscribe { permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    private fun showPermissionDialog(type: Int) {
        if (zmPermissionsDialog == null) zmPermissionsDialog = PermissionDialog(this@ZJPhotoAlbumActivity)
        // One dialog is kept and reused, and its listener is replaced on each call. Type 1 asks
        // for the permissions again; any other type opens this app's details in system settings.
        zmPermissionsDialog!!.setOnSureListener(object : PermissionDialog.OnSureListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }

        })
        zmPermissionsDialog!!.show()
    }

    fun getSystemPhotoList(context: Context) {
        paths.clear()

        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val mContentResolver = context.contentResolver

        val mCursor = mContentResolver.query(
            mImageUri, null,
            null, null, null
        )
        // A missing or empty cursor ends the load only when the parsed SDK level is below
        // ICE_CREAM_SANDWICH. A parse failure is ignored, and the loop below, which checks for
        // null, runs instead.
        if (mCursor == null || mCursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (mCursor != null && mCursor.moveToNext()) {
            val path = mCursor.getString(
                mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA
                )
            )
            // The suffix is taken from the last dot, so "/a.b/c.jpg" yields "jpg".
            val suffix = path!!.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            // Only jpg, png, jpeg and bmp paths whose file still exists are kept.
            if (!listOf("jpg", "png", "jpeg", "bmp").contains(suffix)) continue
            if (!File(path).exists()) continue

            val model = ZJPhotoAlbumBean()
            model.path = path
            paths.add(model)
        }

        try {
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mCursor?.close()
            }
        } catch (e: Exception) {
        }
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }
}
