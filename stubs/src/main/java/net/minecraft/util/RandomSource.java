// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource, written for RAD Companion from its calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** Stand-in helper: a source backed by java.util.Random. */
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    /** Stand-in helper: a seeded source backed by java.util.Random. */
    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    /** nextBoolean */
    boolean m_188499_();

    /** nextDouble in [0, 1) */
    double m_188500_();

    /** nextFloat in [0, 1) */
    float m_188501_();

    /** nextInt(bound) in [0, bound) */
    int m_188503_(int bound);

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }
    }
}
