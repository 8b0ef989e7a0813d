package com.example.villagerecruits.curios;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.init.ModEntityTypes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Soft Curios bridge for the recruit armory.
 *
 * <p>Curios is optional: all Curios-API classes are resolved reflectively so the mod runs
 * without Curios installed. {@link #enabled()} additionally checks the
 * {@code VRConfig.COMMON.ARMORY_CURIOS} toggle.
 * <ol>
 *   <li>{@link #available()} / {@link #enabled()} — presence + resolve (+ config).</li>
 *   <li>{@link #slotsFor(EntityType, Level)} / {@link #slotsForItem} / {@link #fits} —
 *       Curios slot introspection.</li>
 *   <li>{@link #equip(LivingEntity, String, ItemStack)} — write a stack into a Curios slot.</li>
 * </ol>
 */
public final class CuriosBridge {

    public static final String MOD_ID = "curios";

    private static boolean resolved;
    private static boolean ok;

    // -- reflective handles (all Curios calls resolved once, lazily) --
    private static Method mEntitySlots;     // CuriosApi.getEntitySlots(EntityType, Level)
    private static Method mItemSlots;       // CuriosApi.getItemStackSlots(ItemStack, Level)
    private static Method mSlotIcon;        // CuriosApi.getSlotIcon(String)
    private static Method mOrder;           // ISlotType.getOrder()  -> int (display order)
    private static Method mSize;            // ISlotType.getSize()   -> int (slots per type)

    private CuriosBridge() {
    }

    private static synchronized void resolve() {
        if (resolved) return;
        // Set before any lookup, so resolution runs at most once and a failed or partial lookup is
        // never retried.
        resolved = true;
        // Without Curios loaded, ok stays false and no Curios class is touched, so its absence
        // raises no class-loading error.
        if (!ModList.get().isLoaded(MOD_ID)) return;
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Class<?> slotType = Class.forName("top.theillusivec4.curios.api.type.ISlotType");
            mEntitySlots = api.getMethod("getEntitySlots", EntityType.class, Level.class);
            mItemSlots = api.getMethod("getItemStackSlots", ItemStack.class, Level.class);
            mSlotIcon = api.getMethod("getSlotIcon", String.class);
            mOrder = slotType.getMethod("getOrder");
            mSize = slotType.getMethod("getSize");
            ok = true;
        } catch (Throwable t) {
            // Any missing class or method, including a linkage error, turns off every Curios query
            // instead of failing the caller.
            ok = false;
            return;
        }
        // Equip-path (separate so a failure here never poisons read-only queries): the
        // capability + handler interface that lets us write into a Curios slot.
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            Class<?> stacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
            mInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
            mSetEquipped = handler.getMethod("setEquippedCurio", String.class, int.class, ItemStack.class);
            mStacksHandler = handler.getMethod("getStacksHandler", String.class);
            mGetStacks = stacks.getMethod("getStacks");
        } catch (Throwable ignored) {
            // Clearing all four keeps canEquip false and worn returning EMPTY, while slot queries
            // keep working because ok is already true.
            mInventory = null;
            mSetEquipped = null;
            mStacksHandler = null;
            mGetStacks = null;
        }
    }

    /** True iff Curios is installed AND its API resolved reflectively. */
    public static boolean available() {
        resolve();
        return ok;
    }

    /** True iff Curios is installed (regardless of API resolution). */
    public static boolean present() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Installed + resolved + config-on. */
    public static boolean enabled() {
        return available() && VRConfig.COMMON.ARMORY_CURIOS.get();
    }

    /**
     * True iff a stack can be equipped into a Curios slot right now: Curios present +
     * API resolved + the equip-path methods resolved.
     */
    public static boolean canEquip() {
        resolve();
        // Checks only the two handles equip needs; worn also checks mStacksHandler.
        return ok && mInventory != null && mSetEquipped != null;
    }

    /**
     * -1 means nothing reported yet. Volatile so a value written on one thread is seen by readers
     * on any other.
     */
    private static volatile int renderLayers = -1;

    /**
     * Renderer-owned: records, at AddLayers time, how many living-entity
     * renderers got the Curios {@code CuriosLayer}.
     */
    public static void reportRenderLayers(int count) {
        renderLayers = count;
    }

    public static int renderLayerCount() {
        return renderLayers;
    }

    // ===== slot introspection =====

    /**
     * Slot identifiers a {@link EntityType} can equip in a {@link Level}; empty when Curios
     * is unavailable, the type declares no slots, or the type/level is null. Ordered by the
     * slot's display order (getOrder), ties broken by id alphabetically.
     */
    public static List<String> slotsFor(EntityType<?> type, Level level) {
        resolve();
        if (!ok || type == null || level == null) return Collections.emptyList();
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> slots = (Map<String, Object>) mEntitySlots.invoke(null, type, level);
            if (slots == null) return Collections.emptyList();
            // Key by the slot id's string form, keeping the slot type for ordering.
            Map<String, Object> byId = new LinkedHashMap<>(slots.size());
            for (Map.Entry<?, ?> e : slots.entrySet()) {
                // Null keys are dropped; ids are compared only as strings afterwards, so the key
                // type does not matter.
                if (e.getKey() != null) byId.put(e.getKey().toString(), e.getValue());
            }
            return sortByOrder(byId);
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /**
     * Union of slot ids available to the recruit types (recruit + bowman + crossbowman),
     * sorted by display order.
     */
    public static List<String> recruitSlots(Level level) {
        resolve();
        if (!ok || level == null) return Collections.emptyList();
        Map<String, Object> merged = new LinkedHashMap<>();
        // RECRUIT_TYPES is empty if the recruit types could not be resolved, which gives an empty
        // list.
        for (EntityType<?> type : RECRUIT_TYPES) {
            if (type == null) continue;
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> slots = (Map<String, Object>) mEntitySlots.invoke(null, type, level);
                if (slots == null) continue;
                for (Map.Entry<?, ?> e : slots.entrySet()) {
                    // For an id shared by several types, putIfAbsent keeps the slot object of the
                    // earliest type in RECRUIT_TYPES, and that object decides the sort position.
                    if (e.getKey() != null) merged.putIfAbsent(e.getKey().toString(), e.getValue());
                }
            } catch (Throwable ignored) {
            }
        }
        return sortByOrder(merged);
    }

    /** The three recruit types scanned for Curios slots (empty if they can't be resolved). */
    private static final EntityType<?>[] RECRUIT_TYPES = recruitTypes();

    private static EntityType<?>[] recruitTypes() {
        try {
            return new EntityType<?>[]{
                    ModEntityTypes.RECRUIT.get(),
                    ModEntityTypes.BOWMAN.get(),
                    ModEntityTypes.CROSSBOWMAN.get()};
        } catch (Throwable t) {
            // Any failure leaves an empty array, so class initialization never fails and
            // recruitSlots returns empty.
            return new EntityType<?>[0];
        }
    }

    /** Sort a slot map's ids by {@code ISlotType.getOrder()} (then alphabetically). */
    private static List<String> sortByOrder(Map<String, Object> slots) {
        List<String> out = new ArrayList<>(slots.keySet());
        out.sort((a, b) -> {
            int oa = orderOf(slots.get(a)), ob = orderOf(slots.get(b));
            // Example: "ring" order 10, "belt" order 10, "head" order 5 sort as head, belt, ring.
            return oa != ob ? Integer.compare(oa, ob) : a.compareTo(b);
        });
        return out;
    }

    private static int orderOf(Object slotType) {
        // MAX_VALUE puts slots with an unreadable order after all ordered ones. Integer.compare is
        // used, not subtraction, so this cannot overflow.
        if (slotType == null || mOrder == null) return Integer.MAX_VALUE;
        try {
            Object n = mOrder.invoke(slotType);
            return (n instanceof Integer i) ? i : Integer.MAX_VALUE;
        } catch (Throwable t) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Capacity of one slot for an entity type ({@code ISlotType.getSize()}, min 1).
     */
    public static int sizeOf(EntityType<?> type, Level level, String slot) {
        resolve();
        // Every failure path and every non-positive size gives 1, so callers always get at least
        // one slot; a size of 0 becomes 1.
        if (!ok || slot == null) return 1;
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> slots = (Map<String, Object>) mEntitySlots.invoke(null, type, level);
            if (slots == null) return 1;
            Object st = slots.get(slot);
            if (st == null || mSize == null) return 1;
            Object n = mSize.invoke(st);
            return (n instanceof Integer i && i > 0) ? i : 1;
        } catch (Throwable t) {
            return 1;
        }
    }

    /** Slot ids this stack can occupy ({@code CuriosApi.getItemStackSlots}); empty if not a curio. */
    public static Set<String> slotsForItem(ItemStack stack, Level level) {
        resolve();
        // Null or rejected stacks return early without calling Curios.
        if (!ok || stack == null || stack.m_41619_() || level == null) return Collections.emptySet();
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> slots = (Map<String, Object>) mItemSlots.invoke(null, stack, level);
            if (slots == null) return Collections.emptySet();
            // LinkedHashSet keeps the iteration order of the map Curios returned.
            Set<String> out = new LinkedHashSet<>(slots.size());
            for (Object key : slots.keySet()) {
                if (key != null) out.add(key.toString());
            }
            return out;
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /** True iff this stack can occupy the named slot. */
    public static boolean fits(ItemStack stack, Level level, String slot) {
        // A null slot, or any failure inside slotsForItem, makes this false.
        return slot != null && slotsForItem(stack, level).contains(slot);
    }

    /** The slot's UI icon ({@code CuriosApi.getSlotIcon}); null when Curios is unavailable
     *  or the lookup fails. */
    public static ResourceLocation slotIcon(String slot) {
        resolve();
        if (!ok || slot == null) return null;
        try {
            Object icon = mSlotIcon.invoke(null, slot);
            // Any return value that is not a ResourceLocation maps to null.
            return icon instanceof ResourceLocation r ? r : null;
        } catch (Throwable t) {
            return null;
        }
    }

    // ===== equip path =====

    private static Method mInventory;     // CuriosApi.getCuriosInventory(LivingEntity) -> LazyOptional<ICuriosItemHandler>
    private static Method mSetEquipped;   // ICuriosItemHandler.setEquippedCurio(String, int, ItemStack)
    private static Method mStacksHandler; // ICuriosItemHandler.getStacksHandler(String) -> Optional<ICurioStacksHandler>
    private static Method mGetStacks;     // ICurioStacksHandler.getStacks() -> IDynamicStackHandler

    /**
     * Write a stack into the named Curios slot (index 0). {@code setEquippedCurio} replaces
     * whatever was there. A null stack CLEARS the slot.
     *
     * @return true iff the equip path is resolved and the write was issued.
     */
    public static boolean equip(LivingEntity wearer, String slot, ItemStack stack) {
        resolve();
        if (!canEquip() || wearer == null || slot == null) return false;
        try {
            Object opt = mInventory.invoke(null, wearer);
            Object handler = unwrap(opt);
            if (handler == null) return false;
            // Always index 0; other indices of a multi-size slot are never written. A null stack
            // becomes the shared EMPTY stack, which clears the slot.
            mSetEquipped.invoke(handler, slot, 0, stack == null ? ItemStack.f_41583_ : stack);
            // True means the call returned without throwing, not that Curios accepted the item.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The stack currently worn in a Curios slot (slot index 0), or EMPTY when unavailable /
     *  the slot is empty. Read-only. */
    public static ItemStack worn(LivingEntity wearer, String slot) {
        resolve();
        if (!canEquip() || wearer == null || slot == null || mStacksHandler == null) return ItemStack.f_41583_;
        try {
            Object handler = unwrap(mInventory.invoke(null, wearer));
            if (handler == null) return ItemStack.f_41583_;
            Object sh = unwrap(mStacksHandler.invoke(handler, slot));
            if (sh == null || mGetStacks == null) return ItemStack.f_41583_;
            Object stacks = mGetStacks.invoke(sh);
            // Only an IItemHandlerModifiable with at least one slot is read; anything else gives
            // EMPTY.
            if (stacks instanceof IItemHandlerModifiable h && h.getSlots() > 0) {
                return h.getStackInSlot(0);
            }
            return ItemStack.f_41583_;
        } catch (Throwable t) {
            return ItemStack.f_41583_;
        }
    }

    /** Curios returns a LazyOptional (or java Optional); unwrap to the handler object. */
    private static Object unwrap(Object o) {
        // An empty capability or Optional becomes null, which callers treat as "no handler".
        if (o instanceof LazyOptional<?> lo) return lo.resolve().orElse(null);
        if (o instanceof Optional<?> jo) return jo.orElse(null);
        // Any other object is taken to be the handler itself.
        return o;
    }
}
