// Stand-in for the server's internal player class, not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

import org.bukkit.entity.EnderCrystal;

import standin.StandInPlayer;

public class Player extends Entity {
    public Player(StandInPlayer bukkitPlayer) {
        super(bukkitPlayer);
    }

    /** As in the game, a player's attack on an End Crystal destroys it. */
    public void attack(Entity target) {
        // Other targets are ignored here, while the game damages them.
        if (target.getBukkitEntity() instanceof EnderCrystal) {
            target.getBukkitEntity().remove();
        }
    }
}
