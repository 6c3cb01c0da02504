/*
 * Lists the group modes; each constant carries a default capacity of two, four, six or eight
 * players.
 */
package me.Alvino.thunder_RTP.models;

public enum GameMode {
    DUAL(2),
    SQUAD(4),
    HEXA(6),
    OCTA(8);

    private final int defaultCapacity;

    GameMode(int defaultCapacity) {
        this.defaultCapacity = defaultCapacity;
    }

    public int getDefaultCapacity() {
        return defaultCapacity;
    }
}
