/*
 * Generic fragment that shows the engage item list layout; it adds no behaviour beyond the base
 * fragment's, and its own code never uses the TAdapter type parameter.
 */
package dk.melvono.falconengage.ui.fragments;

import android.os.Bundle;
import android.view.View;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter;
import dk.melvono.falconengage.ui.base.BaseFragment;

public class EngageItemListFragment<TAdapter extends BaseEngageItemAdapter>
        extends BaseFragment<BaseFragment.FragmentCallbacks> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_engage_item_list;
    }
}
