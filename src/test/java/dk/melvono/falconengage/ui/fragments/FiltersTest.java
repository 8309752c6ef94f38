package dk.melvono.falconengage.ui.fragments;

import android.app.Activity;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.adapters.posts.FeedAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FiltersTest {

    @Test
    public void explore() throws Exception {
        Activity home = AppHost.launchAndSignIn("anna");
        RecyclerView list = home.findViewById(R.id.fragment_engage_feed_list);
        FeedAdapter feed = (FeedAdapter) list.getAdapter();
        AppHost.waitFor(() -> feed.getEngageItemCount() > 3);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        AppHost.frames(home, 500);
        AppHost.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        ListView filters = (ListView) home.findViewById(R.id.navigation_drawer).getRootView().findViewWithTag(null);
        Thread.sleep(1000);
        AppHost.idle();
        System.out.println("DRAWER " + AppHost.texts(drawer.getChildAt(1)));
        AppHost.screenshot(home, new File("/tmp/drawer.png"));
    }
}
