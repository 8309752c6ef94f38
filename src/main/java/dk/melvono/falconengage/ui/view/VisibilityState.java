/*
 * Lists four appearance phases: before and after a view appears, and before and after it
 * disappears.
 */
package dk.melvono.falconengage.ui.view;

public enum VisibilityState {

    WILL_APPEAR,
    DID_APPEAR,
    WILL_DISAPPEAR,
    DID_DISAPPEAR;

}
