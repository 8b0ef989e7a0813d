// Stand-in for Mojang's com.mojang.logging.LogUtils: an SLF4J logger for the calling class.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logger factory. */
public final class LogUtils {
    private LogUtils() {}

    /** The logger named after the class that asks. */
    public static Logger getLogger() {
        return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
