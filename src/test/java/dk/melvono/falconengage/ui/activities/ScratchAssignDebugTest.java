package dk.melvono.falconengage.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.utils.EngageItemUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchAssignDebugTest {
    static void signIn() {
        AppHost.pointAppAtServer();
        String redirect = AppHost.browse(AppHost.server().origin() + "/auth/realms/falcon/protocol/openid-connect/auth"
                + "?redirect_uri=dk.melvono.falconengage://oauth2callback&client_id=" + AuthHelper.CLIENT_ID
                + "&response_type=code&login_hint=anna");
        boolean[] signedIn = {false};
        AuthHelper.getTokenFromCode(redirect.replaceAll(".*code=([^&]+).*", "$1"), new AuthHelper.AuthListener() {
            @Override public void onSuccess() { signedIn[0] = true; Network.getUser(null, null); }
            @Override public void onFailure(boolean userInteraction) { }
        });
        AppHost.waitFor(() -> signedIn[0] && App.data.getUserEnvironment() != null);
    }
    static Activity open(Class<?> c, String id) {
        EngageItem item = Network.getGson().fromJson(AppHost.server().item(id), EngageItem.class);
        EngageItemUtils.createDefaultFieldsForEngageItem(item);
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), c).putExtra(EngageItemActionActivity.ARG_ITEM, item));
    }

    @Test
    public void debug() {
        AppHost.launchAndSignIn("anna");
        Activity assign = open(AssignActivity.class, "fb-1");
        AutoCompleteTextView field = assign.findViewById(R.id.activity_assign_to_user);
        AssignActivityTest.type(field, "Ben");
        for (int i = 0; i < 10; i++) { AppHost.idle(); try { Thread.sleep(100); } catch (Exception e) {} }
        System.out.println("DBG text=[" + field.getText() + "] sel=" + field.getSelectionEnd() + " focus=" + field.hasFocus() + " wfocus=" + field.hasWindowFocus() + " enough=" + field.enoughToFilter() + " count=" + field.getAdapter().getCount() + " showing=" + field.isPopupShowing() + " attached=" + field.isAttachedToWindow()+ " thr=" + field.getThreshold());
        try { java.lang.reflect.Field f = field.getAdapter().getClass().getDeclaredField("mItems"); f.setAccessible(true);
          for (Object o : (Object[]) f.get(field.getAdapter())) System.out.println("DBG item " + (o == null ? null : ((dk.melvono.falconengage.ui.adapters.assignuser.AssignUserAutocompleteItem) o).getName()));
        } catch (Exception e) { e.printStackTrace(); }
        try { java.lang.reflect.Field f = AutoCompleteTextView.class.getDeclaredField("mPopupCanBeUpdated"); f.setAccessible(true);
          System.out.println("DBG canupd=" + f.get(field) + " wvis=" + field.getWindowVisibility());
        } catch (Exception e) { e.printStackTrace(); }
        try { Object root = assign.getWindow().getDecorView().getParent(); System.out.println("DBG root=" + root.getClass() + " decorvis=" + assign.getWindow().getDecorView().getVisibility());
          for (String n : new String[]{"mAppVisible","mForceDecorViewVisibility","mFirst","mViewVisibility"}) { try { java.lang.reflect.Field f = root.getClass().getDeclaredField(n); f.setAccessible(true); System.out.println("DBG " + n + "=" + f.get(root)); } catch (Exception e) { System.out.println("DBG no " + n); } }
        } catch (Exception e) { e.printStackTrace(); }
        field.onFilterComplete(1);
        System.out.println("DBG after ofc showing=" + field.isPopupShowing());
        field.showDropDown();
        AppHost.idle();
        System.out.println("DBG showing=" + field.isPopupShowing());
    }
}
