/*
 * Holds the EngageFilter list read from a result field; it starts as an empty list, so getResult
 * is non-null until setResult replaces it.
 */
package dk.melvono.falconengage.network.event;

import com.google.gson.annotations.Expose;

import dk.melvono.falconengage.models.EngageFilter;

import java.util.ArrayList;

public class GetFeedsEvent {

    @Expose
    private ArrayList<EngageFilter> result = new ArrayList<>();

    public ArrayList<EngageFilter> getResult() {
        return result;
    }

    public void setResult(ArrayList<EngageFilter> result) {
        this.result = result;
    }
}
