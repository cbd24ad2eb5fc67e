/*
 * Holds the mod's settings as a lazily built singleton whose public fields callers read and tests
 * change in place. The first get() reads torrent.json from the config folder; every later call
 * returns that same object. A readable file is parsed as is; a missing file, or one that parses to
 * null such as an empty file, is replaced by the defaults, which are written and returned. Any
 * failure while reading, parsing or writing logs a warning and yields defaults without touching
 * the file.
 */
package gg.solvenor.torrent;

import gg.solvenor.torrent.hydro.RiverNetwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The mod's switches, read from {@code torrent.json} in the config folder (written with the defaults when missing). */
public final class TorrentConfig {

    /**
     * Pretty printing keeps the written defaults one field per line, so the file can be edited by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set once by get(); synchronized on the class so two first callers cannot load twice.
     */
    private static TorrentConfig instance;

    public boolean generateRivers = true;
    public boolean riverCurrent = true;
    public double currentStrength = 1.0;
    /**
     * Only the spacing a world was created with counts for that world: RiverGenerationTest reopens
     * a world with 64 here and still gets its stored 100.
     */
    public int nodeSpacing = RiverNetwork.DEFAULT_CELL;
    public boolean adaptiveFx = true;
    /** Draw radius of the surface effects, in blocks. */
    public int foamRadius = 24;
    public boolean shoreFoam = true;
    public boolean riverStreaks = true;
    public boolean spray = true;
    public boolean riverMist = true;

    public static synchronized TorrentConfig get() {
        if (instance == null) {
            instance = load(FabricLoader.getInstance().getConfigDir().resolve("torrent.json"));
        }
        return instance;
    }

    private static TorrentConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                // Gson builds the object through the implicit no-argument constructor, so any
                // field absent from the file keeps its initializer value.
                TorrentConfig read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), TorrentConfig.class);
                // fromJson returns null for empty input, which falls through to rewriting the file
                // with defaults.
                if (read != null) {
                    return read;
                }
            }
            TorrentConfig defaults = new TorrentConfig();
            // Creates the config folder if needed so the first launch can write the file.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(defaults), StandardCharsets.UTF_8);
            return defaults;
        } catch (Exception e) {
            Torrent.LOGGER.warn("[torrent] configuration illisible, valeurs par defaut", e);
            return new TorrentConfig();
        }
    }
}
