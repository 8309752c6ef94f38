/*
 * Holds an album's id and name and stores them with Kryo through writeObjectOrNull, so either may
 * be null.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

/**
 * A photo album of a channel's page.
 */
public class Album implements KryoSerializable {
    @Expose
    private String id;
    @Expose
    private String name;

    /**
     * Fields are stored by position in this order, and read must take them in the same order.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObjectOrNull(output, id, String.class);
        kryo.writeObjectOrNull(output, name, String.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Both fields are strings, so reading them in another order than write would swap id and
        // name without any error.
        id = kryo.readObjectOrNull(input, String.class);
        name = kryo.readObjectOrNull(input, String.class);
    }
}
