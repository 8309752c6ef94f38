/*
 * Receives the outcome of AuthenticationUtils.removeAccountInformation, one method per possible
 * result.
 */
package dk.melvono.falconcore.auth;

public interface RemoveAccountCallback {

    void onAccountRemoved();
    void onAccountRemoveFailed();
    void onNoAccountsToRemove();
}
