/*
 * Runs tasks on the server thread a number of ticks after they are queued. Each task is due at
 * the server tick it was queued on plus its delay; the END phase of each server tick runs and
 * removes the due ones, so tasks queued while others run wait for a later tick. Nothing is kept
 * across a server stop.
 */
package com.belrozo.radcompanion.module.mobs.util;

import com.belrozo.radcompanion.RadCompanion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;

/** Delayed server-thread tasks for mob attacks. */
public final class Later {

    private record Task(long due, Runnable run) {}

    private static final List<Task> TASKS = new ArrayList<>();

    private Later() {
    }

    /** Queue {@code task} to run {@code delayTicks} server ticks from now (at the earliest on the next tick). */
    public static void run(MinecraftServer server, int delayTicks, Runnable task) {
        if (server == null || task == null) return;
        TASKS.add(new Task(server.m_129921_() + Math.max(1, delayTicks), task));
    }

    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || TASKS.isEmpty()) return;
        long now = e.getServer().m_129921_();
        List<Task> due = new ArrayList<>();
        for (Task t : TASKS) if (t.due() <= now) due.add(t);
        TASKS.removeAll(due);
        for (Task t : due) {
            try {
                t.run().run();
            } catch (RuntimeException ex) {
                RadCompanion.LOGGER.error("[RAD Mobs] delayed task failed", ex);
            }
        }
    }

    /** Drop every pending task. */
    public static void clear() {
        TASKS.clear();
    }

    public static int size() {
        return TASKS.size();
    }
}
