/*
 * Info dialog built on BaseDialog: it supplies the dialog_info layout, a dim amount of 0.8, null
 * enter and exit animators, and two controls, a close icon and a "got it" text, both of which just
 * dismiss it.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.account.ben.R;

public class InfoDialog extends BaseDialog {

    public InfoDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_info;
    }

    @Override
    public float getDimAmount() {
        return 0.8f;
    }

    @Override
    public void initViews() {
        ImageView mCloseIV = findViewById(R.id.btnCloseIV);

        mCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both controls do the same thing, and neither reports which one was used.
        TextView mKnowTV = findViewById(R.id.getItTV);
        mKnowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getExitAnimator() {
        return null;
    }
}
