// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.constant.DataTickets, written for RAD Companion from its calls.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {

    private DataTickets() {
    }

    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);
}
