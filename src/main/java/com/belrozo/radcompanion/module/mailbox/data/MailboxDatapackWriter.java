/*
 * Writes in-game authored mail and codex entries as JSON files into a datapack folder inside the
 * world, and deletes them again. saveToDatapack and deleteFromDatapack each build the same path,
 * data/<namespace>/<mail|codex>/<path>.json under DATAPACK_FOLDER, from the id canonicalised by
 * EntryIds. Saving also creates pack.mcmeta once and serialises the entry through toJson. Both
 * methods must keep the path rule in step, or a delete would miss files that save wrote.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.RadCompanion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * In-game authoring for {@code data/<namespace>/mail/<name>.json} and
 * {@code data/<namespace>/codex/<name>.json} entries.
 *
 * <p>RAD writes contributor-authored entry JSON into its own world datapack,
 * {@code <world>/datapacks/rad_companion_custom/}.</p>
 */
public final class MailboxDatapackWriter {

    /**
     * Pretty printing keeps the files readable by hand. HTML escaping is off, so characters such
     * as < and & in bodies are written literally.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Folder under {@code <world>/datapacks/} owned by RAD. */
    public static final String DATAPACK_FOLDER = "rad_companion_custom";

    private MailboxDatapackWriter() {
    }

    /**
     * Writes {@code entry} to its canonical JSON file on disk and returns the
     * path. Directories are created lazily; an existing file is overwritten.
     */
    public static Path saveToDatapack(MinecraftServer server, EntryDefinition def) throws IOException {
        String canonicalId = EntryIds.canonical(def.id());
        // A null canonical id leaves nothing to name the file, so saving fails with an
        // IOException.
        if (canonicalId == null) throw new IOException("Entry id is empty");
        String namespace = EntryIds.namespaceOf(canonicalId);
        String pathPart = EntryIds.pathOf(canonicalId);
        // Every kind other than CODEX goes to the mail folder.
        String folder = def.kind() == EntryKind.CODEX ? "codex" : "mail";

        Path packRoot = server.m_129843_(LevelResource.f_78180_).resolve(DATAPACK_FOLDER);
        // pack.mcmeta is ensured before the entry is written, so the folder is already a pack when
        // the first entry file lands in it.
        ensurePackMcmeta(packRoot);

        Path targetFile = packRoot.resolve("data").resolve(namespace).resolve(folder).resolve(pathPart + ".json");
        Files.createDirectories(targetFile.getParent());

        JsonObject json = toJson(def, canonicalId);
        // Files.writeString with default options creates or truncates the file, which is how an
        // existing entry gets overwritten.
        Files.writeString(targetFile, GSON.toJson(json) + "\n", StandardCharsets.UTF_8);

        RadCompanion.LOGGER.info("[RAD Mailbox] Saved {} entry '{}' to {}", def.kind(), canonicalId, targetFile);
        return targetFile;
    }

    /**
     * Best-effort removal of a contributor-authored mail/codex JSON from RAD's
     * custom datapack. Returns {@code true} only when a file was deleted.
     */
    public static boolean deleteFromDatapack(MinecraftServer server, EntryDefinition def) throws IOException {
        // Null or blank ids return false here, whereas saveToDatapack throws for an empty
        // canonical id.
        if (def == null || def.id() == null || def.id().isBlank()) return false;
        String canonicalId = EntryIds.canonical(def.id());
        if (canonicalId == null) return false;
        String namespace = EntryIds.namespaceOf(canonicalId);
        String pathPart = EntryIds.pathOf(canonicalId);
        String folder = def.kind() == EntryKind.CODEX ? "codex" : "mail";
        Path targetFile = server.m_129843_(LevelResource.f_78180_)
                .resolve(DATAPACK_FOLDER)
                .resolve("data")
                .resolve(namespace)
                .resolve(folder)
                .resolve(pathPart + ".json");
        // A missing file is not an error: nothing is logged and false is returned. Emptied folders
        // and pack.mcmeta stay in place.
        boolean deleted = Files.deleteIfExists(targetFile);
        if (deleted) {
            RadCompanion.LOGGER.info("[RAD Mailbox] Deleted custom {} entry file {}", def.kind(), targetFile);
        }
        return deleted;
    }

