/*
 * Checks where LoggerHelper sends its output by running main in a child JVM that has the same
 * class path and a temporary working folder. main sets the flag from the first argument and logs
 * two lines, and the test inspects the child's output and files.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The logger writes under the working directory, so each run is a process started in a temporary folder. */
class LoggerHelperTest {
    @TempDir
    Path dir;

    public static void main(String[] args) {
        LoggerHelper.OpenLoggerFlag = Boolean.parseBoolean(args[0]);
        LoggerHelper.info("hello from the logger test");
        LoggerHelper.info("second line");
    }

    private String runWithFlag(boolean openLoggerFlag) throws Exception {
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), LoggerHelperTest.class.getName(), String.valueOf(openLoggerFlag))
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Standard error is merged into the output, and the output is read fully before waitFor so
        // the child cannot stall on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    @Test
    void messageGoesToTheDaysLogFileOrToStdout() throws Exception {
        assertTrue(runWithFlag(false).contains(" info hello from the logger test"));
        assertFalse(Files.exists(dir.resolve("log")));

        runWithFlag(true);
        // The date is taken after the child has run, so the run and this check must fall on the
        // same local day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Path logFile = dir.resolve("log").resolve("info").resolve(today).resolve("info-log.log");
        assertTrue(Files.readString(logFile).contains("hello from the logger test"));
        // The day's folder holds only one file, so both logged lines went to the same file.
        try (Stream<Path> files = Files.list(logFile.getParent())) {
            assertEquals(List.of(logFile), files.collect(Collectors.toList()));
        }
    }
}
