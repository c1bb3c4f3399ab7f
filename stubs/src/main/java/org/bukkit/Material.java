// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, EMERALD, STONE, BUNDLE,
    RED_BUNDLE, ORANGE_BUNDLE, YELLOW_BUNDLE, LIME_BUNDLE, LIGHT_BLUE_BUNDLE,
    BLUE_BUNDLE, PURPLE_BUNDLE, PINK_BUNDLE, GRAY_BUNDLE
}
