/*
 * Base for fragments whose host activity must implement the TCallbacks interface, which
 * BaseActivity does through FragmentCallbacks. onAttach stores the host as mCallbacks and onDetach
 * clears it. The keyboard and snackbar helpers forward to the host and do nothing while the
 * fragment is detached. The view comes from getLayoutRes and is bound with ButterKnife.
 * onDestroyView unbinds the views and clears subscriptions, so a recreated view can subscribe
 * again.
 */
package dk.melvono.falconengage.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment<TCallbacks extends BaseFragment.FragmentCallbacks> extends Fragment
{
    protected final Handler mHandler = new Handler();
    protected final CompositeDisposable mDisposables = new CompositeDisposable();

    protected TCallbacks mCallbacks;
    protected View mRootView;
    private Unbinder mUnbinder;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast is checked only against FragmentCallbacks, the erased bound of TCallbacks. A
        // host implementing FragmentCallbacks but not the narrower type gets past this point and
        // fails on first use.
        try
        {
            //noinspection unchecked
            mCallbacks = (TCallbacks) context;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the fragment's class name, so the missing interface is easy to trace.
            throw new ClassCastException(String.format("Activity must implement callbacks for fragment class %s.", getClass().getSimpleName()));
        }
    }

    @Override
    public void onDetach()
    {
        // Clearing the reference keeps the detached fragment from holding on to the activity.
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Options menu participation follows hasActionBar; a subclass returns false to stay out of
        // the menu.
        setHasOptionsMenu(hasActionBar());

        mRootView = inflater.inflate(getLayoutRes(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
            mUnbinder = null;
        }

        // Cleared rather than disposed, so a recreated view can add its subscriptions again.
        mDisposables.clear();

        super.onDestroyView();
    }


    protected abstract @LayoutRes int getLayoutRes();

    protected boolean hasActionBar()
    {
        return true;
    }

    protected boolean isBound()
    {
        return mUnbinder != null;
    }

    protected void showKeyboard(EditText editText)
    {
        if (mCallbacks != null)
        {
            mCallbacks.showKeyboard(editText);
        }
    }

    protected void hideKeyboard()
    {
        if (mCallbacks != null)
        {
            mCallbacks.hideKeyboard();
        }
    }

    protected boolean showNoConnectionSnackbarIfNecessary()
    {
        // Returns false while detached, meaning no snackbar was shown, even when the device is
        // offline.
        return mCallbacks != null && mCallbacks.showNoConnectionSnackbarIfNecessary();
    }

    public interface FragmentCallbacks
    {
        void hideKeyboard();

        void showKeyboard(EditText editText);

        boolean showNoConnectionSnackbarIfNecessary();
    }
}
