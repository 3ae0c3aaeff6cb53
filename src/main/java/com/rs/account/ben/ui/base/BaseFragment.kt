package com.rs.account.ben.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tab fragments.
 *
 * Subclasses override [setLayoutResId], [initView] and [initData]. onCreateView inflates
 * `setLayoutResId()`; onViewCreated then runs `initView()` and `initData()` in that order, so
 * `requireView()` works in both and initData sees what initView built.
 */
abstract class BaseFragment : Fragment() {
    private var loadingDialog: LoadingDialog? = null

    /** The layout resource inflated as this fragment's view. */
    abstract fun setLayoutResId(): Int

    /** Runs once the view exists. */
    abstract fun initView()

    /** Runs right after [initView]. */
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /** Shows a loading dialog with the text of string resource [resId]; callable from any thread. */
    fun showProgressDialog(resId: Int) {
        val act = activity ?: return
        // showLoading builds the dialog on the UI thread and returns it through this callback, so
        // the field is set only after that block runs. Later calls reuse the same dialog and
        // change its text.
        showLoading(act, loadingDialog, resId) { loadingDialog = it }
    }

    /** Hides the loading dialog; does nothing when none is showing. */
    fun dismissProgressDialog() {
        hideLoading(activity, loadingDialog)
    }

    override fun onDestroyView() {
        // No activity is passed, so the dismiss runs right here. It runs before the view goes
        // away, and onDestroyView is already on the main thread.
        hideLoading(null, loadingDialog)
        // Dropping the reference makes the next show build a dialog for the current activity.
        loadingDialog = null
        super.onDestroyView()
    }
}
