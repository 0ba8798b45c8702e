// Test helper for the programs' tests: starts the stand-in server (stubs/server) on port 8090 when nothing answers there.
package com.renrelin.stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * {@code @ExtendWith(StandInServer.class)}: runs {@code java -jar stubs/server/target/stubs-server-*.jar} once per test JVM
 * and stops it when the JVM ends; a server already answering on the port (started by hand) is used as it is.
 */
public class StandInServer implements BeforeAllCallback {

    private static final int PORT = 8090;

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        synchronized (StandInServer.class) {
            if (answers()) {
                return;
            }
            Path jar = findJar();
            Path log = jar.resolveSibling("stand-in.log");
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar", jar.toString())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 240 && !answers(); i++) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stand-in server stopped, see " + log);
                }
                Thread.sleep(500);
            }
            if (!answers()) {
                throw new IllegalStateException("stand-in server did not start, see " + log);
            }
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Path findJar() throws IOException {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            Path target = dir.toPath().resolve("stubs/server/target");
            if (Files.isDirectory(target)) {
                try (var files = Files.list(target)) {
                    return files.filter(p -> p.getFileName().toString().matches("stubs-server-.*\\.jar") && !p.toString().endsWith("-tests.jar"))
                            .findFirst().orElseThrow(() -> new IllegalStateException("build stubs/server first: " + target));
                }
            }
        }
        throw new IllegalStateException("stubs/server not found above " + new File("").getAbsolutePath());
    }
}
