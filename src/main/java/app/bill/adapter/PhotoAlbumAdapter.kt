/*
 * Shows album images loaded by Glide from each item's path, with a choice icon that reflects
 * isChoose; taps on iv_choice reach the adapter's child-click listener.
 */
package app.bill.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.bean.ZJPhotoAlbumBean

class PhotoAlbumAdapter(var mcontext: Context) :
    BaseQuickAdapter<ZJPhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_album_image) {

    init {
        addChildClickViewIds(R.id.iv_choice)
    }

    /**
     * Flips isChoose on the item at this data index and rebinds just that row, so convert swaps
     * the icon; an index outside data throws.
     */
    fun toggleChoose(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: ZJPhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(mcontext)
            .load(item.path)
            .into(imageView)
        if (item.isChoose) {
            holder.setImageResource(R.id.iv_choice, R.mipmap.ic_choose_fill)
        }else{
            holder.setImageResource(R.id.iv_choice, R.mipmap.ic_choose)
        }
    }
}
