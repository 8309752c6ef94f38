/*
 * Implements Kryo serialization with empty write and read, so an instance stores no bytes of its
 * own and comes back with only default state.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class Permission implements KryoSerializable {
    @Override
    public void write(Kryo kryo, Output output) {

    }

    @Override
    public void read(Kryo kryo, Input input) {

    }
}
