/*
 * Starts the packaged server jar as a separate process and checks that its startup output reports
 * the module version and build before it begins listening.
 */
package com.assaabloy.shared.dsr.sargent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The README's start command, run on the built jar.
 */
class SargentLockServerIT {

    @Test
    void theStartLogsTheModuleVersionAndBuildFromTheJar() throws Exception {
        // Port 0 lets the system pick any free port. Merging stderr means every line of output is
        // read.
        Process server = new ProcessBuilder("java", "-DipR3.server.port=0", "-jar", "target/dsr-sargent.jar")
                .redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
            // Reading stops at the listening line, which is not kept, or when the output ends.
            for (String line = lines.readLine(); line != null && !line.contains("Listening for locks"); line = lines.readLine()) {
                output.append(line).append('\n');
            }
        } finally {
            // The server keeps running once it listens, so it is stopped here even if reading
            // fails.
            server.destroy();
        }
        // Some line must end with a three-part version and a twelve-digit build; (?s) lets .* span
        // the other lines.
        assertTrue(output.toString().matches("(?s).*module version \\d+\\.\\d+\\.\\d+\\S* build \\d{12}\\n.*"), output.toString());
    }
}
