package app.common.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A sectioned list adapter: BRVAH 3.0.14's [BaseSectionQuickAdapter] with the header binding named
 * [convertSummary].
 *
 * Rows whose [SectionEntity.isHeader] is true use [headerLayout] and are bound by [convertSummary];
 * the other rows use [itemLayout] and are bound by `convert`. Everything else (context,
 * addChildClickViewIds, setOnItemClickListener, setList/setNewInstance, header views …) is
 * BaseQuickAdapter's.
 */
abstract class BaseSectionAdapter<T : SectionEntity, VH : BaseViewHolder>(
    headerLayout: Int,
    itemLayout: Int,
    data: MutableList<T>? = null
) : BaseSectionQuickAdapter<T, VH>(headerLayout, itemLayout, data) {

    /** Binds a header row. */
    protected abstract fun convertSummary(helper: VH, item: T)

    /**
     * The BRVAH header hook. A subclass overriding this instead of convertSummary bypasses
     * convertSummary.
     */
    override fun convertHeader(helper: VH, item: T) {
        convertSummary(helper, item)
    }
}
