/*
 * Provides an ActionView with a message, an action button and a text-only callback. onInit applies
 * the fonts once the views are bound. setup fills in the message and the button label and wires
 * the click to mark the view as executed before running the callback. The view does not dismiss
 * itself on click; the timer or the caller does.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

public class ActionViewText extends ActionView {

    @BindView(R.id.layout_engagefeed_bottom_action_text)
    TextView mTVText;

    @BindView(R.id.layout_engagefeed_bottom_action_button)
    Button mBtnAction;

    public ActionViewText(Context context) {
        super(context);
    }

    public ActionViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionViewText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected @LayoutRes int getLayoutRes() {
        return R.layout.layout_action_view_text;
    }

    @Override
    protected void onInit(Context context) {
        // The views are bound at this point because ActionView binds before calling onInit.
        mTVText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

        mBtnAction.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
    }

    public ActionViewText setup(CharSequence text, CharSequence actionText, Action action) {
        mTVText.setText(text);
        mBtnAction.setText(actionText);
        mBtnAction.setOnClickListener(v -> {
            // Set before the callback runs, so a dismiss started inside the callback already
            // reports the action as executed.
            mDidExecute = true;

            action.onAction(ActionViewText.this);
        });
        return this;
    }

    public interface Action {
        void onAction(ActionViewText actionViewText);
    }

}
