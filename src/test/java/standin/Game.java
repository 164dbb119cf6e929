package standin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** The start as tests drive it: Session.start in a run folder, console lines in, what the player sees out. */
public final class Game {
    private final Session session;

    private Game(Session session) {
        this.session = session;
    }

    public static Game start(Path runDir) {
        return new Game(capture(() -> Session.start(runDir))[0]);
    }

    public Session session() {
        return session;
    }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) session.line(line);
        } finally {
            System.setOut(old);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Runs the start in its own process with these console lines, to its end; returns what it printed. */
    public static String runProcess(Path runDir, String... lines) throws java.io.IOException, InterruptedException {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), runDir.toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        p.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    private static Session[] capture(java.util.function.Supplier<Session> start) {
        PrintStream old = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        try {
            return new Session[]{start.get()};
        } finally {
            System.setOut(old);
        }
    }
}
