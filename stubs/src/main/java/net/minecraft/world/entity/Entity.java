// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    public final RandomSource f_19796_ = RandomSource.create();

    private double x;
    private double y;
    private double z;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;

    public int f_19797_;
    public boolean f_19864_;
    public boolean f_19862_;
    public float f_19789_;
    public int f_19802_;

    @Nullable
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private CompoundTag kubeJsData;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private Component customName;
    private boolean invulnerable;
    private boolean customNameVisible;
    private boolean silent;
    private boolean noGravity;
    private boolean crouching;
    private boolean invisible;
    private int remainingFireTicks;
    private int ticksFrozen;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = this.m_6431_(Pose.STANDING, this.dimensions);
    }

    // --- identity ---------------------------------------------------------------------------

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    /** Moves the entity to another level (the levels keep their own entity lists). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public net.minecraft.server.MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    protected void m_8097_() {
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    // --- ticking ----------------------------------------------------------------------------

    /** One game tick: remembers the old position and counts the tick. */
    public void tick() {
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19797_++;
        // Fire here only counts down by one per tick, whereas Minecraft's entity tick also deals
        // fire damage while burning and burns out faster for a fire-immune entity.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // --- position ---------------------------------------------------------------------------

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20188_() {
        return y + eyeHeight;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public int m_146903_() {
        return (int) Math.floor(x);
    }

    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_6080_() {
        return yRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    /** The unit vector the entity looks along, from its rotations. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = deltaMovement.m_82520_(x, y, z);
    }

    // --- size -------------------------------------------------------------------------------

    protected AABB makeBoundingBox() {
        double half = dimensions.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return dimensions.width;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    protected float m_6431_(Pose pose, EntityDimensions dims) {
        return dims.f_20378_ * 0.85F;
    }

    public void m_6210_() {
        this.dimensions = getDimensions(Pose.STANDING);
        this.eyeHeight = m_6431_(Pose.STANDING, dimensions);
        this.bb = makeBoundingBox();
    }

    // --- distance ---------------------------------------------------------------------------

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // --- removal ----------------------------------------------------------------------------

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        // The first reason set is kept; unlike Minecraft, removal here does not end riding or tell
        // the level, so vehicle and passenger links stay as they were.
        if (this.removalReason == null) this.removalReason = reason;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    // --- data -------------------------------------------------------------------------------

    /** Forge's per-entity persistent data (one tag per entity, saved with it). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * KubeJS's per-entity persistent data (KubeJS adds this method to Entity): null until a script
     * (the `kjs` console line) has written some, then one tag saved with the entity.
     */
    public CompoundTag kjs$getPersistentData() {
        return kubeJsData;
    }

    /** A KubeJS script merges this into the entity's KubeJS data. */
    public void mergeKubeJsData(CompoundTag tag) {
        if (kubeJsData == null) kubeJsData = new CompoundTag();
        kubeJsData.merge(tag);
    }

    public boolean m_20049_(String tag) {
        // There is no cap on the tag count here, whereas Minecraft refuses a new tag once an
        // entity has 1024.
        return tags.add(tag);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    // --- names ------------------------------------------------------------------------------

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component m_5446_() {
        // This is the same as getName here, whereas Minecraft's display name also applies team
        // formatting and a hover event.
        return getName();
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    public String m_6302_() {
        // This returns the name here, unlike Minecraft, where an entity that is not a player is
        // scored under its UUID string.
        return getName().getString();
    }

    // --- flags ------------------------------------------------------------------------------

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_5825_() {
        return type.fireImmune();
    }

    public void m_20254_(int seconds) {
        // Fire Protection armour does not shorten this time here, as it does in Minecraft for
        // living entities.
        int ticks = seconds * 20;
        if (!m_5825_() && remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int m_146891_() {
        return 140;
    }

    public boolean m_6047_() {
        return crouching;
    }

    public void setCrouching(boolean crouching) {
        this.crouching = crouching;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /** No teams are kept here, so no entity is allied to another. */
    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    protected void m_7324_(Entity entity) {
    }

    public boolean m_6072_() {
        return true;
    }

    public boolean m_5833_() {
        return false;
    }

    // --- damage -----------------------------------------------------------------------------

    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    public boolean m_6673_(DamageSource source) {
        // Here a creative player's hit does not pierce invulnerability and a fire-immune entity is
        // not spared fire damage, unlike Minecraft.
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /** Plain: an entity without health only takes note of the hit. */
    public boolean m_6469_(DamageSource source, float amount) {
        // This returns true for any hit it does not ignore, unlike Minecraft's base entity, which
        // always returns false.
        return !m_6673_(source);
    }

    // --- passengers -------------------------------------------------------------------------

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    @Nullable
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Nullable
    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    /** Starts riding the vehicle (force: even if it would refuse). */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // Riding while already riding fails here, whereas Minecraft first makes the entity stop
        // riding its current vehicle; the vehicle's own acceptance checks are skipped too, so
        // force changes nothing.
        if (vehicle == this || this.vehicle != null || vehicle.vehicle == this) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        m_6034_(vehicle.x, vehicle.y + vehicle.m_20206_(), vehicle.z);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // --- players ----------------------------------------------------------------------------

    /** A player's right-click on the entity; nothing happens by default. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_6457_(ServerPlayer player) {
    }

    public void m_6452_(ServerPlayer player) {
    }

    /** Entities other than players ignore system messages. */
    public void m_213846_(Component message) {
    }

    // --- sound ------------------------------------------------------------------------------

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    protected void m_7355_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    // --- saving -----------------------------------------------------------------------------

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /** Saves the entity's common data (position, rotation, UUID, flags, tags, persistent data) and its own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Key names differ from Minecraft, which stores Pos, Motion and Rotation lists; motion is
        // not saved here, and CustomName is plain text, not JSON.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", uuid);
        if (invulnerable) tag.m_128379_("Invulnerable", true);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (remainingFireTicks > 0) tag.m_128405_("Fire", remainingFireTicks);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (kubeJsData != null) tag.m_128365_("KubeJSData", kubeJsData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Reads what m_20240_ saves, then the entity's own data. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("X")) m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128441_("Yaw")) this.yRot = tag.m_128457_("Yaw");
        if (tag.m_128441_("Pitch")) this.xRot = tag.m_128457_("Pitch");
        if (tag.m_128403_("UUID")) this.uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("Invulnerable")) this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("CustomName")) this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("Fire")) this.remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128425_("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", 10)) this.persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128425_("KubeJSData", 10)) this.kubeJsData = tag.m_128469_("KubeJSData").m_6426_();
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
