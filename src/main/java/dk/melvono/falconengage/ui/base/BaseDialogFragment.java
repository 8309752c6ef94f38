/*
 * Base for dialog fragments that inflates the subclass layout from getLayoutRes, binds its views
 * with ButterKnife, and makes the dialog window transparent and dismissible by a touch outside it.
 * A click on the root view also dismisses the dialog. onDestroyView unbinds the views and clears
 * subscriptions, and isBound reports whether the views are currently bound.
 */
package dk.melvono.falconengage.ui.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base dialog which share some base functionality and common code (ex, setup/use butterknife).
 */
public abstract class BaseDialogFragment extends DialogFragment
{
    protected final Handler mHandler = new Handler();
    protected final CompositeDisposable mDisposables = new CompositeDisposable();
    private Unbinder mUnbinder;
    protected View mRootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if (window != null)
            {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCanceledOnTouchOutside(true);
        }

        mRootView = inflater.inflate(getLayoutRes(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);

        // Only clicks that reach the root view itself, not those handled by a clickable child,
        // dismiss the dialog.
        mDisposables.add(
                RxView.clicks(mRootView)
                        .subscribe(unit -> dismiss())
        );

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

        // Cleared rather than disposed, so subscriptions made for a recreated view stay active.
        mDisposables.clear();

        super.onDestroyView();
    }

    protected abstract @LayoutRes int getLayoutRes();

    /**
     * True only between onCreateView and onDestroyView; a delayed callback on mHandler can check
     * this before touching bound views.
     */
    protected boolean isBound()
    {
        return mUnbinder != null;
    }

}
