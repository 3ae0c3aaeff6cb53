package com.rs.account.ben.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import kotlin.reflect.KClass

/**
 * A [BaseActivity] that owns a view model.
 *
 * Subclasses override [initVM] (Koin's `getViewModel()`, or [getViewModel] with a class) and
 * [startObserve], plus the BaseActivity hooks. [onCreate] runs: `mViewModel = initVM()`,
 * `startObserve()`, then the BaseActivity sequence (super.onCreate, setContentView(setLayoutId()),
 * initView, initData); so the view model and its observers exist before any view or data hook runs.
 * The view model is readable as `mViewModel` and as `getMViewModel()`.
 */
abstract class BaseVMActivity<VM : ViewModel> : BaseActivity() {
    /**
     * The getter gets a different JVM name so it does not clash with the explicit getMViewModel()
     * below.
     */
    @get:JvmName("viewModelField")
    lateinit var mViewModel: VM

    fun getMViewModel(): VM = mViewModel

    /** Creates or looks up this screen's view model. */
    abstract fun initVM(): VM

    /** Registers observers on the view model's LiveData. */
    abstract fun startObserve()

    /** The Koin view model of class [clazz], kept in this activity's ViewModelStore. */
    @OptIn(KoinInternalApi::class)
    fun <T : ViewModel> getViewModel(clazz: KClass<T>): T =
        resolveViewModel(clazz, viewModelStore, extras = defaultViewModelCreationExtras, scope = getKoinScope())

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so initVM and startObserve must not touch views.
        // startObserve can use mViewModel because it is assigned first.
        mViewModel = initVM()
        startObserve()
        super.onCreate(savedInstanceState)
    }
}
