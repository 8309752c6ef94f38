package dk.melvono.falconengage.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScratchTest {
    public static class Log {
        int n = 0;
        public void onEvent(Object e) { n++; System.out.println("EVENT " + n + " " + e.getClass().getSimpleName()); if (n < 6) { for (StackTraceElement el : new Throwable().getStackTrace()) if (el.getClassName().contains("falcon") || el.getClassName().contains("Spinner") || el.getClassName().contains("AdapterView")) System.out.println("    " + el); }
            if (n > 12) { System.out.flush(); Runtime.getRuntime().halt(0);} }
    }
    @Test
    public void explore() throws Exception {
        Activity home = AppHost.launchAndSignIn("anna");
        AppHost.waitFor(() -> AppHost.texts(home.getWindow().getDecorView()).size() > 3);
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f + " " + (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null ? AppHost.texts(((DialogFragment) f).getDialog().getWindow().getDecorView()) : ""));
        }
        Activity settings = AppHost.start(new Intent(home, SettingsActivity.class));
        AppHost.waitFor(() -> false == false);
        try { AppHost.waitFor(() -> false); } catch (AssertionError e) {}
        System.out.println("SETTINGS " + AppHost.texts(settings.getWindow().getDecorView()));
        android.widget.Spinner sp = settings.findViewById(dk.melvono.falconengage.R.id.list_item_settings_header_team_spinner);
        de.greenrobot.event.EventBus.getDefault().register(new Log());
        sp.setSelection(1);
        try { AppHost.waitFor(() -> false); } catch (AssertionError e) {}
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) settings).getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f + " " + (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null ? AppHost.texts(((DialogFragment) f).getDialog().getWindow().getDecorView()) +" showing "+((DialogFragment) f).getDialog().isShowing(): ""));
        }
        System.out.println("SETTINGS " + AppHost.texts(settings.getWindow().getDecorView()));
        System.out.println("SERVER ctx " + dk.melvono.falconengage.App.data.getUserEnvironment().getContextSwitch().getTeamId());
        AppHost.screenshot(settings, new File("/tmp/settings-s.png"));
    }
}
