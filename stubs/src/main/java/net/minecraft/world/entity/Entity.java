// Stand-in for Minecraft 1.20.1's Entity: position, UUID, tags, persistent data, team, riding.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

import java.util.*;

/** A thing in a level. No physics. */
public class Entity {
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private CompoundTag persistentData;
    private boolean removed, shiftKeyDown;
    private Entity vehicle;
    private Component customName;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    private boolean glowing;

    /** setGlowingTag / hasGlowingTag */
    public void m_146915_(boolean glow) { glowing = glow; }
    public boolean m_142038_() { return glowing; }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getBoundingBox: a 0.6 x 1.8 box at the entity's feet. */
    public net.minecraft.world.phys.AABB m_20191_() { return new net.minecraft.world.phys.AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    /** isAlive */
    public boolean m_6084_() { return !removed; }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    /** tick: one game tick of the entity (the level counts its ticks); nothing by default. */
    public void m_8119_() {}

    /** getUUID / setUUID */
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID id) { uuid = id; }

    /** Forge's per-entity data that survives saving. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level */
    public Level m_9236_() { return level; }

    /** moveTo(x, y, z, yaw, pitch) */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        this.x = x; this.y = y; this.z = z; this.yRot = yaw; this.xRot = pitch;
    }

    /** position / blockPosition / getX / getY / getZ */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    /** discard / isRemoved */
    public void m_146870_() { removed = true; if (level != null) level.removeEntity(this); }
    public boolean m_213877_() { return removed; }

    /** startRiding(vehicle, force) / getVehicle */
    public boolean m_7998_(Entity v, boolean force) { if (v == this) return false; vehicle = v; return true; }
    public Entity m_20202_() { return vehicle; }

    /** isShiftKeyDown / setShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }

    /** getTeam: this entity's team on the server's scoreboard. */
    public Team m_5647_() {
        return level == null || level.m_7654_() == null ? null : level.m_7654_().m_129896_().m_83500_(m_6302_());
    }

    /** getScoreboardName: players go by name, other entities by UUID. */
    public String m_6302_() { return uuid.toString(); }

    /** sendSystemMessage: entities other than players ignore it. */
    public void m_213846_(Component message) {}

    /** getName: the custom name, else the type's. */
    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type == null ? "entity" : type.toString()); }

    /** getCustomName / setCustomName / hasCustomName */
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }

    /** load: UUID, CustomName (JSON text), Forge's ForgeData, then the subclass's own keys. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) {
            com.google.gson.JsonElement json = com.google.gson.JsonParser.parseString(tag.m_128461_("CustomName"));
            customName = Component.m_237113_(json.isJsonObject() ? json.getAsJsonObject().get("text").getAsString() : json.getAsString());
        }
        if (tag.m_128441_("ForgeData")) getPersistentData().m_128391_(tag.m_128469_("ForgeData"));
        m_7378_(tag);
    }

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}

    /** interact: what a right-click by a player does; nothing by default. */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- ticks, bounds, glowing, saving (the battle parts)

    private boolean customNameVisible;



    /** hurt: plain entities take no damage. */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    /** isInWater: the block at the entity's feet is water. */
    public boolean m_20069_() { return level != null && level.m_8055_(m_20183_()).m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_; }


    /** getY(scale): a height up the body. */
    public double m_20227_(double scale) { return y + 1.8 * scale; }

    /** isSpectator */
    public boolean m_5833_() { return false; }


    /** setCustomNameVisible / isCustomNameVisible */
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public boolean m_20151_() { return customNameVisible; }


    /** getTeamColor: the team's colour, white without one. */
    public int m_19876_() {
        Team t = m_5647_();
        Integer c = t instanceof net.minecraft.world.scores.PlayerTeam pt ? pt.m_7414_().m_126665_() : null;
        return c == null ? 16777215 : c;
    }
    public int getTeamColor() { return m_19876_(); }

    /** saveWithoutId: position, UUID, name, ForgeData, then the subclass's own keys. */
    public CompoundTag m_20240_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        for (double d : new double[]{x, y, z}) pos.add(net.minecraft.nbt.DoubleTag.m_128500_(d));
        tag.m_128365_("Pos", pos);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", "{\"text\":" + new com.google.gson.JsonPrimitive(customName.getString()) + "}");
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {}
    private static int nextId;
    private final int id = ++nextId;

    /** getId: the number the server and its clients know this entity by. */
    public int m_19879_() { return id; }

    // ---- ticking and the level's bookkeeping

    private boolean addedToWorld;

    /** tickCount: ticks this entity has lived. */
    public int f_19797_;

    /** Forge's isAddedToWorld: the entity is in its level. */
    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }

    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }

    /** isVehicle: something in the level rides this. */
    public boolean m_20160_() {
        if (level == null) return false;
        for (Entity e : level.entities()) if (e.vehicle == this) return true;
        return false;
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- heading and motion: kept, not simulated

    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /** fallDistance / hasImpulse */
    public float f_19789_;
    public boolean f_19812_;

    /** getYRot / setYRot / setYHeadRot */
    public float m_146908_() { return yRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_5616_(float yaw) { yHeadRot = yaw; }

    /** getDirection: the horizontal way the entity faces (yaw 0 is south). */
    public net.minecraft.core.Direction m_6350_() {
        int q = Math.floorMod(Math.round(yRot / 90F), 4);
        return new net.minecraft.core.Direction[]{net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST}[q];
    }

    /** getDeltaMovement / setDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
