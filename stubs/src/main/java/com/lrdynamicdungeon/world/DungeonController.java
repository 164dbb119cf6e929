// Stand-in for LR's Dynamic Dungeon's com.lrdynamicdungeon.world.DungeonController, written for RAD Companion
// from its reflective lookups (static getInstance, getCurrentStage, getCurrentBiome, getDifficultyLevel).
// Not the real mod.
package com.lrdynamicdungeon.world;

/** The running dungeon: its stage, biome and difficulty. No dungeon runs until {@link #start} (the `dungeon` console line). */
public final class DungeonController {
    private static DungeonController instance;

    private final int stage;
    private final String biome;
    private final int difficulty;

    private DungeonController(int stage, String biome, int difficulty) {
        this.stage = stage;
        this.biome = biome;
        this.difficulty = difficulty;
    }

    /** The running dungeon, or null. */
    public static DungeonController getInstance() {
        return instance;
    }

    /** The dungeon now runs at this stage (-1 once cleared), in this biome, at this difficulty. */
    public static void start(int stage, String biome, int difficulty) {
        instance = new DungeonController(stage, biome, difficulty);
    }

    public int getCurrentStage() {
        return stage;
    }

    public String getCurrentBiome() {
        return biome;
    }

    public int getDifficultyLevel() {
        return difficulty;
    }
}
