/*
 * Whole-file reads and writes through java.nio.file, plus helpers that create missing folders and
 * empty files.
 */
package util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtil {
    public static byte[] readFile(String filePath) throws IOException {
        return Files.readAllBytes(Paths.get(filePath));
    }

    /**
     * Creates or replaces the file.
     */
    public static void writeFile(String filePath, byte[] data) throws IOException {
        Files.write(Paths.get(filePath), data);
    }

    public static void confirmDirExistence(String dirPath) throws IOException {
        // Also creates missing parent folders, and does nothing if the folder already exists.
        Files.createDirectories(Paths.get(dirPath));
    }

    public static void confirmFileExistence(String filePath) throws IOException {
        Path path = Paths.get(filePath);
        // An existing file keeps its content, and a missing parent folder makes createFile throw.
        if (!Files.exists(path)) {
            Files.createFile(path);
        }
    }
}
