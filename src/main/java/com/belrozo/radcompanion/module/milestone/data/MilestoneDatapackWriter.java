/*
 * Turns in-game milestone, rank and category-mastery definitions into JSON files under a
 * rad_companion_custom folder beneath the path from server.m_129843_(LevelResource.f_78180_), and
 * deletes single milestone files again. Every save first calls ensurePackMcmeta, so a pack.mcmeta
 * exists in that folder before any data file is written. Milestone files are placed by the
 * namespace and path of MilestoneIds.canonical, and deletion rebuilds the same path from the same
 * canonical id, so a raw id saved and later deleted reaches the same file. Ranks and masteries
 * each go to one fixed file that is rewritten whole on every call.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.RadCompanion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persists an in-game-created milestone as a datapack JSON file, and removes it again.
 *
 * <p>Files are written to {@code <saveRoot>/rad_companion_custom/data/<ns>/milestones/<path>.json}.
 * {@code pack.mcmeta} is generated automatically when it is missing.
 */
public final class MilestoneDatapackWriter {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Every save and the delete resolve against this folder name, so changing it leaves files
     * saved under the old name where they are.
     */
    public static final String DATAPACK_FOLDER = "rad_companion_custom";

    private MilestoneDatapackWriter() {
    }

    /** Writes (or overwrites) the milestone file and returns the file path. */
    public static Path saveToDatapack(MinecraftServer server, MilestoneDefinition def) throws IOException {
        // A blank id has no canonical form and is reported as an IOException, so callers handle it
        // like a write failure. Example: "Deep Cave" becomes rad_companion:deep_cave and is saved
        // at data/rad_companion/milestones/deep_cave.json.
        String canonicalId = MilestoneIds.canonical(def.id());
        if (canonicalId == null) {
            throw new IOException("Milestone id is empty");
        }
        String namespace = MilestoneIds.namespaceOf(canonicalId);
        String pathPart = MilestoneIds.pathOf(canonicalId);
        Path packRoot = server.m_129843_(LevelResource.f_78180_).resolve(DATAPACK_FOLDER);
        ensurePackMcmeta(packRoot);

        // Path parts may contain '/', which gives subfolders; createDirectories builds all of
        // them, and writeString replaces any existing file for the same id.
        Path targetFile = packRoot.resolve("data").resolve(namespace).resolve("milestones").resolve(pathPart + ".json");
        Files.createDirectories(targetFile.getParent());
        // The JSON holds the canonical id rather than def.id(), so the id inside the file matches
        // the file's location.
        Files.writeString(targetFile, GSON.toJson(toJson(def, canonicalId)) + "\n", StandardCharsets.UTF_8);
        RadCompanion.LOGGER.info("[RAD Milestone] Saved milestone '{}' to {}", canonicalId, targetFile);
        return targetFile;
    }

