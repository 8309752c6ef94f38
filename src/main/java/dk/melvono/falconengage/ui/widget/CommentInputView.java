package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.twitter.Validator;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Falcon;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.tracking.TrackingUtils;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Input bar for writing a comment or reply. It holds its own Rx subscriptions, so the host must
 * call dispose() when it is done with the view.
 */
public class CommentInputView extends ConstraintLayout implements Disposable {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @BindView(R.id.layout_newcommentreply_templates)
    ImageButton mBtnTemplates;

    @BindView(R.id.layout_newcommentreply_newComment)
    EditText mEditText;

    @BindView(R.id.layout_newcommentreply_charactercounter)
    TextView mTVCharacterCounter;

    @BindView(R.id.layout_newcommentreply_sendButton)
    TextView mBtnSend;

    @BindView(R.id.layout_newcommentreply_progressBar)
    ProgressBar mProgressBar;

    private Validator mTwitterValidator; // lazy init, only activate if needed

    private EngageItem mItem, mParentItem;
    private boolean mIsCommentValid;
    private boolean mActiveTemplate = false;

    public CommentInputView(Context context) {
        super(context);
        init(context, null);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.layout_newcommentreply, this);

        // bind the views
        ButterKnife.bind(this, this);

        setFocusableInTouchMode(true);
        setFocusable(true);

        if (!isInEditMode()) {
            // set the fonts
            mEditText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            mBtnSend.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
        }

        // Unfocus first, then setLoading(true) to disable the view and swap the send button for
        // the progress bar, then post: an offline failure is reported while posting. Nothing here
        // turns loading off again; the host has to call setLoading(false).
        mDisposables.add(RxView.clicks(mBtnSend)
            .subscribe(unit -> {
                // unfocus immediately
                unfocus();

                setLoading(true);

                postComment();
            }));

        mDisposables.add(RxTextView.textChanges(mEditText)
            .subscribe(text -> {
                // RxTextView emits the current text on subscribe, before any item can be set.
                // While mItem is null, changes are ignored, so validity is first computed on the
                // next edit after setItem().
                if (mItem == null || text == null) {
                    return;
                }

                onTextChanged(text.toString());
            }));

