// Stand-in for Google Analytics v3.
package com.google.analytics.tracking.android;

public interface Logger {
    /**
     * Only VERBOSE; the library also has INFO, WARNING and ERROR.
     */
    enum LogLevel { VERBOSE }

    void setLogLevel(LogLevel level);
}
