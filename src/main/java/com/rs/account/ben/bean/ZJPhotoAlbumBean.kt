/*
 * Holds one photo-album entry: its path, name, time, format and selection state.
 */
package com.rs.account.ben.bean

//相册bean
class ZJPhotoAlbumBean {
    var isChoose:Boolean = false
    var isShowChoose:Boolean = true
    var name:String? = null
    var path:String? = null
    var time:String? = null
    var format:String? = null
}
