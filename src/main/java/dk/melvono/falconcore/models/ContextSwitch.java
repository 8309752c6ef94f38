/*
 * Carries one team id, filled from JSON through the exposed field and stored with Kryo as a single
 * nullable string.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

/**
 * The team an administrator currently acts as; teamId is null or empty when there is none.
 */
public class ContextSwitch implements KryoSerializable {
    @Expose
    private String teamId;

    public String getTeamId() {
        return teamId;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObjectOrNull(output, teamId, String.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // A null written by write reads back as null, so the no-team case survives a round trip.
        teamId = kryo.readObjectOrNull(input, String.class);
    }
}
