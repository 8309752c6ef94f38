/*
 * Holds key, value and uuid as strings. They are filled from JSON through the exposed fields,
 * cached with Kryo, and reachable only through getters.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

/**
 * An assignable user or team of a channel: key is the user or team id, value its display name and
 * uuid the user's UUID.
 */
public class Lookup implements KryoSerializable {
    @Expose
    private String key;
    @Expose
    private String value;
    @Expose
    private String uuid;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Fields are stored by position in this order, and read must take them in the same order.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObjectOrNull(output, key, String.class);
        kryo.writeObjectOrNull(output, value, String.class);
        kryo.writeObjectOrNull(output, uuid, String.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // All three are strings, so any other order would not fail but would silently swap them,
        // e.g. the display name landing in key. A null that was written reads back as null.
        key = kryo.readObjectOrNull(input, String.class);
        value = kryo.readObjectOrNull(input, String.class);
        uuid = kryo.readObjectOrNull(input, String.class);
    }
}
