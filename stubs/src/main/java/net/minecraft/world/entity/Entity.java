// Stand-in for the server's internal entity class, not the game's code: the handle behind a Bukkit entity.
package net.minecraft.world.entity;

import standin.StandInEntity;

public class Entity {
    private final StandInEntity bukkitEntity;

    public Entity(StandInEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public StandInEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
