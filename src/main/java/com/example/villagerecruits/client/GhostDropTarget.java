package com.example.villagerecruits.client;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A rectangle on a screen, in screen pixels, that a dragged stack may be
 * dropped on; the consumer is handed the stack it was dropped with.
 */
@OnlyIn(Dist.CLIENT)
public record GhostDropTarget(int x, int y, int w, int h, Consumer<ItemStack> accept) {}
