package com.rs.account.ben.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens.
 *
 * Subclasses override [setLayoutId], [initView] and [initData]. [onCreate] runs, in this order:
 * `super.onCreate`, `setContentView(setLayoutId())`, `initView(savedInstanceState)`, `initData()`;
 * so views exist in initView, and whatever initView builds (adapters, listeners) exists in initData.
 * A subclass that overrides onCreate calls `super.onCreate(savedInstanceState)` first.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * One dialog per screen, kept between show and hide calls.
     */
    private var loadingDialog: LoadingDialog? = null

    /** The layout resource shown by this screen. */
    abstract fun setLayoutId(): Int

    /** Runs right after the layout is set. */
    abstract fun initView(savedInstanceState: Bundle?)

    /** Runs right after [initView]. */
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first so AppCompat is set up before the content view is set.
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    /** Shows a loading dialog with the text of string resource [resId]; callable from any thread. */
    fun showProgressDialog(resId: Int) {
        // Whatever dialog showLoading passes to the lambda is kept for the later hide calls.
        showLoading(this, loadingDialog, resId) { loadingDialog = it }
    }

    /** Hides the loading dialog; does nothing when none is showing. Callable from any thread. */
    fun dismissProgressDialog() {
        hideLoading(this, loadingDialog)
    }

    override fun onDestroy() {
        // Hidden before super.onDestroy, and the reference is dropped so the dialog does not
        // outlive the screen.
        hideLoading(null, loadingDialog)
        loadingDialog = null
        super.onDestroy()
    }
}
