/*
 * Builds a shareable picture from intent extras and lets the user save it to the gallery or send
 * it to WeChat. The picture shows either one bill or a period summary. initView inflates a layout
 * that is never attached to the window, fills it, forces it to at most 300×450 dp with layoutView,
 * and snapshots it with getCacheBitmapFromView into shareBitmap, which is also shown as a preview.
 * initData wires the cancel, save, chat and timeline buttons. The save and share handlers read
 * shareBitmap and stop early when it is null. The WeChat handle is created in initView and
 * dereferenced by both share handlers, so those handlers depend on initView having run.
 */
package com.rs.account.ben.ui.home

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.login.verify.UserSession
import app.login.verify.LoginHelper.showToast
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.CircleTransform
import com.rs.account.ben.util.CornerTransform
import com.rs.account.ben.util.FileUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.WxUtil
import com.squareup.picasso.Picasso
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal

/*
* 本地图片分享
* */
class RRSharePicActivity : BaseActivity() {
    /**
     * WeChat API handle, created and registered in initView; the share handlers use it with !!, so
     * it must be set before any tap reaches them.
     */
    var api: IWXAPI? = null
    /**
     * Snapshot of the filled share layout; stays null when the drawing cache could not be read,
     * and then save and share do nothing beyond logging their analytics event.
     */
    var shareBitmap: Bitmap? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_rrshare_pic
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rlTitle = findViewById<RelativeLayout>(R.id.rl_title)
        StatusBarUtil.setPaddingSmart(this, rlTitle)
        // The handle is registered with the same app id it was created with before any sendReq
        // call.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_ID")

