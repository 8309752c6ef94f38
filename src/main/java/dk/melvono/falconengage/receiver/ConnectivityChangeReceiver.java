/*
 * On each connectivity broadcast, re-checks network availability and hands the result to
 * App.manageIsConnectedState; the intent's extras are not read.
 */
package dk.melvono.falconengage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.melvono.falconcore.utils.Utils;
import dk.melvono.falconengage.App;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = Utils.isNetworkAvailable();
        App.manageIsConnectedState(isConnected);
    }

}
