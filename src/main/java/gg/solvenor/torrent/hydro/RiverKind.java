/*
 * Sorts a basin count into three size classes, each carrying its translation key.
 */
package gg.solvenor.torrent.hydro;

public enum RiverKind {
    BROOK("torrent.kind.brook"),
    RIVER("torrent.kind.river"),
    GREAT_RIVER("torrent.kind.great_river");

    private final String key;

    RiverKind(String key) {
        this.key = key;
    }

    public String translationKey() {
        return key;
    }

    /**
     * Bounds are exclusive: below 6 (negatives included) is BROOK, 6 to 44 is RIVER, and 45 or
     * more, e.g. 45 itself, is GREAT_RIVER.
     */
    public static RiverKind of(int basin) {
        if (basin < 6) {
            return BROOK;
        }
        if (basin < 45) {
            return RIVER;
        }
        return GREAT_RIVER;
    }
}
