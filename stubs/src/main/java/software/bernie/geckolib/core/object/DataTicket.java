// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.object.DataTicket, written for RAD Companion from its calls.
package software.bernie.geckolib.core.object;

/** A typed key for extra data handed to animation state handlers and models. */
public class DataTicket<D> {

    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() {
        return id;
    }

    public Class<? extends D> objectType() {
        return objectType;
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
