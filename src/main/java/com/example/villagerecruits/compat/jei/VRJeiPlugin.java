/*
 * Hooks the two armory screens into JEI's item drag-and-drop: each screen class gets a
 * ghost-ingredient handler built from its ghostTargets function and a gui-area callback built from
 * its panelArea. When JEI starts a drag, Handler asks the screen for drop zones that fit the
 * dragged stack and wraps each one as a JEI target. Dropping onto a target passes the stack to
 * that zone's consumer.
 */
package com.example.villagerecruits.compat.jei;

import com.example.villagerecruits.client.ArmoryGearScreen;
import com.example.villagerecruits.client.ArmoryItemPicker;
import com.example.villagerecruits.client.GhostDropTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI plugin: registers the drop zones of {@link ArmoryGearScreen} and {@link ArmoryItemPicker}
 * as ghost-ingredient targets, so a stack dragged out of JEI's item list is routed by the
 * screen's own drop targets.
 */
@JeiPlugin
public class VRJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID =
        ResourceLocation.fromNamespaceAndPath("village_recruits", "jei");

    @Override public ResourceLocation getPluginUid() { return UID; }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGhostIngredientHandler(ArmoryGearScreen.class, new Handler<>(ArmoryGearScreen::ghostTargets));
        registration.addGhostIngredientHandler(ArmoryItemPicker.class, new Handler<>(ArmoryItemPicker::ghostTargets));
        // Report each screen's panel area to JEI as its gui area.
        registration.addGuiScreenHandler(ArmoryGearScreen.class, s -> area(s, s.panelArea()));
        registration.addGuiScreenHandler(ArmoryItemPicker.class, s -> area(s, s.panelArea()));
    }

    /**
     * The getters read p by index, so panelArea must return at least four ints in the order left,
     * top, width, height.
     */
    private static IGuiProperties area(Screen screen, int[] p) {
        return new IGuiProperties() {
            @Override public Class<? extends Screen> getScreenClass() { return screen.getClass(); }
            @Override public int getGuiLeft() { return p[0]; }
            @Override public int getGuiTop() { return p[1]; }
            @Override public int getGuiXSize() { return p[2]; }
            @Override public int getGuiYSize() { return p[3]; }
            @Override public int getScreenWidth() { return screen.f_96543_; }
            @Override public int getScreenHeight() { return screen.f_96544_; }
        };
    }

    /**
     * zones maps a screen and the dragged stack to the drop zones valid for that stack, so one
     * record type serves both screens.
     */
    private record Handler<T extends Screen>(BiFunction<T, ItemStack, List<GhostDropTarget>> zones)
            implements IGhostIngredientHandler<T> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(T screen, ITypedIngredient<I> ingredient, boolean doStart) {
            ItemStack stack = ingredient.getItemStack().orElse(ItemStack.f_41583_);
            // An empty list tells JEI this screen offers no targets for the ingredient.
            if (stack.m_41619_()) return List.of();
            List<Target<I>> out = new ArrayList<>();
            for (GhostDropTarget zone : zones.apply(screen, stack)) {
                out.add(new Target<>() {
                    // A new Rect2i is built on each call from the zone's x, y, w and h.
                    @Override public Rect2i getArea() { return new Rect2i(zone.x(), zone.y(), zone.w(), zone.h()); }
                    @Override public void accept(I ingredient) {
                        // Prefer the dropped ingredient, but fall back to the stack already validated.
                        ItemStack s = ingredient instanceof ItemStack is && !is.m_41619_() ? is : stack;
                        // The zone's own consumer decides what the drop does; the handler only
                        // routes the stack to it.
                        zone.accept().accept(s);
                    }
                });
            }
            return out;
        }
        /**
         * Nothing needs cleanup, since each target holds only its captured zone and stack.
         */
        @Override public void onComplete() { }
    }
}
