/*
 * Serializable holder of one flag, false until set; the field is package-visible, so same-package
 * code can also write it directly.
 */
package dk.melvono.falconengage.events;

import java.io.Serializable;

public class FireAllStateActionsEvent implements Serializable {
    boolean isAppBeingKilled;

    public boolean isAppBeingKilled() {
        return isAppBeingKilled;
    }

    public void setIsAppBeingKilled(boolean isAppBeingKilled) {
        this.isAppBeingKilled = isAppBeingKilled;
    }
}
