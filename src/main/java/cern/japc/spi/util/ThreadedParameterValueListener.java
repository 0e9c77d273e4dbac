/*
 * Moves listener callbacks off the caller's thread: valueReceived and exceptionOccured each wrap
 * their call in a Runnable, submit it to the executor from JapcExecutor.get(), and return at once.
 * The wrapped listener then runs later on an executor thread, with the same argument references,
 * which are not copied.
 */
package cern.japc.spi.util;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;

/**
 * Hands each call to the given listener on a thread of the {@link JapcExecutor}, so the caller doesn't wait for the
 * listener.
 */
public class ThreadedParameterValueListener implements ParameterValueListener {

    /**
     * Not checked for null; a null listener fails only when a task runs, on the executor thread.
     */
    private final ParameterValueListener listener;

    public ThreadedParameterValueListener(ParameterValueListener listener) {
        this.listener = listener;
    }

    @Override
    public void valueReceived(String parameterName, AcquiredParameterValue value) {
        // ValueReceivedCommand exposes getValue, so code holding the submitted Runnable can read
        // the value it will deliver.
        JapcExecutor.get().execute(new ValueReceivedCommand(listener, parameterName, value));
    }

    @Override
    public void exceptionOccured(final String parameterName, final String description,
            final ParameterException exception) {
        // The parameters are final so this anonymous Runnable can capture them; anything the
        // listener throws surfaces on the executor thread, not to the caller.
        JapcExecutor.get().execute(new Runnable() {
            public void run() {
                listener.exceptionOccured(parameterName, description, exception);
            }
        });
    }

    /**
     * Delivers one value to a listener.
     */
    public static class ValueReceivedCommand implements Runnable {

        private final ParameterValueListener listener;
        private final String parameterName;
        private final AcquiredParameterValue value;

        /**
         * Package-private, so only code in this package can build a command.
         */
        ValueReceivedCommand(ParameterValueListener listener, String parameterName, AcquiredParameterValue value) {
            this.listener = listener;
            this.parameterName = parameterName;
            this.value = value;
        }

        public AcquiredParameterValue getValue() {
            return value;
        }

        @Override
        public void run() {
            listener.valueReceived(parameterName, value);
        }
    }
}
