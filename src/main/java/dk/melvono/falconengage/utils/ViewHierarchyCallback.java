/*
 * Writes one line per visited view into a shared StringBuilder as a ViewTool.ViewCallback,
 * indented by the base depth pLevel plus the visit depth.
 */
package dk.melvono.falconengage.utils;

import android.view.View;
import android.view.ViewParent;

final class ViewHierarchyCallback implements ViewTool.ViewCallback {

    final StringBuilder sb;
    final int pLevel;

    ViewHierarchyCallback(StringBuilder _sb, int _pLevel) {
        sb = _sb;
        pLevel = _pLevel;
    }

    @Override
    public void member(ViewParent p, View v, int idx,
                       int level) {

        sb.append(String.format("\n%d", level));
        // The first pLevel columns are spaces and the rest are "|". A negative idx prints only
        // spaces and "*"; for example, pLevel 1, level 2 and idx 0 give "\n2", " ||", "0 - …".
        for (int bLevel = 0; bLevel < pLevel + level; bLevel++)
            sb.append((idx < 0 || bLevel < pLevel) ? " " : "|");
        sb.append(String.format("%s - %s",
                (idx < 0) ? "*" : Integer.toString(idx),
                DebugUtils.viewVitals(v)));
    }
}
