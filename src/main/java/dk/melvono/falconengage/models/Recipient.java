/*
 * Same fields and accessors as Sender, with nothing of its own added.
 */
package dk.melvono.falconengage.models;

public class Recipient extends Sender {
}
