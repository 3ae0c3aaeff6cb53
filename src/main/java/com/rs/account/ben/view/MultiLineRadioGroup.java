package com.rs.account.ben.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested rows (a LinearLayout holding row layouts):
 * checking one button unchecks the one checked before, records its id in {@link #mCheckedId} and
 * tells the listener. {@link #mCheckedId} is -1 when nothing is checked; callers may set it.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public int mCheckedId = -1;
    private OnCheckedChangeListener listener;
    private boolean protectFromCheckedChange;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (protectFromCheckedChange || !isChecked) return;
        int id = button.getId();
        if (mCheckedId != -1 && mCheckedId != id) {
            View previous = findViewById(mCheckedId);
            if (previous instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) previous).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
        mCheckedId = id;
        if (listener != null) listener.onCheckedChanged(this, id);
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hook(child);
    }

    private void hook(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) hook(group.getChildAt(i));
        }
    }
}
