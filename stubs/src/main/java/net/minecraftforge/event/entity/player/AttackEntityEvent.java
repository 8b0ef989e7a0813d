// Stand-in for Forge's AttackEntityEvent: posted when a player attacks an entity; cancel to stop the attack.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

/** A player's attack. */
@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) { super(player); this.target = target; }

    public Entity getTarget() { return target; }
}
