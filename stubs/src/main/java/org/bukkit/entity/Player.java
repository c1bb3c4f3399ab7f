// Stand-in for the Bukkit API, not the real one.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;

public interface Player extends HumanEntity {
    UUID getUniqueId();

    boolean hasPermission(String name);

    Location getLocation();

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
}
