// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureStart, written for RAD Companion from its calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    /** Stand-in: the start of no structure. */
    public static final StructureStart INVALID = new StructureStart(false);
    /** Stand-in: the start of a structure placed where it was looked up. */
    public static final StructureStart VALID = new StructureStart(true);

    private final boolean valid;

    private StructureStart(boolean valid) {
        this.valid = valid;
    }

    /** isValid */
    public boolean m_73603_() {
        return valid;
    }
}
