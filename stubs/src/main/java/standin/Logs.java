// Stand-in for the Paper server: one-line log format shared by the server and its plug-ins.
package standin;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class Logs {
    private Logs() {
    }

    public static synchronized Logger get(String name) {
        Logger logger = Logger.getLogger(name);
        if (logger.getHandlers().length == 0) {
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    if (!isLoggable(record)) return;
                    StringBuilder line = new StringBuilder("[").append(record.getLevel().getName()).append("] [")
                            .append(record.getLoggerName()).append("] ").append(record.getMessage());
                    // Only the throwable and its direct cause are printed, as their string forms
                    // with no stack frames, unlike the Paper server, whose log shows full stack
                    // traces.
                    Throwable thrown = record.getThrown();
                    if (thrown != null) {
                        line.append(System.lineSeparator()).append("    ").append(thrown);
                        if (thrown.getCause() != null) line.append(System.lineSeparator()).append("    Caused by: ").append(thrown.getCause());
                    }
                    System.out.println(line);
                }

                @Override
                public void flush() {
                    System.out.flush();
                }

                @Override
                public void close() {
                }
            });
        }
        return logger;
    }
}
