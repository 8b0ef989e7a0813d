// Stand-in for Minecraft 1.20.1's Potions: the vanilla potions the medics throw.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import java.util.List;

/** Vanilla potions. */
public final class Potions {
    private Potions() {}

    /** HEALING */
    public static final Potion f_43623_ = new Potion("healing", new MobEffectInstance(MobEffects.f_19601_, 1, 0));
    /** STRONG_HEALING */
    public static final Potion f_43581_ = new Potion("strong_healing", new MobEffectInstance(MobEffects.f_19601_, 1, 1));

    static final List<Potion> ALL = List.of(f_43623_, f_43581_);
}
