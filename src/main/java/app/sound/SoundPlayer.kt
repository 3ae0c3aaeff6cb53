/*
 * Builds one shared SoundPool and a map from lookup keys to the sound ids it returns, so callers
 * can play a clip by key. The keys mix ASCII digit strings, Chinese numeral characters,
 * punctuation strings, button view ids and three plain Int values. The init method must run before
 * the map or pool is read, since both start as null.
 */
package app.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import com.rs.account.ben.R
import com.rs.account.ben.app.RRMyApplication

import java.util.HashMap

object SoundPlayer {
    /**
     * Keys are typed Any, so String and Int keys live side by side. A lookup must use the same
     * type that was stored: "1" and 1 are different keys.
     */
    var soundIds: MutableMap<Any, Int>? = null
    var soundPool: SoundPool? = null

    /**
     * The map is rebuilt on every call, but the pool is kept. A second call therefore loads every
     * resource again and stores the new ids.
     */
    fun init(ctx: Context) {
        soundIds = HashMap()
        if (soundPool==null){
            // Up to 16 clips can play at the same time.
            soundPool= SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .build()
        }

        // The load call returns an id at once, but decoding finishes later. Playing an id before
        // its load completes may give no sound.
        soundIds!!["0"]=soundPool!!.load(ctx,R.raw.ling,1)
        soundIds!!["1"]=soundPool!!.load(ctx,R.raw.yi,1)
        soundIds!!["2"]=soundPool!!.load(ctx,R.raw.er,1)
        soundIds!!["3"]=soundPool!!.load(ctx,R.raw.san,1)
        soundIds!!["4"]=soundPool!!.load(ctx,R.raw.si,1)
        soundIds!!["5"]=soundPool!!.load(ctx,R.raw.wu,1)
        soundIds!!["6"]=soundPool!!.load(ctx,R.raw.liu,1)
        soundIds!!["7"]=soundPool!!.load(ctx,R.raw.qi,1)
        soundIds!!["8"]=soundPool!!.load(ctx,R.raw.ba,1)
        soundIds!!["9"]=soundPool!!.load(ctx,R.raw.jiu,1)

        // Each of these keys loads the same raw resource as the matching digit key above, but as a
        // separate sound id.
        soundIds!!["零"]=soundPool!!.load(ctx,R.raw.ling,1)
        soundIds!!["壹"]=soundPool!!.load(ctx,R.raw.yi,1)
        soundIds!!["贰"]=soundPool!!.load(ctx,R.raw.er,1)
        soundIds!!["叁"]=soundPool!!.load(ctx,R.raw.san,1)
        soundIds!!["肆"]=soundPool!!.load(ctx,R.raw.si,1)
        soundIds!!["伍"]=soundPool!!.load(ctx,R.raw.wu,1)
        soundIds!!["陆"]=soundPool!!.load(ctx,R.raw.liu,1)
        soundIds!!["柒"]=soundPool!!.load(ctx,R.raw.qi,1)
        soundIds!!["捌"]=soundPool!!.load(ctx,R.raw.ba,1)
        soundIds!!["玖"]=soundPool!!.load(ctx,R.raw.jiu,1)
        // These keys load through the application context instead of the ctx argument.
        soundIds!!["拾"]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.shi,1)
        soundIds!!["佰"]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.bai,1)
        soundIds!!["仟"]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.qian,1)
        soundIds!!["万"]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.wan,1)
        soundIds!!["亿"]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.yi1,1)
        soundIds!!["-"]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.dash,1)
        soundIds!!["."]=soundPool!!.load(RRMyApplication.CONTEXT,R.raw.dot,1)
        // Button view ids serve as keys here, so callers can look up a sound by the id of the view
        // that was pressed.
        soundIds!![R.id.bt_gq]=soundPool!!.load(ctx,R.raw.gq,1)
        soundIds!![R.id.bt_sm]=soundPool!!.load(ctx,R.raw.sm,1)
        soundIds!![R.id.bt_lk]=soundPool!!.load(ctx,R.raw.lk,1)
        soundIds!![R.id.bt_sl]=soundPool!!.load(ctx,R.raw.sl,1)
        soundIds!![R.id.bt_lm]=soundPool!!.load(ctx,R.raw.lm,1)
        soundIds!![R.id.bt_lz]=soundPool!!.load(ctx,R.raw.lz,1)
        soundIds!![R.id.bt_xa]=soundPool!!.load(ctx,R.raw.xa,1)
        // These Int keys are not resource ids. They must not equal any view id used above, or they
        // would replace that entry.
        soundIds!![100000]=soundPool!!.load(ctx,R.raw.wwq,1)
        soundIds!![200000]=soundPool!!.load(ctx,R.raw.wsq,1)
        soundIds!![300000]=soundPool!!.load(ctx,R.raw.wbq,1)
    }

}
