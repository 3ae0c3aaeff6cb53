// Stand-in for Anko's sdk27-coroutines listeners (org.jetbrains.anko.sdk27.coroutines): only the members this app
// calls. Each sets the platform listener; every event launches the handler as a coroutine on Dispatchers.Main.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.RadioGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun onMain(block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Main).launch(block = block)
}

/**
 * Takes no coroutine context; Anko's version lets the caller pass one, defaulting to
 * Dispatchers.Main.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> onMain { handler(v) } }
}

fun CompoundButton.onCheckedChange(handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> onMain { handler(buttonView, isChecked) } }
}

fun RadioGroup.onCheckedChange(handler: suspend CoroutineScope.(group: RadioGroup?, checkedId: Int) -> Unit) {
    setOnCheckedChangeListener { group, checkedId -> onMain { handler(group, checkedId) } }
}

/** Needs API 26 (DatePicker.setOnDateChangedListener). */
fun DatePicker.onDateChanged(handler: suspend CoroutineScope.(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) {
    setOnDateChangedListener { view, year, monthOfYear, dayOfMonth -> onMain { handler(view, year, monthOfYear, dayOfMonth) } }
}
