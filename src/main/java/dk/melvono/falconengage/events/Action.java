/*
 * Single-method callback; implementers put the work to run in execute.
 */
package dk.melvono.falconengage.events;

public interface Action {
    void execute();
}
