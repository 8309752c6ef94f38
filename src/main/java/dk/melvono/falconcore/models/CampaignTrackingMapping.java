/*
 * Holds four nullable strings (id, from, to and customValue), read by Gson through @Expose and
 * stored with Kryo by write and read.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

public class CampaignTrackingMapping implements KryoSerializable {
    @Expose
    private String id;
    @Expose
    private String from;
    @Expose
    private String to;
    @Expose
    private String customValue;

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // writeObjectOrNull writes a null marker before each value, so any of the four strings may
        // be null and comes back null.
        kryo.writeObjectOrNull(output, id, String.class);
        kryo.writeObjectOrNull(output, from, String.class);
        kryo.writeObjectOrNull(output, to, String.class);
        kryo.writeObjectOrNull(output, customValue, String.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Reads mirror write exactly: id, from, to, customValue. Reordering either method alone
        // shifts every value into the wrong field, and bytes written before such a change no
        // longer read back correctly.
        id = kryo.readObjectOrNull(input, String.class);
        from = kryo.readObjectOrNull(input, String.class);
        to = kryo.readObjectOrNull(input, String.class);
        customValue = kryo.readObjectOrNull(input, String.class);
    }
}
