// Stand-in for Minecraft 1.20.1's Potion: a named set of effects.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.effect.MobEffectInstance;

import java.util.List;

/** A potion kind. */
public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) { this.name = name; this.effects = List.of(effects); }

    /** getEffects */
    public List<MobEffectInstance> m_43488_() { return effects; }

    public String name() { return name; }
}
