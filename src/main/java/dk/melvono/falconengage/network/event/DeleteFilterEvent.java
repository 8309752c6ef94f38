/*
 * Declares no state; an instance means something only through its type.
 */
package dk.melvono.falconengage.network.event;

public class DeleteFilterEvent {
}
