// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.renderer.GeoArmorRenderer, written for RAD Companion from its calls.
package software.bernie.geckolib.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.DefaultedItemGeoModel;

/** Renders worn armour through a GeckoLib model; it keeps what it was last prepared for, and draws nothing. */
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> {

    private final DefaultedItemGeoModel<T> model;
    private Entity currentEntity;
    private ItemStack currentStack;
    private EquipmentSlot currentSlot;
    private HumanoidModel<?> baseModel;

    public GeoArmorRenderer(DefaultedItemGeoModel<T> model) {
        this.model = model;
    }

    public DefaultedItemGeoModel<T> getGeoModel() {
        return model;
    }

    /** Binds the wearer, stack, slot and base model for the next render. */
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.baseModel = baseModel;
    }

    public Entity getCurrentEntity() {
        return currentEntity;
    }

    public ItemStack getCurrentStack() {
        return currentStack;
    }

    public EquipmentSlot getCurrentSlot() {
        return currentSlot;
    }

    public HumanoidModel<?> getBaseModel() {
        return baseModel;
    }
}
