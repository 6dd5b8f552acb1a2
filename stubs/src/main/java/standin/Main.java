// Stand-in for the host's start: a server in the current folder, driven from standard input one
// console line a step, ticking 20 times a second between lines. "--no-placeholderapi" leaves
// PlaceholderAPI out.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    private static final String END = new String("end of input");

    private Main() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), !List.of(args).contains("--no-placeholderapi"), System.out);
        server.start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception ignored) {
            }
            lines.add(END);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        for (long next = System.nanoTime(); ; ) {
            String line = lines.poll();
            if (line == END) break;
            if (line != null) {
                if (!server.handle(line)) break;
                next = System.nanoTime();
                continue;
            }
            server.tick(1);
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        server.stop();
        System.exit(0);
    }
}
