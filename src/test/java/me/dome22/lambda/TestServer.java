package me.dome22.lambda;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer;

/**
 * The stand-in server in a fresh folder under target/servers, with LaFactions loaded from the
 * build output, driven by console lines. Output comes back with colour codes stripped.
 */
public final class TestServer {
    public final File dir;
    public StandInServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int read;

    public TestServer(String name) {
        this.dir = new File("target/servers/" + name);
        try (var files = dir.exists() ? Files.walk(dir.toPath()) : java.util.stream.Stream.<java.nio.file.Path>empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public TestServer start(boolean placeholderApi) {
        try {
            server = new StandInServer(dir, placeholderApi, new PrintStream(out, true, StandardCharsets.UTF_8));
            server.load(new File("target/classes"));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        lines();
        return this;
    }

    public TestServer start() {
        return start(true);
    }

    public void stop() {
        server.stop();
    }

    /** Runs console lines and returns what they printed. */
    public List<String> run(String... lines) {
        try {
            for (String line : lines) server.handle(line);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return lines();
    }

    /** Runs console lines and returns what the receiver was sent, without the "[name] " mark. */
    public List<String> said(String receiver, String... lines) {
        return run(lines).stream().filter(line -> line.startsWith("[" + receiver + "] "))
                .map(line -> line.substring(receiver.length() + 3)).toList();
    }

    /** What the receiver was sent by one console line, joined into one text. */
    public String reply(String receiver, String line) {
        return String.join("\n", said(receiver, line));
    }

    public void tick(int ticks) {
        server.tick(ticks);
    }

    public File file(String path) {
        return new File(dir, path);
    }

    public void write(String path, String from, String to) {
        try {
            Files.writeString(file(path).toPath(), Files.readString(file(path).toPath()).replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows "uuid prop_key prop_value" of the user database, waiting for the save queue first. */
    public List<String> userRows() {
        try {
            Thread.sleep(300);
            List<String> rows = new ArrayList<>();
            try (Connection connection = DriverManager.getConnection("jdbc:h2:./" + dir + "/plugins/LambdaLib/userdb;mode=MySQL;FILE_LOCK=SOCKET", "sa", "");
                 ResultSet rs = connection.createStatement().executeQuery("SELECT uuid, prop_key, prop_value FROM user_properties")) {
                while (rs.next()) rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
            }
            return rows;
        } catch (SQLException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String> lines() {
        String text = out.toString(StandardCharsets.UTF_8);
        String fresh = text.substring(read);
        read = text.length();
        return fresh.isEmpty() ? List.of() : Arrays.stream(fresh.split("\n")).map(l -> l.replaceAll("§.", "")).toList();
    }
}
