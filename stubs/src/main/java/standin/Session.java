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
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.FolderResourceManager;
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
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.items.ItemHandlerHelper;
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
    private long lagMs;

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
        addStandInMods();
        dev.shadowsoffire.apotheosis.Apotheosis.construct(); // the Apotheosis stand-in, loaded before this mod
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
        dev.ftb.mods.ftblibrary.sidebar.SidebarButtonManager.INSTANCE.load();
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent("rad_companion");
        modBus.post(overlayEvent);
        s.overlays.addAll(overlayEvent.getOverlays().values());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        // the client resources: the assets of the mod's resources (language, models); art is not loaded
        ResourceManager assets = new FolderResourceManager("assets", s.packRoots);
        Minecraft.m_91087_().setResourceManager(assets);
        Language.load(assets);
        ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
        modBus.post(models);
        for (ResourceLocation model : models.getModels()) System.out.println("[stand-in] additional model " + model);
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
        // A joining player always starts at 0.5, 64, 0.5 here before any saved data is applied,
        // unlike the game, which places a new player at the level's spawn point.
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
        net.minecraft.client.multiplayer.ClientPacketListener connection = new net.minecraft.client.multiplayer.ClientPacketListener();
        connection.addPlayer(new net.minecraft.client.multiplayer.PlayerInfo(p.m_20148_(), 0));
        mc.setConnection(connection);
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
        Minecraft.m_91087_().setConnection(null);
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
            busy();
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

    /** {@code lag <ms>}: one tick in which the server is busy for ms milliseconds (a big farm, a world save). */
    private void lag(long ms) {
        lagMs = ms;
        tick();
    }

    private void busy() {
        if (lagMs <= 0) return;
        try {
            Thread.sleep(lagMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lagMs = 0;
    }

    /**
     * {@code frames <n> [ms]}: the client draws n frames, each ms after the one before (Forge's render tick
     * around each); the game's clock (Util) is held at each frame's time instead of waiting for it.
     */
    private void frames(int n, long ms) {
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < n; i++) {
            net.minecraft.Util.hold(mc.lastFrameNanos() + ms * 1_000_000L);
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0f));
            mc.frameDrawn();
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0f));
        }
        net.minecraft.Util.hold(0L);
    }

    /** {@code log <level> <logger> <message>}: a mod or the game writes a line to the log (Log4j, as in the game). */
    private static void log(String[] w) {
        org.apache.logging.log4j.LogManager.getLogger(w[2]).log(org.apache.logging.log4j.Level.toLevel(w[1].toUpperCase()), w.length > 3 ? w[3] : "");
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
                case "screen" -> screen(w.length > 1 && w[1].equals("fills"));
                case "lag" -> lag(Long.parseLong(w[1]));
                case "frames" -> frames(Integer.parseInt(w[1]), w.length > 2 ? Long.parseLong(w[2]) : 16);
                case "log" -> log(line.split("\\s+", 4));
                case "hud" -> hud(w.length > 1 && w[1].equals("fills"));
                case "click" -> click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0,
                        w.length > 4 && w[4].equals("shift"));
                case "pickup" -> pickup(w);
                case "craft" -> craft(w);
                case "creative" -> creative(w[1]);
                case "break" -> breakBlock(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
                case "place" -> place(w[1], new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                case "tooltip" -> tooltip(w.length > 1 && w[1].equals("shift"));
                case "useblock" -> useBlock(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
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
                case "shoot" -> shoot(entity(w[1]));
                case "fall" -> fall(Float.parseFloat(w[1]));
                case "frame" -> frame();
                case "spawn" -> spawn(w[1], w.length > 2 ? line.substring(line.indexOf(w[2], line.indexOf(w[1]) + w[1].length())) : null);
                case "kill" -> kill(entity(w[1]));
                case "die" -> die();
                case "dim" -> dim(w[1]);
                case "structure" -> structure(w[1]);
                case "tp" -> player.m_8999_(player.m_284548_(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                        Double.parseDouble(w[3]), player.m_146908_(), player.m_146909_());
                case "mode" -> player.setCreative(w[1].equals("creative"));
                case "op" -> player.setPermissionLevel(Integer.parseInt(w[1]));
                case "nbt" -> player.getPersistentData().merge(TagParser.m_129359_(rest));
                case "kjs" -> player.mergeKubeJsData(TagParser.m_129359_(rest));
                case "quest" -> quest(w);
                case "dungeon" -> {
                    com.lrdynamicdungeon.world.DungeonController.start(Integer.parseInt(w[1]), w[2], Integer.parseInt(w[3]));
                    System.out.println("[stand-in] dungeon: stage " + w[1] + ", " + w[2] + ", difficulty " + w[3]);
                }
                case "mana" -> com.hollingsworth.arsnouveau.setup.registry.CapabilityRegistry.getMana(player).orElse(null)
                        .setMana(Double.parseDouble(w[1]));
                case "lp" -> wayoftime.bloodmagic.util.helper.NetworkHelper.getSoulNetwork(player).setCurrentEssence(Integer.parseInt(w[1]));
                case "team" -> dev.ftb.mods.ftbteams.api.FTBTeamsAPI.api().getManager().join(player.m_20148_(), UUID.fromString(w[1]));
                case "shaders" -> net.irisshaders.iris.api.v0.IrisApi.getInstance().setShaderPackInUse(w[1].equals("on"));
                case "sidebar" -> System.out.print(dev.ftb.mods.ftblibrary.sidebar.SidebarButtonManager.INSTANCE.dump());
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

    /** Plain stand-ins of the mods the code reaches by reflection (stubs/README.md), loaded in every session. */
    private static void addStandInMods() {
        net.minecraftforge.fml.ModList.addMod("ftbquests", "FTB Quests");
        net.minecraftforge.fml.ModList.addMod("ftblibrary", "FTB Library");
        net.minecraftforge.fml.ModList.addMod("gamestages", "GameStages");
        net.minecraftforge.fml.ModList.addMod("kubejs", "KubeJS");
        net.minecraftforge.fml.ModList.addMod("lrdynamicdungeon", "LR's Dynamic Dungeon");
        net.minecraftforge.fml.ModList.addMod("oculus", "Oculus");
        net.minecraftforge.fml.ModList.addMod("ars_nouveau", "Ars Nouveau");
        net.minecraftforge.fml.ModList.addMod("bloodmagic", "Blood Magic");
        net.minecraftforge.fml.ModList.addMod("irons_spellbooks", "Iron's Spells 'n Spellbooks");
        net.minecraftforge.fml.ModList.addMod("ftbteams", "FTB Teams");
        net.bettercombat.BetterCombat.construct(); // also loads the weapons' attacks from data
    }

    /** {@code quest <hex id> [tag,tag...]}: the player completes the quest, as FTB Quests does. */
    private void quest(String[] w) {
        long id = Long.parseUnsignedLong(w[1], 16);
        List<String> tags = w.length > 2 ? List.of(w[2].split(",")) : List.of();
        boolean done = dev.ftb.mods.ftbquests.quest.ServerQuestFile.INSTANCE.complete(player, id, tags);
        System.out.println("[stand-in] quest " + w[1] + (done ? " completed" : " was already completed"));
    }

    // ---- client lines ----------------------------------------------------------------------

    private static Screen openScreen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    /** {@code screen [fills]}: the open screen's texts; with "fills", its filled rectangles too. */
    private void screen(boolean fills) {
        GuiGraphics g = new GuiGraphics();
        openScreen().m_88315_(g, -1, -1, 0f);
        System.out.print(g.dump());
        if (fills) System.out.print(g.dumpFills());
    }

    /** {@code hud [fills]}: the overlays' texts; with "fills", their filled rectangles too. */
    private void hud(boolean fills) {
        GuiGraphics g = new GuiGraphics();
        for (IGuiOverlay overlay : overlays) overlay.render(new ForgeGui(), g, 0f, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        System.out.print(g.dump());
        if (fills) System.out.print(g.dumpFills());
    }

    /** {@code click <x> <y> [button] [shift]}: with shift, left shift is held during the click. */
    private void click(double x, double y, int button, boolean shift) {
        Screen screen = openScreen();
        Minecraft.m_91087_().f_91068_.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
        try {
            screen.m_6375_(x, y, button);
            if (Minecraft.m_91087_().f_91080_ == screen) screen.m_6348_(x, y, button);
        } finally {
            Minecraft.m_91087_().f_91068_.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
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
            // The key goes to the open screen only, so with no screen it does nothing. The game
            // sends a key with no screen open to the key mappings instead.
            if (mc.f_91080_ != null) mc.f_91080_.m_7933_(code, 0, mods);
        } finally {
            for (int k : held) mc.f_91068_.setKeyDown(k, false);
        }
    }

    /** The key's GLFW code, from constants only: reading GLFW's fields would load its native library, absent here. */
    private static int keyCode(String name) {
        // GLFW's letter and digit keys are their ASCII codes (GLFW_KEY_A = 'A').
        if (name.length() == 1 && (Character.isLetter(name.charAt(0)) || Character.isDigit(name.charAt(0)))) return name.charAt(0);
        return switch (name) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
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
        ItemHandlerHelper.giveItemToPlayer(player, stack);
        System.out.println("[stand-in] gave " + w[1]);
    }

    /** {@code pickup <item> [count]}: an item entity on the ground is picked up, as walking over it does. */
    private void pickup(String[] w) {
        ItemStack stack = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
        ItemStack picked = stack.copy();
        player.m_150109_().m_36054_(stack);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, picked));
        System.out.println("[stand-in] picked up " + w[1]);
    }

    /** {@code craft <item> [count]}: the result is taken out of a crafting table. */
    private void craft(String[] w) {
        ItemStack stack = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack));
        ItemHandlerHelper.giveItemToPlayer(player, stack);
        System.out.println("[stand-in] crafted " + w[1]);
    }

    /** {@code creative <tab id>}: the creative inventory opened on that tab: its title, icon and items. */
    private void creative(String id) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(ResourceLocation.m_135820_(id));
        if (tab == null) throw new IllegalArgumentException("unknown tab " + id);
        System.out.println("[creative] " + tab.title().getString() + " (icon " + ForgeRegistries.ITEMS.getKey(tab.icon().m_41720_()) + ")");
        for (ItemStack stack : tab.displayItems()) System.out.println("  " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /** {@code place <block> <x> <y> <z>}: the player places the block (Forge's place event may cancel it). */
    private void place(String id, BlockPos pos) {
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(id));
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        ServerLevel level = player.m_284548_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.m_49966_(), player))) return;
        // No item is needed or used up here. The block state is set straight away, unlike the
        // game, where placing takes the block item from the player's hand.
        level.m_7731_(pos, block.m_49966_(), 3);
        System.out.println("[stand-in] placed " + id);
    }

    /** {@code break <x> <y> <z>}: the player breaks the block there (Forge's break event may cancel it). */
    private void breakBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) throw new IllegalArgumentException("no block at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return;
        // Only the block state is replaced with air here. Nothing drops and no block break logic
        // runs, unlike the game, where breaking a block in survival drops its loot.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        System.out.println("[stand-in] broke " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    /** {@code tooltip [shift]}: hovers the held item in the inventory (holding shift) and prints its tooltip. */
    private void tooltip(boolean shift) {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) throw new IllegalStateException("no item held");
        List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
        lines.add(held.m_41786_());
        Minecraft mc = Minecraft.m_91087_();
        if (shift) mc.f_91068_.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            held.m_41720_().m_7373_(held, mc.f_91073_, lines, () -> false);
        } finally {
            if (shift) mc.f_91068_.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
        for (net.minecraft.network.chat.Component c : lines) System.out.println("[tooltip] " + c.getString());
    }

    /** {@code useblock <x> <y> <z>}: the player right-clicks the block there (Forge's event may refuse it). */
    private void useBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos);
        // When the event allows the use, only the block's id is printed here. The block's own use
        // method is never called, unlike the game, which calls it when Forge does not deny it.
        if (MinecraftForge.EVENT_BUS.post(event) || event.getUseBlock() == net.minecraftforge.eventbus.api.Event.Result.DENY) return;
        System.out.println("[stand-in] used " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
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
        net.bettercombat.BetterCombat.onAttack(player);
        // As in the game, the attack charge is spent before the hit lands.
        player.resetAttackStrengthTicker();
        // The hit deals the raw attack-damage attribute with no charge scaling, critical hit or
        // enchantment bonus, unlike the game's player attack.
        target.m_6469_(player.m_269291_().playerAttack(player), (float) player.m_21133_(Attributes.f_22281_));
        player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * {@code shoot <entity>}: the player, facing the entity, looses a fully drawn bow's arrow (6 damage) that hits
     * it; prints the target's health.
     */
    private void shoot(Entity target) {
        ServerLevel level = player.m_284548_();
        double dx = target.m_20185_() - player.m_20185_(), dz = target.m_20189_() - player.m_20189_();
        player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.m_146926_(0.0F);
        net.minecraft.world.entity.projectile.AbstractArrow arrow = (net.minecraft.world.entity.projectile.AbstractArrow)
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "arrow")).m_20615_(level);
        arrow.setOwner(player);
        arrow.f_36705_ = net.minecraft.world.entity.projectile.AbstractArrow.Pickup.ALLOWED;
        arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        arrow.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 3.0F, 1.0F);
        level.m_7967_(arrow);
        // The arrow never flies here. Fixed damage of 6 is applied to the target at once and the
        // arrow is then removed, unlike the game, where the arrow's speed sets its damage and it
        // must reach the target to hit.
        target.m_6469_(new net.minecraft.world.damagesource.DamageSource(
                net.minecraft.world.damagesource.DamageTypes.ARROW, arrow, player, null), 6.0F);
        arrow.m_146870_();
        System.out.println("[stand-in] shot " + ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_()) + " #" + target.m_19879_()
                + (target instanceof LivingEntity living ? ", health " + living.m_21223_() : ""));
    }

    /** {@code frame}: one frame of the world from the player's eyes (its render stages run); prints the texts drawn in the world. */
    private void frame() {
        net.minecraft.client.Camera camera = new net.minecraft.client.Camera();
        camera.set(player.m_146892_(), player.m_146908_());
        for (net.minecraftforge.client.event.RenderLevelStageEvent.Stage stage : net.minecraftforge.client.event.RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(stage,
                    new com.mojang.blaze3d.vertex.PoseStack(), 0.0F, camera));
        }
        for (String text : Minecraft.m_91087_().f_91062_.takeWorldTexts()) System.out.println("[world] " + text);
    }

    /** {@code fall <blocks>}: the player lands after falling that far (Forge's fall event may scale or cancel the damage). */
    private void fall(float blocks) {
        net.minecraftforge.event.entity.living.LivingFallEvent event = new net.minecraftforge.event.entity.living.LivingFallEvent(player, 1.0F);
        float damage = MinecraftForge.EVENT_BUS.post(event) ? 0.0F : (float) Math.ceil((blocks - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            player.m_6469_(new net.minecraft.world.damagesource.DamageSource(
                    net.minecraft.world.damagesource.DamageTypes.FALL, null, null, null), damage);
        }
        System.out.println("[stand-in] fell " + blocks + " blocks, health " + player.m_21223_());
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
        kill(player);
        // The respawned player always goes to the overworld at the fixed point set in takeOver.
        // The player's bed or respawn point is not used, unlike the game's respawn.
        ServerPlayer fresh = new ServerPlayer(server, overworld(), player.m_36316_());
        takeOver(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        System.out.println("[stand-in] respawned");
    }

    /**
     * The End's exit portal: as the game does, a new player entity takes the old one's place, with its
     * state but not its Forge persistent data (mods copy that in PlayerEvent.Clone).
     */
    private void leaveEnd(ServerLevel from, ServerLevel to) {
        ServerPlayer old = player;
        CompoundTag saved = old.m_20240_(new CompoundTag());
        saved.m_128473_("ForgeData");
        ServerPlayer fresh = new ServerPlayer(server, to, old.m_36316_());
        fresh.m_20258_(saved);
        for (int i = 0; i < old.m_150109_().m_6643_(); i++) fresh.m_150109_().m_6836_(i, old.m_150109_().m_8020_(i));
        takeOver(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(fresh, from.m_46472_(), to.m_46472_()));
    }

    /** A new player entity takes the current one's place at the spawn point, as on respawn; mods copy their data in Clone. */
    private void takeOver(ServerPlayer fresh) {
        ServerPlayer old = player;
        fresh.m_6034_(0.5, 64, 0.5);
        fresh.setPermissionLevel(old.getPermissionLevel());
        server.m_6846_().removePlayer(old);
        join(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
    }

    /** {@code structure <id>}: the player now stands in a structure of that id (a 65-block box around them). */
    private void structure(String id) {
        ServerLevel level = player.m_284548_();
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> registry =
                level.m_9598_().m_175515_(Registries.f_256944_);
        ResourceLocation key = new ResourceLocation(id);
        net.minecraft.world.level.levelgen.structure.Structure structure = registry.m_7745_(key);
        // An unknown structure id is registered here as a new empty structure. The game freezes
        // its registries after loading, so it could not add one at this point.
        if (structure == null) structure = registry.register(key, new net.minecraft.world.level.levelgen.structure.Structure());
        BlockPos at = player.m_20183_();
        level.m_215010_().place(structure, at.m_7918_(-32, -32, -32), at.m_7918_(32, 32, 32));
        System.out.println("[stand-in] placed " + id + " around the player");
    }

    private void dim(String id) {
        ServerLevel from = player.m_284548_();
        ServerLevel to = server.m_129880_(dimension(id));
        if (to == null) throw new IllegalArgumentException("unknown dimension " + id);
        if (from.m_46472_().m_135782_().toString().equals("minecraft:the_end") && id.equals("minecraft:overworld")) {
            leaveEnd(from, to);
            return;
        }
        player.m_8999_(to, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        Minecraft.m_91087_().f_91073_ = new ClientLevel(to);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.m_46472_(), to.m_46472_()));
    }
}