    /**
     * Writes ranks.json into the datapack, returns the file path.
     */
    public static Path saveRanksToDatapack(MinecraftServer server, java.util.List<RankDefinition> ranks) throws IOException {
        Path packRoot = server.m_129843_(LevelResource.f_78180_).resolve(DATAPACK_FOLDER);
        ensurePackMcmeta(packRoot);

        // The file path is always the same, so the given list replaces the whole stored rank list;
        // an empty list leaves a file with an empty ranks array.
        Path targetFile = packRoot.resolve("data").resolve("rad_companion").resolve("milestone_ranks").resolve("ranks.json");
        Files.createDirectories(targetFile.getParent());

        com.google.gson.JsonObject root = new com.google.gson.JsonObject();
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();

        for (RankDefinition r : ranks) {
            com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
            obj.addProperty("id", r.id());
            obj.addProperty("name", r.name());
            obj.addProperty("minPoints", r.minPoints());
            // Only the low 24 bits are kept and printed as six uppercase hex digits: 0x7FFF8800
            // becomes "#FF8800" and 0x1A becomes "#00001A".
            obj.addProperty("color", String.format("#%06X", r.colorRgb() & 0xFFFFFF));
            obj.addProperty("icon", r.icon());
            obj.addProperty("luckBonus", r.luckBonus());
            // A null cosmetic or perk summary is written as "" and a null coin id as
            // kubejs:gold_coin, so every rank object carries every key.
            obj.addProperty("cosmeticUnlock", r.cosmeticUnlockId() != null ? r.cosmeticUnlockId() : "");
            obj.addProperty("rewardCoinId", r.rewardCoinId() != null ? r.rewardCoinId() : "kubejs:gold_coin");
            obj.addProperty("rewardCoinAmount", r.rewardCoinAmount());
            obj.addProperty("rewardXpPoints", r.rewardXpPoints());
            obj.addProperty("perkSummary", r.perkSummary() != null ? r.perkSummary() : "");
            arr.add(obj);
        }

        root.add("ranks", arr);
        Files.writeString(targetFile, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
        RadCompanion.LOGGER.info("[RAD Milestone] Saved {} ranks to {}", ranks.size(), targetFile);
        return targetFile;
    }

    /**
     * Writes category_mastery.json into the datapack, returns the file path.
     */
    public static Path saveMasteryToDatapack(MinecraftServer server, java.util.List<CategoryMasteryDefinition> masteries) throws IOException {
        Path packRoot = server.m_129843_(LevelResource.f_78180_).resolve(DATAPACK_FOLDER);
        ensurePackMcmeta(packRoot);

        // This list also replaces its whole file on each call; the category is stored by its
        // serialized name and the accent color by the same 24-bit hex rule as rank colors.
        Path targetFile = packRoot.resolve("data").resolve("rad_companion").resolve("milestone_mastery").resolve("category_mastery.json");
        Files.createDirectories(targetFile.getParent());

        com.google.gson.JsonObject root = new com.google.gson.JsonObject();
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();

        for (CategoryMasteryDefinition m : masteries) {
            com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
            obj.addProperty("category", m.category().serializedName());
            obj.addProperty("title", m.title());
            obj.addProperty("subtitle", m.subtitle());
            obj.addProperty("icon", m.icon());
            obj.addProperty("accentColor", String.format("#%06X", m.accentColorRgb() & 0xFFFFFF));
            obj.addProperty("bonusCoinId", m.bonusCoinId());
            obj.addProperty("bonusCoinAmount", m.bonusCoinAmount());
            obj.addProperty("bonusXp", m.bonusXp());
            obj.addProperty("cosmeticUnlock", m.cosmeticUnlockId() != null ? m.cosmeticUnlockId() : "");
            arr.add(obj);
        }

        root.add("masteries", arr);
        Files.writeString(targetFile, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
        RadCompanion.LOGGER.info("[RAD Milestone] Saved {} category masteries to {}", masteries.size(), targetFile);
        return targetFile;
    }

    /** Removes a previously saved datapack milestone file. No-op if absent. */
    public static boolean deleteFromDatapack(MinecraftServer server, String rawId) throws IOException {
        // The raw id is canonicalised the same way saveToDatapack does it, so "Deep Cave" and
        // "rad_companion:deep_cave" delete the same file; a blank id returns false without
        // touching the disk.
        String canonicalId = MilestoneIds.canonical(rawId);
        if (canonicalId == null) {
            return false;
        }
        String namespace = MilestoneIds.namespaceOf(canonicalId);
        String pathPart = MilestoneIds.pathOf(canonicalId);
        Path targetFile = server.m_129843_(LevelResource.f_78180_)
                .resolve(DATAPACK_FOLDER)
                .resolve("data")
                .resolve(namespace)
                .resolve("milestones")
                .resolve(pathPart + ".json");
        // Only the milestone file is removed; pack.mcmeta and any folders left empty stay. A false
        // result also covers a file that never existed.
        boolean deleted = Files.deleteIfExists(targetFile);
        if (deleted) {
            RadCompanion.LOGGER.info("[RAD Milestone] Deleted custom milestone file {}", targetFile);
        }
        return deleted;
    }

    /**
     * Creates the pack folder and writes pack.mcmeta only when it is absent, so an existing one,
     * edited by hand or not, is never overwritten.
     */
    private static void ensurePackMcmeta(Path packRoot) throws IOException {
        Files.createDirectories(packRoot);
        Path mcmeta = packRoot.resolve("pack.mcmeta");
        if (!Files.exists(mcmeta)) {
            JsonObject pack = new JsonObject();
            pack.addProperty("pack_format", 15);
            pack.addProperty("description", "RAD Companion Custom Data (Exported In-Game)");
            JsonObject root = new JsonObject();
            root.add("pack", pack);
            Files.writeString(mcmeta, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
        }
    }

    /**
     * Blank optional strings are left out of the JSON instead of being written as empty values.
     */
    private static JsonObject toJson(MilestoneDefinition def, String canonicalId) {
        JsonObject root = new JsonObject();
        root.addProperty("id", canonicalId);
        root.addProperty("name", def.name());
        root.addProperty("category", def.category().serializedName());
        root.addProperty("points", def.points());
        root.addProperty("icon", def.icon());
        if (def.description() != null && !def.description().isBlank()) {
            root.addProperty("description", def.description());
        }
        JsonObject trig = new JsonObject();
        trig.addProperty("type", def.triggerType());
        if (def.triggerTarget() != null && !def.triggerTarget().isBlank()) {
            trig.addProperty("target", def.triggerTarget());
        }
        // A zero threshold is left out for every trigger type except y_level, where the threshold
        // is always written, so a y_level threshold of 0 is still stored.
        if (MilestoneDefinition.TRIG_Y_LEVEL.equals(def.triggerType()) || def.triggerThreshold() != 0) {
            trig.addProperty("threshold", def.triggerThreshold());
        }
        root.add("trigger", trig);
        if (def.blessingMessage() != null && !def.blessingMessage().isBlank()) {
            root.addProperty("blessingMessage", def.blessingMessage());
        }
        if (def.grantGameStage() != null && !def.grantGameStage().isBlank()) {
            root.addProperty("grantGameStage", def.grantGameStage());
        }
        // Coin id and amount are written together only when hasCoinReward holds; an id with amount
        // 0 drops both keys.
        if (def.hasCoinReward()) {
            root.addProperty("rewardCoinId", def.rewardCoinId());
            root.addProperty("rewardCoinAmount", def.rewardCoinAmount());
        }
        root.addProperty("sortOrder", def.sortOrder());
        return root;
    }
}
