/*
 * Fluent builder that collects a context, logger, error reporter, debug flag and interceptors.
 * initialize() checks the required parts and registers the interceptors on the PingbackManager
 * singleton. It then publishes the shared context, logger and error reporter, and finally calls
 * PingbackManager.init(). A static flag, set only after all of this succeeds, makes any later
 * initialize() on any instance throw.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.predicate.PingbackPredicate;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.logger.PingbackLogger;
import org.velreren.android.pingback.error.ErrorReporter;
import org.velreren.android.pingback.internal.util.ErrorReportUtils;

/**
 * Pingback初始化类
 */

public final class PingbackInitializer {

    private Context context;
    private PingbackLogger logger;
    private ErrorReporter bizExceptionReporter;
    private PingbackContext pingbackContext;
    private boolean debugMode = false;

    private ArrayList<PingbackPredicate> interceptors;
    private PingbackManager dispatcher;

    public PingbackInitializer(@NonNull Context context) {
        // Keeps the application context rather than the passed one.
        this.context = context.getApplicationContext();
    }

    /**
     * Static, so it is shared by every initializer instance; it is set only at the end of a
     * successful initialize().
     */
    static private boolean initialized = false;

    private static void setInitialized(boolean initialized) {
        PingbackInitializer.initialized = initialized;
    }

    public synchronized void initialize() {
        if (initialized) {
            throw new AlreadyInitializedException();
        }

        // A missing logger is not checked here, so setLogger() must have been called before
        // initialize().
        if (context == null) {
            throw new MissingNecessaryComponentException("Context");
        }

        if (pingbackContext == null) {
            throw new MissingNecessaryComponentException("PingbackContext");
        }

        dispatcher = PingbackManager.getInstance();

        if (interceptors != null && !interceptors.isEmpty()) {
            for (int i = 0; i < interceptors.size(); i++) {
                // Interceptors are registered in the order they were added.
                dispatcher.addInterceptor(interceptors.get(i));
            }
        }

        // Set shared application context
        ContextHolder.setContext(context);

        // Debug mode is applied to the logger before PingbackLog starts using it.
        logger.setDebugEnabled(debugMode);

        PingbackLog.setLogger(logger);

        // 早于PingbackManager.init(context, pingbackContext)
        ErrorReportUtils.setReporter(bizExceptionReporter);

        // Runs after the context, logger and error reporter are in place, so failures inside it
        // can be logged and reported.
        PingbackManager.init(context, pingbackContext);

        // Set last, so an exception earlier in initialize() leaves the flag false and allows
        // another attempt.
        setInitialized(true);
    }

    public PingbackInitializer setPingbackContext(PingbackContext pingbackContext) {
        this.pingbackContext = pingbackContext;
        return this;
    }

    public PingbackInitializer setErrorReporter(ErrorReporter reporter) {
        this.bizExceptionReporter = reporter;
        return this;
    }

    public PingbackInitializer setLogger(PingbackLogger logger) {
        this.logger = logger;
        return this;
    }

    public PingbackInitializer setDebugMode(boolean mode) {
        this.debugMode = mode;
        return this;
    }

    /**
     * Duplicates are kept, and each entry is registered separately.
     */
    public PingbackInitializer addInterceptor(PingbackPredicate interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<>(5);
        }
        interceptors.add(interceptor);
        return this;
    }

    static class AlreadyInitializedException extends PingbackRuntimeException {

        private static final String MSG = "PingbackManager is already initialized.";

        public AlreadyInitializedException() {
            super(MSG);
        }
    }

    /**
     * Message example: "Failed to initialize PingbackManager, Context is Missing".
     */
    static class MissingNecessaryComponentException extends PingbackRuntimeException {
        private static final String MSG_FORMAT = "Failed to initialize PingbackManager, %s is "
                + "Missing";

        public MissingNecessaryComponentException(String component) {
            super(String.format(MSG_FORMAT, component));
        }
    }
}
