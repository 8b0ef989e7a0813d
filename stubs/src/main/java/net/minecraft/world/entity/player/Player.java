// Stand-in for Minecraft 1.20.1's Player: a named living entity with an inventory.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player, server or client side. */
public abstract class Player extends LivingEntity {
    /** Forge's key inside the persistent data for what survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final String name;
    private final Inventory inventory = new Inventory();
    /** inventoryMenu */
    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu();

    /**
     * The entity type handed up is null here, while the game's Player passes EntityType.PLAYER.
     */
    protected Player(Level level, String name) { super(null, level); this.name = name; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getItemInHand / getMainHandItem */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_150109_().m_36056_() : ItemStack.f_41583_; }
    public ItemStack m_21205_() { return m_150109_().m_36056_(); }

    /** drop(stack, traceItem): the stand-in world keeps no dropped items, so the stack is gone. */
    public void m_36176_(ItemStack stack, boolean traceItem) {}

    /** The profile name. */
    public String getScoreboardName() { return name; }

    @Override public String m_6302_() { return name; }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    /** getGameProfile */
    public com.mojang.authlib.GameProfile m_36316_() { return new com.mojang.authlib.GameProfile(m_20148_(), name); }

    /** isCreative / isSpectator: the host has no game modes, so every player plays in survival. */
    public boolean m_7500_() { return false; }
    public boolean m_5833_() { return false; }

    /** tick: each stack in the inventory gets its inventory tick; a stack run out is cleared. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (s.m_41619_()) continue;
            s.m_41720_().m_6883_(s, level, this, i, i == inventory.f_35977_);
            if (s.m_41619_()) inventory.m_6836_(i, ItemStack.f_41583_);
        }
    }
}
