/*
 * Sends log messages to stdout, or, when OpenLoggerFlag is set, to a java.util.logging Logger that
 * writes to one append-mode file per level and day. Each public level method calls logMsg. With
 * the flag on, logMsg first calls setLogPath, which points the single shared FileHandler at
 * ./log/<level>/<yyyy-MM-dd>/<level>-log.log and opens a new handler only when that path differs
 * from the one held. If that setup fails, the flag is cleared and the message goes to stdout.
 */
package common;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import util.FileUtil;

public class LoggerHelper {

    /**
     * True sends messages to the log file and false sends them to stdout. logMsg sets it to false
     * when setLogPath fails.
     */
    public
    static boolean
    OpenLoggerFlag = false;

    private static final String
    TAG = "min-dev-java";

    private static final Logger
    logger = Logger.getLogger(TAG);

    /**
     * Relative path, so it is resolved against the process working directory.
     */
    private static final String
    LogPath = "./log";

    /**
     * For example, level "info" gives ./log/info/<yyyy-MM-dd>/info-log.log.
     */
    private static String getNowLogPath(String level) {
        return getNowLogDir(level) + "/"+ level + "-log.log";
    }

    private static String
    getNowLogDir(String level) {
        String nowLogPath = LogPath;
        nowLogPath += "/" + level;

        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The date uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        nowLogPath += "/" + sdf.format(new Date());

        return nowLogPath;
    }

    /**
     * The one file handler, kept while the messages go to the same file.
     */
    private static FileHandler
    fileHandler;

    /**
     * Path that fileHandler writes to, or null before the first successful setLogPath. It is
     * compared with the new path to decide whether to reopen.
     */
    private static String
    fileHandlerPath;

    /**
     * Synchronized so two callers cannot both open handlers or leave fileHandler and
     * fileHandlerPath out of step. Because only one handler is kept, alternating levels, such as
     * info then warning, closes and reopens a file on every message.
     */
    private static synchronized void
    setLogPath(String level) throws LoggerException {
        try {
            String dirPath = getNowLogDir(level);
            String filePath = getNowLogPath(level);
            // Same level and same date as the last call, so the open handler is kept.
            if (filePath.equals(fileHandlerPath)) {
                return;
            }

            FileUtil.confirmDirExistence(dirPath);
            FileUtil.confirmFileExistence(filePath);

            // The new handler is opened before the old one is removed. If this throws, logging
            // stays on the previous file and the IOException becomes a LoggerException.
            FileHandler newFileHandler = new FileHandler(filePath, true);
            if (fileHandler != null) {
                logger.removeHandler(fileHandler);
                fileHandler.close();
            }
            // Both fields change together, so the next equality check matches this file.
            fileHandler = newFileHandler;
            fileHandlerPath = filePath;
            logger.addHandler(fileHandler);
        }
        catch (java.io.IOException e) {
            throw new LoggerException("setLogPath error: " +e.getMessage());
        }
    }

    public static void severe(String msg)   {   logMsg("severe", msg);  }

    public static void warning(String msg)  {   logMsg("warning", msg);  }

    public static void info(String msg)     {   logMsg("info", msg);  }

    public static void config(String msg)   {   logMsg("config", msg);  }

    public static void fine(String msg)     {   logMsg("fine", msg);  }

    public static void finer(String msg)    {   logMsg("finer", msg);  }

    public static void finest(String msg)   {   logMsg("finest", msg);  }

    private static void
    logMsg(String level, String msg) {

        if (OpenLoggerFlag) {
            try {
                // Runs before every message, so the target file follows the current date and the
                // given level; the handler is replaced only when that file changes.
                setLogPath(level);
            }
            catch (LoggerException exception) {
                System.out.println(exception.getMessage());
                // The flag is cleared before the recursive call below, so that call takes the
                // stdout branch instead of retrying setLogPath and looping.
                OpenLoggerFlag = false;
                System.out.println("Close logger success.");
                // File logging is off now, so the message goes to stdout instead.
                logMsg(level, msg);
                return;
            }
            // Each level name maps to the Logger method of the same name. The seven public methods
            // pass only these names, so the default branch is not reached from them.
            switch (level) {
                case "severe" -> { logger.severe(msg); }
                case "warning" -> { logger.warning(msg); }
                case "info" -> { logger.info(msg); }
                case "config" -> { logger.config(msg); }
                case "fine" -> { logger.fine(msg); }
                case "finer" -> { logger.finer(msg); }
                case "finest" -> { logger.finest(msg); }
                default -> {}
            }
        }
        else {
            // Line format is date-time, level, then message, e.g. "<yyyy-MM-dd HH:mm:ss> warning
            // disk low".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println(sdf.format(new Date()) + " " + level + " " + msg);
        }

    }

}
