/*
 * Stand-in for the host platform's log (the real one can't be had here): hands on to slf4j.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}