        // A missing "share" extra defaults to 1 and picks the single-bill card; any other value
        // builds the summary card.
        val shareType =intent.getIntExtra("share",1)
        if (shareType==1){
            val billName=intent.getStringExtra("billName")
            val billTypeName=intent.getStringExtra("billTypeName")
            val billAmount=intent.getStringExtra("billAmount")
            val billDate=intent.getStringExtra("billDate")

            // Inflated with a null parent, so it is never attached or laid out by the system and
            // must be measured and laid out by hand before it can be drawn.
            val view: View = LayoutInflater.from(this).inflate(R.layout.billshare,null)
            val tv_time = view.findViewById<TextView>(R.id.tv_time)
            val tv_type_name=view.findViewById<TextView>(R.id.tv_type_name)
            val tv_type = view.findViewById<TextView>(R.id.tv_type)
            val tv_amount = view.findViewById<TextView>(R.id.tv_amount)
            val iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
            val ll_share = view.findViewById<LinearLayout>(R.id.ll_share)
            tv_time.text=billDate
            tv_type_name.text=billTypeName
            tv_type.text=billName
            tv_amount.text=billAmount
            // billAmount must be present or !! throws; amounts longer than 11 characters drop to
            // 32 sp so they fit the card.
            if (billAmount!!.length>11){
                tv_amount.setTextSize(32F)
            }
            // Only the exact income label picks the income icon and colour; any other type name,
            // including null, gets the expense style.
            if (billTypeName=="收入"){
                iv_icon.setImageDrawable(resources.getDrawable(R.mipmap.share_income_icon))
                tv_amount.setTextColor(resources.getColor(R.color.share_income))
            }else{
                iv_icon.setImageDrawable(resources.getDrawable(R.mipmap.share_expense_icon))
                tv_amount.setTextColor(resources.getColor(R.color.share_expense))

            }
            // Caps the card at 300×450 dp; at density 3, toPx turns these into 900 and 1350 px.
            layoutView(ll_share,toPx(300F),toPx(450F))

            // The copied bitmap is both the preview loaded by Glide and the image later saved or
            // shared.
            shareBitmap = getCacheBitmapFromView(ll_share)
            Glide.with(this)
                .asBitmap()
                .load(shareBitmap)
                .into(findViewById<ImageView>(R.id.iv_pic))
        }
        else{
        // balance, agoBalance, expenditureAmount and incomeAmount must be present, because later
        // !! calls throw on null, and the two amounts must also parse as BigDecimal.
        val income = intent.getStringExtra("incomeAmount")
        val expend = intent.getStringExtra("expenditureAmount")
        val balance = intent.getStringExtra("balance")
        val agoBalance = intent.getStringExtra("agoBalance")
        val time = intent.getStringExtra("time")
            val view: View = LayoutInflater.from(this).inflate(R.layout.layout_share_pic,null)
            val tv_time = view.findViewById<TextView>(R.id.tv_time)
            val iv_avatar=view.findViewById<ImageView>(R.id.iv_share_avatar)
            val tv_name = view.findViewById<TextView>(R.id.tv_name)
            val tv_balance = view.findViewById<TextView>(R.id.tv_balance)
            val tv_ago_balance = view.findViewById<TextView>(R.id.tv_ago_balance)
            val view_expend = view.findViewById<TextView>(R.id.view_expend)
            val tv_expend = view.findViewById<TextView>(R.id.tv_expend)
            val view_income = view.findViewById<TextView>(R.id.view_income)
            val tv_income = view.findViewById<TextView>(R.id.tv_income)
            val ll_share = view.findViewById<LinearLayout>(R.id.ll_share)
            tv_time.text=time + "账单"

            // The phone number is shown first and replaced by the nickname only when a nickname
            // exists; the avatar is loaded only for a non-empty head picture.
            if (UserSession.getInstance().getUser()!=null) {
                val userBean = UserSession.getInstance().getUser()
                tv_name.text = userBean.phoneNumber
                val nickname = userBean.nickname
                if (nickname != null) {
                    tv_name.text = nickname
                }
                if (userBean.getHeadPicture() != null && userBean.getHeadPicture().length > 0) {
                    val transform  = CornerTransform(this,dip2px(90))
                // 单独设置哪几个方向不是圆角，当然也可以设置全部
                    transform.setExceptCorner(false,false,false,false)
                    // Picasso crops the avatar to a circle and shows the placeholder until the
                    // image arrives.
                    Picasso.get().load(userBean.headPicture)
                        .placeholder(R.mipmap.avatar_placeholder)
                        .transform(CircleTransform())
                        .into(iv_avatar)
                }
            }

            tv_balance.text=balance
            tv_ago_balance.text=agoBalance
            // Balances longer than 12 characters drop to 15 sp.
            if(balance!!.length>12){
                tv_balance.setTextSize(15F)
            }
            if(agoBalance!!.length>12){
                tv_ago_balance.setTextSize(15F)
            }





            tv_expend.text=expend
            // Amounts longer than 11 characters drop to 10 sp, checked separately for expenditure
            // and income.
            if (expend!!.length>11){
                tv_expend.setTextSize(10F)
            }
            tv_income.text=income
            if (income!!.length>11){
                tv_income.setTextSize(10F)
            }


            // BigDecimal(String) throws NumberFormatException on text that is not a plain decimal,
            // such as text with thousands separators.
            val incomeValue = BigDecimal(income)
            val expendValue = BigDecimal(expend)
            // The sum of both amounts is the denominator. A total of zero or below skips the
            // division and takes the else branch.
            val totalValue= incomeValue.add(expendValue)
            // Worked ratio: income 300 and expenditure 100 give 300/400 = 0.75, times 160 is
            // 120.00, so the bar gets 120 dp. Scale 2 with ROUND_HALF_UP keeps two
            // decimals before scaling to the 160 dp full width.
            if (totalValue.compareTo(BigDecimal("0"))>0){
                //计算占比
                val expend_pro = expendValue.divide(totalValue,2,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal("160"))
                val income_pro = incomeValue.divide(totalValue,2,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal("160"))
                val lp = view_income.layoutParams
                // Keeps only the integer part of the scaled ratio, so 120.00 becomes 120. A tiny
                // share such as 1 of 1000 rounds to 0.00 and gets the 3 dp minimum, which keeps
                // the bar visible.
                val incomeWidth = income_pro.toString().split(".")[0].toFloat()
                // Converts the dp width to pixels and truncates toward zero.
                lp.width=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,if (incomeWidth==0F) 3F else incomeWidth,resources.displayMetrics).toInt()
                view_income.layoutParams = lp
                val lp1 = view_expend.layoutParams
                val expendWidth = expend_pro.toString().split(".")[0].toFloat()
                lp1.width=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,if (expendWidth==0F) 3F else expendWidth,resources.displayMetrics).toInt()
                view_expend.layoutParams = lp1
            }else{
                // With nothing to compare, both bars get the same 3 dp stub.
                val lp = view_income.layoutParams
                lp.width=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3F,resources.displayMetrics).toInt()
                view_income.layoutParams = lp
                val lp1 = view_expend.layoutParams
                lp1.width=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3F,resources.displayMetrics).toInt()
                view_expend.layoutParams = lp1
            }
            // Runs after the bar widths are set, so the measure pass picks up the new widths
            // before the snapshot.
            layoutView(ll_share,toPx(300F),toPx(450F))

            shareBitmap = getCacheBitmapFromView(ll_share)
            Glide.with(this)
                .asBitmap()
                .load(shareBitmap)
                .into(findViewById<ImageView>(R.id.iv_pic))
        }

    }

    /**
     * Returns a float with a +0.5 bias and no truncation, so 90 dp at density 2 gives 180.5.
     */
    fun dip2px(dpValue: Int): Float {
        return dpValue * this.resources.displayMetrics.density + 0.5f
    }

    /**
     * Copies the drawing cache with createBitmap so the result stays valid after the cache is
     * disabled. On a null cache it shows a toast and returns null, and the cache is left enabled.
     */
    fun getCacheBitmapFromView(view: View): Bitmap? {
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val drawingCache: Bitmap? = view.drawingCache
        var bitmap: Bitmap? = null
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache)
            view.isDrawingCacheEnabled = false
        } else {
            showToast("图片获取失败")
        }
        return bitmap
    }


    /**
     * Lays out once at the full size, measures with AT_MOST limits, then lays out again at the
     * measured size. The result never exceeds width×height but can be smaller when the content
     * wraps tighter.
     */
    fun layoutView(v: View, width: Int, height: Int) {
        v.layout(0, 0, width, height)
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
            View.MeasureSpec.AT_MOST)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
            View.MeasureSpec.AT_MOST)
        v.measure(measuredWidth,
            measuredHeight)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    /**
     * Rounds to the nearest pixel; 300 dp at density 2.75 gives 825.5, truncated to 825.
     */
    fun toPx(dpValue: Float): Int {
        val dm: DisplayMetrics = resources.displayMetrics
        return (dpValue * dm.density + 0.5f).toInt()
    }

    override fun initData() {
        // Cancel closes the screen without saving.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        val ll_save = findViewById<LinearLayout>(R.id.ll_save)
        RxUtils.doubleClick(ll_save,object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The event is logged before the null check, so taps count even when no picture
                // exists.
                MobclickAgent.onEvent(this@RRSharePicActivity, "sharelocal")

                if (shareBitmap == null) return

                // The name comes from the current millisecond count, so two saves made in
                // different milliseconds do not overwrite each other.
                val fileName = System.currentTimeMillis().toString() + ".png"
                val path = FileUtils.getDir(this@RRSharePicActivity)
                //创建存储图片目录
                val saveDirPath = path.absolutePath + "/简单记账"
                val directory = File(saveDirPath)
                // The mkdirs result is not checked. If the folder cannot be made, the
                // FileOutputStream below throws, and the catch shows the error as a toast.
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val timestamp = System.currentTimeMillis()

                var newFile = File(saveDirPath, fileName)
                Log.d("hahah",path.absolutePath)
                try {

                    val stream = FileOutputStream(newFile)
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 90 for this
                    // format.
                    shareBitmap!!.compress(Bitmap.CompressFormat.PNG, 90, stream)
                    stream.flush()
                    stream.close()

                    // On API 29 and later the private file is copied into a new MediaStore entry
                    // under DCIM through RELATIVE_PATH. Older versions insert a row pointing at
                    // the file path and ask the media scanner to index it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //##保存File到public directories:
                    // 将file复制到public dir
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    values.put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM
                    )


                    val resolver = contentResolver
                    // If the insert returns null, the handler returns quietly with no toast.
                    val uri = resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    ) ?: return

                    //通过Uri和ContentResolver将file输出流到public directories
                    val out = resolver.openOutputStream(uri)
                    val `in` = FileInputStream(newFile)
                    try {
                        // android.os.FileUtils.copy exists only from API 29, which this branch
                        // guarantees. A null output stream makes !! throw, and the catch below
                        // reports it.
                        android.os.FileUtils.copy(`in`, out!!)
                    } finally {
                        `in`.close()
                        //注意：当输出终止，以防中途破坏。
                        out?.close()
                    }
                } else {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, newFile.getAbsolutePath())
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )!!

                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+newFile.getAbsolutePath())))
                }
                    // Reached after either branch completes, so success is reported only once the
                    // gallery write has finished.
                    showToast("保存成功")
                    dismissProgressDialog()
                } catch (e: Exception) {
                    showToast(e.toString())
                    dismissProgressDialog()
                }



            }

        })

        val ll_wechat = findViewById<LinearLayout>(R.id.ll_wechat)
        RxUtils.doubleClick(ll_wechat,object : RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSharePicActivity, "sharevx")
                if (shareBitmap == null) return

                // Sends nothing when WeChat is absent; the user only gets a toast.
                if (api!!.isWXAppInstalled) {
                    val imageObject = WXImageObject(shareBitmap)

                    val msg = WXMediaMessage()
                    msg.mediaObject = imageObject
                    // The thumbnail is a fixed 90×130 scaled copy, while the full bitmap goes in
                    // the image object.
                    val thumbBmp = Bitmap.createScaledBitmap(shareBitmap!!, 90, 130, true)

                    msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true)

                    val req = SendMessageToWX.Req()
                    // The transaction id is "img" followed by the current milliseconds.
                    req.transaction = buildTransaction("img")
                    req.message = msg
                    // WXSceneSession sends to a chat; the timeline handler below differs only in
                    // its scene.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    api!!.sendReq(req)
                } else {
                    showToast("请先安装微信")
                }

            }

        })
        val ll_pyq = findViewById<LinearLayout>(R.id.ll_pyq)
        RxUtils.doubleClick(ll_pyq,object : RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSharePicActivity, "sharepyq")
                if (shareBitmap == null) return
                if (api!!.isWXAppInstalled) {
                    val imageObject = WXImageObject(shareBitmap)

                    val msg = WXMediaMessage()
                    msg.mediaObject = imageObject
                    val thumbBmp = Bitmap.createScaledBitmap(shareBitmap!!, 90, 130, true)

                    msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true)

                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("img")
                    req.message = msg
                    // WXSceneTimeline posts to the timeline; the rest matches the chat handler.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                    api!!.sendReq(req)
                } else {
                    showToast("请先安装微信")
                }

            }

        })


    }
    /**
     * A null type gives the bare millisecond count; otherwise the type is prefixed, so "img"
     * becomes "img" plus the milliseconds.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
