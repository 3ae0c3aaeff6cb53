// Stand-in for the Kotlin Android Extensions views of layout activity_search (used by RRSearchActivity): one property per view id
// the caller reads, on Activity, looked up each time with requireViewById (findViewById that fails clearly when the id is absent), typed as the caller needs it.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * requireViewById needs API 28, unlike synthetic properties.
 */
val Activity.ll_top: View get() = requireViewById(R.id.ll_top)
val Activity.xrv_bill_data: RecyclerView get() = requireViewById(R.id.xrv_bill_data)
val Activity.class_heaer: ClassicsHeader get() = requireViewById(R.id.class_heaer)
// A SmartRefreshLayout, read through its RefreshLayout interface (all the caller uses).
val Activity.refresh: RefreshLayout get() = requireViewById<View>(R.id.refresh) as RefreshLayout
val Activity.et_search: EditText get() = requireViewById(R.id.et_search)
val Activity.tv_cancel: View get() = requireViewById(R.id.tv_cancel)