    /** Ensures the RAD-owned pack.mcmeta exists; an existing one is left untouched. */
    private static void ensurePackMcmeta(Path packRoot) throws IOException {
        Files.createDirectories(packRoot);
        Path mcmeta = packRoot.resolve("pack.mcmeta");
        // An existing pack.mcmeta is kept as it is, even if its content differs from what this
        // method would write.
        if (Files.exists(mcmeta)) return;

        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 15);
        pack.addProperty("description", "RAD Companion Custom Mail & Lore Codex Entries (Exported In-Game)");

        JsonObject root = new JsonObject();
        root.add("pack", pack);
        Files.writeString(mcmeta, GSON.toJson(root) + "\n", StandardCharsets.UTF_8);
    }

    /** Serialise back to the on-disk schema. Optional fields are only written when set. */
    private static JsonObject toJson(EntryDefinition def, String canonicalId) {
        JsonObject root = new JsonObject();
        root.addProperty("id", canonicalId);
        root.addProperty("kind", def.kind() == EntryKind.CODEX ? "codex" : "mail");
        root.addProperty("sender", def.sender());
        root.addProperty("voice", def.voice());
        root.addProperty("title", def.title());
        root.addProperty("icon", def.icon());
        // A blank category and an era of zero or below are left out of the file.
        if (def.category() != null && !def.category().isBlank()) root.addProperty("category", def.category());
        if (def.era() > 0) root.addProperty("era", def.era());
        // For codex entries sortOrder is always written, and the four string fields only when they
        // are not blank. Mail entries never carry these fields.
        if (def.kind() == EntryKind.CODEX) {
            root.addProperty("sortOrder", def.sortOrder());
            if (!def.discoveredAt().isBlank()) root.addProperty("discoveredAt", def.discoveredAt());
            if (!def.archiveWing().isBlank()) root.addProperty("archiveWing", def.archiveWing());
            if (!def.relicIcon().isBlank()) root.addProperty("relicIcon", def.relicIcon());
            if (!def.relicLabel().isBlank()) root.addProperty("relicLabel", def.relicLabel());
        }

        JsonArray bodyArr = new JsonArray();
        for (String line : def.body()) bodyArr.add(line);
        root.add("body", bodyArr);

        // A null trigger is written as MANUAL, so every file has a trigger object.
        TriggerDefinition trig = def.trigger() == null ? TriggerDefinition.MANUAL : def.trigger();
        JsonObject trigObj = new JsonObject();
        trigObj.addProperty("type", trig.type());
        if (trig.target() != null && !trig.target().isBlank()) trigObj.addProperty("target", trig.target());
        // threshold is written whenever it exceeds 1, and always for deaths and playtime. For
        // example, a manual trigger with threshold 1 omits it, while deaths with threshold 1 keeps
        // it.
        if (trig.isType("deaths") || trig.isType("playtime") || trig.threshold() > 1) {
            trigObj.addProperty("threshold", trig.threshold());
        }
        if (trig.hasRequirement()) trigObj.addProperty("requires", trig.requires());
        root.add("trigger", trigObj);

        JsonArray rewardsArr = new JsonArray();
        for (MailReward r : def.rewards()) {
            JsonObject rObj = new JsonObject();
            rObj.addProperty("type", r.type());
            // Each reward type has its own primary field name in the datapack schema.
            switch (r.type()) {
                case "item" -> {
                    rObj.addProperty("item", r.target());
                    rObj.addProperty("count", r.amount());
                    if (r.nbt() != null && !r.nbt().isBlank()) rObj.addProperty("nbt", r.nbt());
                }
                case "vault_coin" -> {
                    rObj.addProperty("coin", r.target());
                    rObj.addProperty("amount", r.amount());
                }
                // xp_points keeps only the amount and drops the target. command keeps only the
                // target, under the "command" key.
                case "xp_points" -> rObj.addProperty("amount", r.amount());
                case "command" -> rObj.addProperty("command", r.target());
                case "unlock_entry" -> rObj.addProperty("target", r.target());
                // Unknown types fall back to a generic target and amount pair. nbt is written only
                // for item rewards.
                default -> {
                    rObj.addProperty("target", r.target());
                    rObj.addProperty("amount", r.amount());
                }
            }
            rewardsArr.add(rObj);
        }
        root.add("rewards", rewardsArr);

        return root;
    }
}
