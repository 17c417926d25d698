// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, UI_TOAST_CHALLENGE_COMPLETE, BLOCK_END_PORTAL_SPAWN, ENTITY_WITHER_DEATH
}
