/*
 * Describes a team by id, name, organisation id and colour, all nullable strings that Gson fills
 * through the exposed fields and Kryo stores in one fixed order. The setters let code build or
 * change a team before it is written.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

public class Team implements KryoSerializable {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String orgId;
    @Expose
    private String color;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getColor() {
        return color;
    }

    /**
     * The colour is kept as the string given; nothing here parses or checks its format.
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Fields are stored by position in this order, and read must take them in the same order.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObjectOrNull(output, id, String.class);
        kryo.writeObjectOrNull(output, name, String.class);
        kryo.writeObjectOrNull(output, orgId, String.class);
        kryo.writeObjectOrNull(output, color, String.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // With four string fields, an order that differs from write reads back without error but
        // puts values in the wrong fields, e.g. name into id.
        id = kryo.readObjectOrNull(input, String.class);
        name = kryo.readObjectOrNull(input, String.class);
        orgId = kryo.readObjectOrNull(input, String.class);
        color = kryo.readObjectOrNull(input, String.class);
    }
}
