// Stand-in for Forge's loader and Minecraft's integrated server and client, written for RAD Companion:
// it does Forge's part of a single-player session run from a terminal. Not the real launcher.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagTable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.javafmlmod.ModScanner;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;

/**
 * One single-player session: {@link #start(Path)} loads the mod as Forge would and starts the
 * integrated server with the player "Dev" logged in; {@link #line(String)} does what one console
 * line says; {@link #stop()} fires server stopped, saves and ends the session.
 */
public final class Session {
    public static final String PLAYER_NAME = "Dev";

    private final Path runDir;
    private final MinecraftServer server;
    private final List<Path> packRoots;
    private final List<IGuiOverlay> overlays = new ArrayList<>();
    private ServerPlayer player;
    private boolean stopped;

    private Session(Path runDir) {
        this.runDir = runDir;
        this.server = new MinecraftServer(runDir);
        this.packRoots = ModScanner.roots();
    }

    /** Forge's loading steps, then the integrated server and the player's login. */
    public static Session start(Path runDir) {
        System.setProperty("user.dir", runDir.toAbsolutePath().toString());
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ((EventBus) modBus).clear();
        ConfigTracker.clear();
        BuiltInRegistries.bootstrap();

        Session s = new Session(runDir);
        // 1. the mod: construction, subscribers, registries, configs, setup, client registration
        ModScanner.constructMod();
        ModScanner.registerSubscribers();
        RegisterEvent.postAll(modBus);
        ConfigTracker.loadConfigs(runDir.resolve("config"));
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runEnqueuedWork();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runEnqueuedWork();
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent("rad_companion");
        modBus.post(overlayEvent);
        s.overlays.addAll(overlayEvent.getOverlays().values());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        modBus.post(new ModelEvent.RegisterAdditional());
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        for (Map.Entry<EntityType<? extends LivingEntity>, AttributeSupplier> e : attributes.getAttributes().entrySet()) {
            AttributeSupplier.put(e.getKey(), e.getValue());
        }

        // 2. the integrated server: levels, data, commands, the player
        ServerLifecycleHooks.setCurrentServer(s.server);
        for (String dim : new String[]{"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end",
                "rad_companion:sanctum", "lrdynamicdungeon:dungeon_dimension"}) {
            s.server.addLevel(dimension(dim));
        }
        s.reloadData();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(s.server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(s.server));
        s.login();
        return s;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public boolean stopped() {
        return stopped;
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }

    private ServerLevel overworld() {
        return server.m_129880_(dimension("minecraft:overworld"));
    }

    private Path playerFile() {
        return server.worldDir().resolve("playerdata").resolve(PLAYER_NAME + ".dat");
    }

    /** Data packs: the mod's resources and world/datapacks, then the tags and every reload listener. */
    private void reloadData() {
        ResourceManager manager = server.reloadResources(packRoots);
        TagTable.load(manager);
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(manager);
    }

    /** The player joins: read back from world/playerdata when saved before, op level 4. */
    private void login() {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = overworld();
        CompoundTag saved = readPlayer();
        if (saved != null && saved.m_128441_("Dimension")) {
            ServerLevel savedLevel = server.m_129880_(dimension(saved.m_128461_("Dimension")));
            if (savedLevel != null) level = savedLevel;
        }
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(id, PLAYER_NAME));
        p.m_6034_(0.5, 64, 0.5);
        if (saved != null) p.m_20258_(saved);
        p.setPermissionLevel(4);
        join(p);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), p));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void join(ServerPlayer p) {
        this.player = p;
        server.m_6846_().addPlayer(p);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91074_ = p;
        mc.f_91073_ = new ClientLevel(p.m_284548_());
    }

    private CompoundTag readPlayer() {
        Path file = playerFile();
        if (!Files.isRegularFile(file)) return null;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return NbtIo.read(in);
        } catch (IOException e) {
            System.out.println("[stand-in] could not read " + file + ": " + e.getMessage());
            return null;
        }
    }

    private void savePlayer() {
        CompoundTag tag = new CompoundTag();
        player.m_20240_(tag);
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        try {
            Files.createDirectories(playerFile().getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(playerFile()))) {
                NbtIo.write(tag, out);
            }
        } catch (IOException e) {
            System.out.println("[stand-in] could not save the player: " + e.getMessage());
        }
    }

    private void logout() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
        savePlayer();
        server.m_6846_().removePlayer(player);
        Minecraft.m_91087_().m_91152_(null);
    }

    /** Fires server stopped, saves the player and the world, and ends the session. */
    public void stop() {
        if (stopped) return;
        logout();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server.saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
        stopped = true;
        System.out.println("[stand-in] server stopped");
    }

    /** One server and client tick. */
    public void tick() {
        server.tick(() -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            }
            for (ServerLevel level : server.m_129785_()) level.tickEntities();
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        });
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Does what one console line says; a line starting with / is the player's command. */
    public void line(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || stopped) return;
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.length() > w[0].length() ? line.substring(w[0].length()).strip() : "";
        try {
            switch (w[0]) {
                case "tick" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) tick();
                }
                case "screen" -> screen();
                case "hud" -> hud();
                case "click" -> click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                case "key" -> key(w[1]);
                case "type" -> type(rest);
                case "close" -> {
                    Screen screen = Minecraft.m_91087_().f_91080_;
                    if (screen != null) screen.m_7379_();
                }
                case "give" -> give(w);
                case "hold" -> player.m_150109_().f_35977_ = Integer.parseInt(w[1]);
                case "use" -> use();
                case "useon" -> useOn(entity(w[1]));
                case "attack" -> attack(entity(w[1]));
                case "spawn" -> spawn(w[1], w.length > 2 ? line.substring(line.indexOf(w[2], line.indexOf(w[1]) + w[1].length())) : null);
                case "kill" -> kill(entity(w[1]));
                case "die" -> die();
                case "dim" -> dim(w[1]);
                case "tp" -> player.m_8999_(player.m_284548_(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                        Double.parseDouble(w[3]), player.m_146908_(), player.m_146909_());
                case "mode" -> player.setCreative(w[1].equals("creative"));
                case "op" -> player.setPermissionLevel(Integer.parseInt(w[1]));
                case "nbt" -> player.getPersistentData().merge(TagParser.m_129359_(rest));
                case "reload" -> {
                    reloadData();
                    MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), null));
                    System.out.println("[stand-in] data reloaded");
                }
                case "relog" -> {
                    logout();
                    login();
                }
                case "stop" -> stop();
                default -> System.out.println("[stand-in] unknown line: " + w[0]);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            System.out.println("[stand-in] " + w[0] + ": " + e.getMessage());
        }
    }

    // ---- client lines ----------------------------------------------------------------------

    private static Screen openScreen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private void screen() {
        GuiGraphics g = new GuiGraphics();
        openScreen().m_88315_(g, -1, -1, 0f);
        System.out.print(g.dump());
    }

    private void hud() {
        GuiGraphics g = new GuiGraphics();
        for (IGuiOverlay overlay : overlays) overlay.render(new ForgeGui(), g, 0f, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        System.out.print(g.dump());
    }

    private void click(double x, double y, int button) {
        Screen screen = openScreen();
        screen.m_6375_(x, y, button);
        if (Minecraft.m_91087_().f_91080_ == screen) screen.m_6348_(x, y, button);
    }

    /** {@code key escape}, {@code key shift+enter}: a GLFW key name with optional shift+ / ctrl+ held. */
    private void key(String spec) {
        Minecraft mc = Minecraft.m_91087_();
        List<Integer> held = new ArrayList<>();
        int mods = 0;
        String name = spec.toUpperCase();
        while (name.contains("+")) {
            String mod = name.substring(0, name.indexOf('+'));
            name = name.substring(mod.length() + 1);
            if (mod.equals("SHIFT")) {
                held.add(GLFW.GLFW_KEY_LEFT_SHIFT);
                mods |= GLFW.GLFW_MOD_SHIFT;
            } else if (mod.equals("CTRL")) {
                held.add(GLFW.GLFW_KEY_LEFT_CONTROL);
                mods |= GLFW.GLFW_MOD_CONTROL;
            }
        }
        int code = keyCode(name);
        for (int k : held) mc.f_91068_.setKeyDown(k, true);
        try {
            if (mc.f_91080_ != null) mc.f_91080_.m_7933_(code, 0, mods);
        } finally {
            for (int k : held) mc.f_91068_.setKeyDown(k, false);
        }
    }

    private static int keyCode(String name) {
        try {
            return GLFW.class.getField("GLFW_KEY_" + name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown key " + name);
        }
    }

    private void type(String text) {
        Screen screen = openScreen();
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }

    // ---- player lines ----------------------------------------------------------------------

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    /** {@code give <item> [count] [snbt]}: into the inventory, the rest dropped at the feet. */
    private void give(String[] w) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
        if (w.length > 3) {
            String snbt = String.join(" ", java.util.Arrays.copyOfRange(w, 3, w.length));
            stack.m_41751_(TagParser.m_129359_(snbt));
        }
        if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
        System.out.println("[stand-in] gave " + w[1]);
    }

    /** Right-click with the held item: Forge's event first, then the item's own use. */
    private void use() {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (held.m_41619_() || player.m_36335_().isOnCooldown(held.m_41720_())) return;
        InteractionResultHolder<ItemStack> result = held.m_41720_().m_7203_(player.m_284548_(), player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
    }

    /** {@code <entity>}: a numeric entity id, or the entity type id of the nearest such entity in the player's level. */
    private Entity entity(String spec) {
        List<Entity> all = new ArrayList<>(player.m_284548_().entities());
        if (spec.chars().allMatch(Character::isDigit)) {
            for (Entity e : all) if (e.m_19879_() == Integer.parseInt(spec)) return e;
        } else {
            ResourceLocation id = ResourceLocation.m_135820_(spec);
            Entity best = all.stream().filter(e -> e != player && id != null && id.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))
                    .min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
            if (best != null) return best;
        }
        throw new IllegalArgumentException("no entity " + spec);
    }

    private void useOn(Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        target.interact(player, InteractionHand.MAIN_HAND);
    }

    private void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(player, target))) return;
        target.m_6469_(player.m_269291_().playerAttack(player), (float) player.m_21133_(Attributes.f_22281_));
        player.swing(InteractionHand.MAIN_HAND);
        player.resetAttackStrengthTicker();
    }

    /** {@code spawn <entity type> [snbt]}: two blocks in front of the player. */
    private void spawn(String typeId, String snbt) throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(typeId));
        if (type == null) throw new IllegalArgumentException("unknown entity " + typeId);
        ServerLevel level = player.m_284548_();
        Entity e = type.m_20615_(level);
        if (snbt != null) e.m_20258_(TagParser.m_129359_(snbt));
        e.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        if (e instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(e.m_20182_())), MobSpawnType.COMMAND, null, null);
        }
        level.m_7967_(e);
        System.out.println("[stand-in] spawned " + typeId + " #" + e.m_19879_());
    }

    private void kill(Entity target) {
        target.m_6469_(target.m_269291_().genericKill(), Float.MAX_VALUE);
        if (!(target instanceof LivingEntity)) target.m_146870_();
    }

    /** Death and respawn: a new player entity at the spawn point, as the game does. */
    private void die() {
        ServerPlayer old = player;
        kill(old);
        ServerPlayer fresh = new ServerPlayer(server, overworld(), old.m_36316_());
        fresh.m_6034_(0.5, 64, 0.5);
        fresh.setPermissionLevel(old.getPermissionLevel());
        server.m_6846_().removePlayer(old);
        join(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        System.out.println("[stand-in] respawned");
    }

    private void dim(String id) {
        ServerLevel from = player.m_284548_();
        ServerLevel to = server.m_129880_(dimension(id));
        if (to == null) throw new IllegalArgumentException("unknown dimension " + id);
        player.m_8999_(to, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        Minecraft.m_91087_().f_91073_ = new ClientLevel(to);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.m_46472_(), to.m_46472_()));
    }
}
