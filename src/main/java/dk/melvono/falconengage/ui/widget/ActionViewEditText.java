/*
 * Provides an ActionView with a text field and a button. setup labels the button and wires its
 * click to mark the view as executed and pass the field's text to the caller's callback.
 * Dismissing the view is left to the caller or to the timer.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

public class ActionViewEditText extends ActionView {

    @BindView(R.id.layout_engagefeed_bottom_action_edittext)
    EditText mEditText;

    @BindView(R.id.layout_engagefeed_bottom_action_button)
    Button mBtnAction;

    public ActionViewEditText(Context context) {
        super(context);
    }

    public ActionViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected @LayoutRes int getLayoutRes() {
        return R.layout.layout_action_view_edit_text;
    }

    @Override
    protected void onInit(Context context) {
        // The bound fields are already set here because ActionView binds them before calling
        // onInit.
        mEditText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

        mBtnAction.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
    }

    public ActionViewEditText setup(CharSequence actionText, OnAction action) {
        mBtnAction.setText(actionText);
        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the null check, so a click counts as executed even when
                // no text is passed on.
                mDidExecute = true;

                Editable editable = mEditText.getText();
                if (editable != null) {
                    // The Editable is the field's own buffer, so later edits change what the
                    // callback holds.
                    action.onAction(ActionViewEditText.this, editable);
                }
            }
        });
        return this;
    }

    public interface OnAction {

        void onAction(ActionViewEditText editText, CharSequence text);

    }

}
