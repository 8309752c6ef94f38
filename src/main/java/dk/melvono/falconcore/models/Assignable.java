/*
 * Carries the user and team Lookup arrays, exposed for Gson and written to and read from Kryo as
 * two nullable objects.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

public class Assignable implements KryoSerializable {
    @Expose
    private Lookup[] users;
    @Expose
    private Lookup[] teams;

    public Lookup[] getUsers() {
        return users;
    }

    public void setUsers(Lookup[] users) {
        this.users = users;
    }

    public Lookup[] getTeams() {
        return teams;
    }

    public void setTeams(Lookup[] teams) {
        this.teams = teams;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // Teams go first, then users; read must take them in this same order or each array lands
        // in the other field.
        kryo.writeObjectOrNull(output, teams, Lookup[].class);
        kryo.writeObjectOrNull(output, users, Lookup[].class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        teams = kryo.readObjectOrNull(input, Lookup[].class);
        users = kryo.readObjectOrNull(input, Lookup[].class);
    }
}
