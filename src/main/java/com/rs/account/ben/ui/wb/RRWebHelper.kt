/*
 * Opens the two web screens by putting the url, title and, for RRWebActivity, a type into intent
 * extras under the keys RRWebActivity reads back.
 */
package com.rs.account.ben.ui.wb

import android.content.Context
import android.content.Intent

object RRWebHelper {

    const val ARG_URL: String = "url"
    const val ARG_TITLE: String = "title"
    const val ARG_TYPE: String = "type"

    /**
     * type defaults to 0, which makes RRWebActivity fetch the agreement list before loading.
     */
    fun showWeb(context: Context,url:String?,title: String?,type:Int=0){
        val intent = Intent(context, RRWebActivity::class.java)
        intent.putExtra(ARG_URL,url)
        intent.putExtra(ARG_TITLE,title)
        intent.putExtra(ARG_TYPE,type)
        context.startActivity(intent)
    }

    fun showOtherH5(context: Context?,url:String?,title: String?){
        val intent = Intent()
        intent.putExtra(ARG_URL,url)
        intent.putExtra(ARG_TITLE,title)
        // context must not be null, because the !! throws before any activity starts.
        intent.setClass(context!!,RROtherH5Activity::class.java)
        context.startActivity(intent)
    }



    interface WebLoaCallBack {
        fun loaBefore(url: String)
        fun loaError(url: String)
        fun loaComplete(url: String)
    }

}
