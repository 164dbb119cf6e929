/*
 * Verifies that every GeckoLib entity renderer the mod registers, and the Tigerclucker armor
 * renderer, has its texture, animation file and geometry file under assets/rad_companion, at paths
 * built from the model's asset subpath. Posting a RegisterRenderers event on the mod bus collects
 * the renderers. For each GeckoLib one, an entity of its type is created in the shared Game's
 * player level, and reflection gathers the animation names it builds. Those names are checked
 * against the animation file, and bone names read from the geo file are checked against the bones
 * the code needs.
 */
package com.belrozo.radcompanion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.module.items.client.TigercluckerClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import standin.Game;

/** MB1, S13, I4: the GeckoLib files at the paths GeckoLib's defaulted models read, for each model the mod names. */
class GeoModelFilesTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    private static JsonObject json(String path) {
        // Resources come from the classpath under assets/rad_companion; a missing file fails the
        // assertNotNull with the path as the message instead of failing later in the parser.
        InputStream in = GeoModelFilesTest.class.getResourceAsStream("/assets/rad_companion/" + path);
        assertNotNull(in, path);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Checks the model's three files under geo/, animations/ and textures/; returns its bone names. */
    private static Set<String> bones(String kind, ResourceLocation model, Set<String> animations) {
        // The location's m_135827_ value must be rad_companion, because every lookup below is
        // hard-wired to that asset folder.
        assertEquals("rad_companion", model.m_135827_());
        // The same stem, for example entity/sanctum/caretaker, names the .png under textures/, the
        // .animation.json under animations/ and the .geo.json under geo/.
        String path = kind + "/" + model.m_135815_();
        assertNotNull(GeoModelFilesTest.class.getResource("/assets/rad_companion/textures/" + path + ".png"), path);
        // Only the keys of the animations object are read; every name the entity builds must be
        // among them, and extra names in the file are allowed.
        Set<String> have = json("animations/" + path + ".animation.json").getAsJsonObject("animations").keySet();
        assertTrue(have.containsAll(animations), path + ": " + animations + " not all in " + have);
        // Only the first entry of minecraft:geometry is read, so bones in any further geometry
        // entries are never returned.
        JsonObject geo = json("geo/" + path + ".geo.json").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        // Collected into a set, so a bone name that appears twice is counted once.
        return StreamSupport.stream(geo.getAsJsonArray("bones").spliterator(), false)
                .map(b -> b.getAsJsonObject().get("name").getAsString()).collect(Collectors.toSet());
    }

    /** The names of every animation the entity's class builds (its static and its own RawAnimations). */
    private static Set<String> animations(Entity entity) throws IllegalAccessException {
        // A TreeSet keeps the names sorted, so the failure message on the size check reads the
        // same from run to run.
        Set<String> names = new TreeSet<>();
        // Walks from the entity's own class up to, but not including, Entity, so RawAnimation
        // fields inherited from mod superclasses are collected and those on Entity itself are not.
        for (Class<?> c = entity.getClass(); c != Entity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != RawAnimation.class) continue;
                // Needed because the animation constants are usually private.
                f.setAccessible(true);
                // A static field is read with a null receiver and an instance field from this
                // entity, so both per-class constants and per-instance animations are found.
                RawAnimation anim = (RawAnimation) f.get(Modifier.isStatic(f.getModifiers()) ? null : entity);
                // A RawAnimation chaining several stages adds each stage's name, for example a
                // start stage and a loop stage give two names.
                anim.getAnimationStages().forEach(s -> names.add(s.animationName()));
            }
        }
        return names;
    }

    @Test
    void everyRenderedModelHasItsFilesAnimationsAndBones() throws Exception {
        // A fresh event posted on the mod bus fills its renderer map with every provider the mod's
        // client code registers for it.
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        int geo = 0;
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : event.getRenderers().entrySet()) {
            // Renderers that are not GeoEntityRenderer are skipped and not counted, so only
            // GeckoLib models reach the file checks.
            if (!(e.getValue().create(new EntityRendererProvider.Context()) instanceof GeoEntityRenderer<?> renderer)) continue;
            // An entity is needed because the animation names come from instance fields as well as
            // static ones.
            Entity entity = e.getKey().m_20615_(game.session().player().m_284548_());
            Set<String> animations = animations(entity);
            // Three is a floor measured from the entity with the fewest animations, not a rule of
            // the renderers.
            assertTrue(animations.size() >= 3, animations.toString()); // found: the Caretaker has the fewest
            String path = renderer.getGeoModel().getAssetSubpath().m_135815_();
            Set<String> bones = bones("entity", renderer.getGeoModel().getAssetSubpath(), animations);
            // Any render layer is taken to mean a glow layer, whose texture must sit next to the
            // model's as <path>_glowmask.png.
            if (!renderer.getRenderLayers().isEmpty()) { // the glow layer's texture beside the model's
                assertNotNull(GeoModelFilesTest.class.getResource("/assets/rad_companion/textures/entity/" + path + "_glowmask.png"), path);
            }
            // Only the Caretaker's model is checked for named bones, since its head tracking looks
            // up head and beard.
            if (path.equals("sanctum/caretaker")) {
                assertTrue(bones.containsAll(List.of("head", "beard")), bones.toString()); // CaretakerModel's head tracking
            }
            geo++;
        }
        // Exact count: adding or removing a GeckoLib entity renderer makes this fail until the
        // number is changed.
        assertEquals(13, geo, "the twelve elites and the Caretaker");

        // The armor renderer is obtained the way the game asks for it, for the head slot with
        // ItemStack.f_41583_ and a null default model, and cast to GeoArmorRenderer.
        GeoArmorRenderer<?> armor = (GeoArmorRenderer<?>) TigercluckerClient.armorExtensions()
                .getHumanoidArmorModel(game.session().player(), ItemStack.f_41583_, EquipmentSlot.HEAD, null);
        DefaultedItemGeoModel<?> model = armor.getGeoModel();
        // An empty animation set only checks that the animation file exists; the eight named bones
        // are the ones the armor renderer maps onto each body part.
        assertTrue(bones("item", model.getAssetSubpath(), Set.of()).containsAll(List.of("armorHead", "armorBody",
                "armorRightArm", "armorLeftArm", "armorRightLeg", "armorLeftLeg", "armorRightBoot", "armorLeftBoot")));
    }
}
