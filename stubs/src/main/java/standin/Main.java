// Stand-in for Forge's launcher, written for RAD Companion: runs one single-player session in a
// terminal, reading console lines from standard input. Not the real launcher.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** {@code Main [run folder]}: the run folder defaults to run/. */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        Path runDir = Paths.get(args.length > 0 ? args[0] : "run").toAbsolutePath();
        Files.createDirectories(runDir);
        Session session = Session.start(runDir);
        System.out.println("[stand-in] " + Session.PLAYER_NAME + " joined the game; type /commands or console lines, `stop` to quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!session.stopped() && (line = in.readLine()) != null) {
            session.line(line);
        }
        session.stop();
    }
}