        setEnabled(true);
    }

    private void postComment() {
        // Without an item nothing is sent.
        if (mItem != null) {

            // get falcon of the item
            final Falcon falcon = mItem.getFalcon();

            final String message = mEditText.getText().toString();

            final String contentId = mParentItem != null ? falcon.getContentId() : null; // only replies carry a content id
            Network.commentEngageItem(message, falcon.getId(), contentId,
                    mItem.getChannelId(), falcon.getNetwork(), EngageItemUtils.isDirectMessage(falcon.getType()),
                TrackingUtils.buildMessageSentTrackingCallback(message, mActiveTemplate));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void onTextChanged(String currentText) {

        // check for non-empty content/text
        mIsCommentValid = !currentText.isEmpty();

        // Any edit clears the template flag, so tracking reports a template only while the text is
        // unchanged since setText(text, true).
        mActiveTemplate = false;

        final Constants.NetworkType networkType = Constants.NetworkType.getNetworkTypeFromString(mItem.getFalcon().getNetwork());
        final String itemType = mItem.getFalcon().getType();

        // Only Twitter items that are not direct messages get a counter and a length limit. For
        // every other case, any non-empty text is valid.
        switch (networkType) {
            case TWITTER:
                if (!EngageItemUtils.isDirectMessage(itemType)) {
                    // update character counter, if tweet BUT NOT DM
                    updateTwitterCharacterCounterText(currentText);

                    // check for text validity of the max character count, if tweet BUT NOT DM
                    // if current text is empty => invalid because of the non-empty check from the top, better to skip Twitter checks
                    mIsCommentValid = !currentText.isEmpty() && getTwitterValidator().getTweetLength(currentText) <= 280;
                }
                break;
        }

        updateActionButton();
    }

    private Validator getTwitterValidator() {
        if (mTwitterValidator == null) {
            mTwitterValidator = new Validator();
        }
        return mTwitterValidator;
    }

    /**
     * Shows 280 minus the weighted tweet length. A length of 300 shows -20 in the exceeded style;
     * a length of 280 shows 0 in the OK style.
     */
    private void updateTwitterCharacterCounterText(final String content) {
        // update character counter
        final int remainingCharacters = 280 - getTwitterValidator().getTweetLength(content);
        final int resid = remainingCharacters >= 0 ? R.style.EngageDetailCharacterCountOK : R.style.EngageDetailCharacterCountExceeded;

        // setTextAppearance(int) exists only from API 23. Older versions need the Context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTVCharacterCounter.setTextAppearance(resid);
        }
        else {
            //noinspection deprecation
            mTVCharacterCounter.setTextAppearance(getContext(), resid);
        }
        mTVCharacterCounter.setText(String.valueOf(remainingCharacters));
        // The font is set again after the style is applied, so the counter keeps the light
        // typeface.
        mTVCharacterCounter.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
    }

    private void updateActionButton() {
        // isEnabled() is this container's own flag and is only read here. A change from setLoading
        // reaches the button on the next text change or the next
        // setInputEnabled/setTemplateEnabled call.
        mBtnSend.setEnabled(mIsCommentValid && isEnabled());
    }

    public EngageItem getItem() {
        return mItem;
    }

    /**
     * Must be set in order to be able to send a new comment for the items network.
     */
    public void setItem(EngageItem item) {
        mItem = item;
    }

    @SuppressWarnings("unused")
    public EngageItem getParentItem() {
        return mParentItem;
    }

    /**
     * EngageItem (in most cases instance of Comment) to be replied to.
     */
    public void setParentItem(EngageItem item) {
        mParentItem = item;
    }

    public void setText(CharSequence text) {
        setText(text, false);
    }

    /**
     * Replace the current text in the edit text. The cursor is moved to the end.
     */
    public void setText(CharSequence text, boolean activeTemplate) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.length());

        // This must come after setText. Setting the text fires the text-change subscription, which
        // clears the flag whenever an item is set.
        mActiveTemplate = activeTemplate;
    }

    public void clear() {
        setText("");
    }

    public void setHintText(CharSequence text) {
        mEditText.setHint(text);
    }

    public void setSendButtonText(CharSequence text) {
        mBtnSend.setText(text);
    }

    /**
     * Reports focus of the edit text, not of this container.
     */
    @Override
    public boolean isFocused() {
        return mEditText.isFocused();
    }

    /**
     * Focus the edit text and show soft keyboard, as long as it's enabled.
     */
    public void focusIfEnabled() {
        // A disabled input takes no focus and shows no keyboard.
        if (mEditText.isEnabled()) {
            mEditText.requestFocus();
            mEditText.setSelection(mEditText.getText().length());

            InputMethodManager imm = imm();
            if (imm != null) {
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Unfocus the text input and hide the soft keyboard.
     */
    public void unfocus() {
        if (mEditText.hasFocus()) {
            mEditText.clearFocus();

            InputMethodManager imm = imm();
            if (imm != null) {
                // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays open.
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public Observable<Unit> templateClicks() {
        // Only the first click in each 500 ms window passes. Taps at 0, 200 and 600 ms emit at 0
        // and 600.
        return RxView.clicks(mBtnTemplates)
                .throttleFirst(500, TimeUnit.MILLISECONDS);
    }

    public Observable<CharSequence> textChanges() {
        // Drops the value emitted on subscribe, so only real edits arrive. setText() calls are
        // reported as well.
        return RxTextView.textChanges(mEditText)
                .skipInitialValue();
    }

    public Observable<Boolean> focusChanges() {
        return RxView.focusChanges(mEditText)
                .skipInitialValue();
    }

    public void setLoading(boolean loading) {
        setEnabled(!loading);
        mBtnSend.setVisibility(loading ? INVISIBLE : VISIBLE);
        mProgressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
    }

    public void setInputEnabled(boolean inputEnabled) {
        mEditText.setEnabled(inputEnabled);
        updateActionButton();
    }

    public void setTemplateEnabled(boolean templateEnabled) {
        mBtnTemplates.setEnabled(templateEnabled);
        updateActionButton();
    }

    @Override
    public void dispose() {
        // Stops only the send and text-change handlers. Observables from templateClicks(),
        // textChanges() and focusChanges() belong to their subscribers.
        mDisposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return mDisposables.isDisposed();
    }

    private InputMethodManager imm() {
        if (getContext() != null) {
            return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return null;
    }
}
