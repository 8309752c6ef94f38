package dk.melvono.falconengage.ui.activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import de.greenrobot.event.EventBus;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.DeleteEngageItemEvent;

@RunWith(RobolectricTestRunner.class)
public class ScratchAssignDeleteRoutesTest {
    public static final List<String> got = new ArrayList<>();
    public static class L {
        public void onEvent(DeleteEngageItemEvent e) { got.add("OK " + e.getEngageItemId()); }
        public void onEvent(CoreErrorEvent e) { got.add("ERR " + e.getRequestId() + " " + e.getUUID() + " " + e.getErrorCode()); }
    }
    @Test
    public void routes() {
        AppHost.launchAndSignIn("anna");
        EventBus.getDefault().register(new L());
        String[] ids = {"fb-1", "tw-2", "in-1", "yt-1", "fb-1-c2", "in-1-c1", "ig-1-c1", "yt-1-c1", "fb-1-c1-r2", "in-1-c1-r1", "tw-2-c1"};
        for (String id : ids) {
            com.google.gson.JsonObject f = AppHost.server().item(id).getAsJsonObject("falcon");
            String contentId = f.get("contentId").getAsString();
            String parentId = f.has("parentId") ? f.get("parentId").getAsString() : null;
            Network.deleteEngageItem(id, contentId, parentId, f.get("network").getAsString(), null);
            AppHost.waitFor(() -> got.size() > 0);
            System.out.println("DBG " + id + " " + got + " server=" + AppHost.server().item(id).getAsJsonObject("falcon").get("networkStatus"));
            got.clear();
        }
    }
}
