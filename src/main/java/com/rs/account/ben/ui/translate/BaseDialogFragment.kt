/*
 * Base class for dialog fragments whose subclasses supply the layout, title choice, width
 * fraction, entry animation and cancelability. show and dismiss share one lock and an isShown
 * flag, so that a second show does not add the fragment again while it is still up. onCreateView
 * inflates layoutId and stores the display metrics, which onStart then uses to set the window
 * width. onViewCreated passes the view to viewCreated and starts the entry animation. After state
 * is saved, reflection calls noteStateNotSaved on the host activity's fragment manager, and the
 * manager and method are cached for later calls.
 */
package com.rs.account.ben.ui.translate

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils

import java.lang.reflect.Field
import java.lang.reflect.Method

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class BaseDialogFragment : DialogFragment() {
    var mDialogListener: DialogListener? = null
    lateinit var mRootView: View

    var dm: DisplayMetrics? = null
    /**
     * Per-instance lock that keeps the bodies of show and dismiss from running at the same time.
     */
    private val DIALOG_LOCK = Any()

    /**
     * Set to true once the add transaction is committed and to false after a dismiss succeeds;
     * show adds the fragment only while this is false.
     */
    private var isShown = false

    /**
     * Window width in pixels, computed in onStart, or WRAP_CONTENT when widthScale is zero.
     */
    var width = 0

    /**
     * Fraction of the screen width, overwritten in every onStart with the value from
     * setWidthScale.
     */
    var widthScale = 1.0f

    abstract override fun isCancelable(): Boolean


    /**
     * Any exception from dismissAllowingStateLoss leaves isShown true, so a later show will not
     * add a second copy.
     */
    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            try {
                super.dismissAllowingStateLoss()
                isShown = false
            } catch (e: Exception) {
                isShown = true
            }
        }

    }

    /**
     * Applies the subclass's cancelable choice first, then commits a removal of this fragment, and
     * only when not yet shown adds it under the fixed tag "BaseDialogFragment".
     */
    fun show(manager: FragmentManager) {
        setCancelable(isCancelable())
        synchronized(DIALOG_LOCK) {
            val scTransaction = manager.beginTransaction()
            scTransaction.remove(this)
            scTransaction.commit()
            if (!isShown) {
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    if (isAdded.not()) {
                        val mTransaction = manager.beginTransaction()
                        mTransaction.add(this, "BaseDialogFragment")
                        mTransaction.commit()
                        isShown = true
                    }
                } catch (e: Exception) {
                    isShown = false
                }

            }
        }
    }

    /**
     * The actual adding is done by show, which opens its own transactions on the same manager.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(tag)
        if (null != prev) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        show(fragmentManager)
    }

    fun setOnDialogListener(listener: DialogListener?) {
        mDialogListener = listener
    }

    /**
     * fragmentMgr and noteStateNotSavedMethod are filled by the first successful lookup; once both
     * are non-null, later calls skip the reflection search.
     */
    var fragmentMgr: Any? = null
    var noteStateNotSavedMethod: Method? = null
    /**
     * Simple class names at which the climb through the activity's superclasses stops.
     */
    val activityClassName = arrayOf("Activity", "FragmentActivity")

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        invokeFragmentManagerNoteStateNotSaved()
    }

    // Walks up the class hierarchy until the method is found or Object is reached
    open fun getDeclaredMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var method: Method? = null
        var clazz: Class<*> = `object`.javaClass
        while (clazz != Any::class.java) {
            try {
                // Any exception, such as NoSuchMethodException, is swallowed and the search moves
                // on to the superclass, so a method declared only on a parent is found on a later
                // pass.
                method = clazz.getDeclaredMethod(methodName, *parameterTypes)
                return method
            } catch (e: Exception) {
            }

            clazz = clazz.getSuperclass()!!
        }
        return null
    }

    // Reflectively calls noteStateNotSaved on the fragment manager, caching the lookup
    open fun invokeFragmentManagerNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }
        try {
            // Fast path: reuse the cached manager and method.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
                return
            }
            // activity!! throws when the fragment is detached, and the catch below ends the call.
            var cls: Class<*> = activity!!.javaClass

            // Climbs the host activity's superclasses until the simple name is Activity or
            // FragmentActivity; if neither is an ancestor, getSuperclass eventually returns null,
            // the !! throws, and the catch ends the call.
            do {
                cls = cls.getSuperclass()!!
            } while (!cls.simpleName.equals(activityClassName[0]) && !cls.simpleName.equals(activityClassName[1]))
            // prepareField throws NoSuchFieldException when cls does not declare the field, and
            // that exception also lands in the catch.
            val fragmentMgrField = prepareField(cls, "mFragments")
            if (fragmentMgrField != null) {
                // Reads the field through the host activity, whose class declares it.
                fragmentMgr = fragmentMgrField.get(activity)
                noteStateNotSavedMethod = if (fragmentMgr != null) getDeclaredMethod(fragmentMgr as Any, "noteStateNotSaved") else null
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentMgr)
                }
            }
        } catch (e: Exception) {
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // dm is set for every dialog, titled or not; onStart relies on it when widthScale is
        // non-zero.
        if (!hasTitle() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Stored here so that onStart can compute the pixel width.
        dm = activity!!.resources.displayMetrics
        // A layoutId of 0 means the subclass set no layout, so the call throws before it tries to
        // inflate.
        if (layoutId == 0 )
            throw RuntimeException("需要设置布局文件")
        return inflater.inflate(layoutId, container, false)
    }

    override fun onStart() {
        super.onStart()
        if (dialog == null)
            return
        val window = dialog!!.window
        if (null != window) {
            window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
            widthScale = setWidthScale()
            // Example: widthScale 0.8 on a 1080 px wide screen gives 864; a widthScale of 0 gives
            // WRAP_CONTENT.
            width = if (widthScale.toDouble() == 0.0) WindowManager.LayoutParams.WRAP_CONTENT else (dm!!.widthPixels * widthScale).toInt()
            val attributes = window.attributes
            attributes.width = width
            window.attributes = attributes
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated(view, savedInstanceState)
        // mRootView is assigned only after viewCreated returns, so reading this lateinit inside
        // viewCreated throws.
        mRootView = view
        // An animIn of 0 means no entry animation.
        if (animIn() != 0)
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, animIn()))
    }

    abstract fun dismissDialog()

    @Throws(NoSuchFieldException::class)
    open fun prepareField(c: Class<*>, fieldName: String): Field? {
        try {

            val f: Field
            f = c.getDeclaredField(fieldName)
            f.setAccessible(true)
            return f
        } finally {
            c.superclass
        }
    }

    //自定义的监听事件
    interface DialogListener {
        fun onConfirm()

        fun onLoadImgSuccess()

        fun onCancel()

        open fun onInputConfirm(vararg string: String) {}
    }

    abstract fun viewCreated(view: View, savedInstanceState: Bundle?)

    abstract fun animIn(): Int

    abstract fun animOut(): Int

    abstract val x: Int

    abstract val y: Int

    abstract val gravity: Int

    abstract fun dimAmountIsZero(): Boolean

    abstract val layoutId: Int


    /**
     * Returning false requests FEATURE_NO_TITLE on the dialog before the layout is inflated.
     */
    abstract fun hasTitle(): Boolean

    /**
     * Returning 0 makes the window wrap its content instead of using a fraction of the screen
     * width.
     */
    abstract fun setWidthScale(): Float
}
