package cern.accsoft.commons.util;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Trace is for measuring delay between instructions in your code. When you choose to switch off the TRACE, all methods
 * turn into void. var tr = Trace.getInstance("Trace_Exception_handling"); ...
 * tr.startMeasurement(false, "", "Meassured delay:"); (... code to measure delay ..) tr.printMeasurement(true,
 * "STATE:", "Delay received from:" +source); ... Trace.dumpMeasurements(System.out); OR if you want to be able to
 * switch ON and OFF, then add System parameter and activate delays by: -Dcern.accsoft.commons.util.Trace.enable=true
 * or programmatically use method setTraceEnabled(true)
 */
public final class Trace {

    /**
     * This property controls if Trace code is really executed or not. It can be controlled by system property
     * -Dcern.accsoft.commons.util.Trace.enable=true value or by setting it to 'true' programmatically.
     */
    private static boolean traceEnabled = false;

    static {
        String property = System.getProperty("cern.accsoft.commons.util.Trace.enable");
        // Only the exact lowercase value "true" enables tracing; "TRUE", any other value or an
        // unset property leaves it off.
        Trace.traceEnabled = Boolean.valueOf("true".equals(property));
    }

    /**
     * Constant measurement for the delay measuring. This constatnt sets the format of displaying time for timestamps in
     * the measurement: sdf.format(new Long(System.currentTimeMillis()))
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("kk':'mm':'ss':'SSS", new DateFormatSymbols(Locale.US));

    /*
     * Hash table of all created traces.
     */
    private static final HashMap<String, Trace> traceInstances = new HashMap<String, Trace>();

    /*
     * Start timestamp.
     */
    private long delay;

    /*
     * StringBuffer used for creating of trace messages. This buffer grows rapidly depending on TRACE usage.
     */
    private final StringBuffer sb;

    /*
     * Identifier of specific Trace object
     */
    private final String name;

    /**
     * Constructor
     * 
     * @param name
     *            the name of the trace.
     */
    private Trace(final String name) {
        this.name = name;
        this.delay = 0;
        this.sb = new StringBuffer();
    }

    /**
     * Gives a Trace instance for a given name. If the trace does not exists yet it will be created.
     * 
     * @param name
     *            the name of the tracer
     * @return an instance of Trace.
     */
    public static final synchronized Trace getInstance(String name) {
        // Synchronized so two threads asking for a new name get one shared instance, and repeated
        // calls with the same name always return it.
        if (!traceInstances.containsKey(name)) {
            traceInstances.put(name, new Trace(name));
        }
        return traceInstances.get(name);
    }

    public String getName() {
        return this.name;
    }

    /**
     * Resets all trace measurements to the current time.
     */
    public final void resetMeasurement() {
        if (!Trace.isTraceEnabled()) {
            return;
        }
        // The buffered text is discarded along with restarting the timer, so a later dump shows
        // only what was added after this call.
        sb.delete(0, sb.length());
        delay = System.currentTimeMillis();
    }

    /**
     * Displays the message and restarts the timer for next measurement.
     * 
     * @param showTimeStamp
     *            TRUE e.g. 11:43:33:937, FALSE will hide widing TimeStamp in the trace.
     * @param prefix
     *            tag in front of the message e.g. STATE: (type/state or category of the trace message)
     * @param message
     *            the trace message
     */
    public final void startMeasurement(final boolean showTimeStamp, final String prefix, final String message) {
        if (!Trace.isTraceEnabled()) {
            return;
        }
        // Store the current time
        delay = System.currentTimeMillis();

        // With a null or empty message nothing is appended, but the timer above has already been
        // restarted.
        if ((message != null) && (!message.equals(""))) {
            // Append prefix
            if (prefix != null) {
                sb.append(prefix);
            }

            // Append time stamp
            if (showTimeStamp) {
                showTimeStamp();
            }
            // Append the message
            sb.append(message);
            sb.append("\n");
        }
    }

    /**
     * Prints the message.
     * 
     * @param showTimeStamp
     *            TRUE e.g. 11:43:33:874, FALSE will hide widing TimeStamp in the trace.
     * @param prefix
     *            tag in front of the message e.g. STATE: (type/state or category of the trace message)
     * @param message
     *            the trace message
     */
    public final void printMessage(final boolean showTimeStamp, final String prefix, final String message) {
        // Unlike startMeasurement and printMeasurement, this never touches the timer, so it can be
        // placed between measurements without changing their durations.
        if (!Trace.isTraceEnabled()) {
            return;
        }

        // Add the measurement
        if ((message != null) && (!message.equals(""))) {
            // Append prefix
            if (prefix != null) {
                sb.append(prefix);
            }

            // Append time stamp
            if (showTimeStamp) {
                showTimeStamp();
            }
            // Append the message
            sb.append(message);
            sb.append("\n");
        }

    }

    /**
     * Stores the delay since the last measurement and restarts the timer.
     * 
     * @param showTimeStamp
     *            TRUE e.g. 11:43:33:937, FALSE will hide widing TimeStamp in the trace.
     * @param prefix
     *            tag in front of the message e.g. STATE: (type/state or category of the trace message)
     * @param message
     *            the trace message
     * @param suffix
     *            any additional information you would like to add to the measurement
     * @return time in milliseconds of the delay between consecutive measurements
     */
    public final long printMeasurement(final boolean showTimeStamp, final String prefix, final String message,
                                       final String suffix) {
        if (!Trace.isTraceEnabled()) {
            return 0;
        }

        // The time is read before any appending so that formatting work is not counted in the
        // duration.
        long now = System.currentTimeMillis();

        // Append prefix
        if (prefix != null) {
            sb.append(prefix);
        }

        // Append time stamp
        if (showTimeStamp) {
            showTimeStamp();
        }

        // A line is always appended here, even when prefix, message and suffix are all null.
        if (message != null) {
            sb.append(message);
        }

        sb.append(" ");
        // Without an earlier startMeasurement or resetMeasurement, delay is still 0 and the
        // duration is the whole epoch time in milliseconds.
        long duration = now - delay;

        sb.append(StringUtils.setStringLength(String.valueOf(duration), -6));

        sb.append(" ms ");

        // Append the message
        if (suffix != null) {
            sb.append(suffix);
        }
        sb.append("\n");

        // Last time measured
        delay = now;

        return duration;
    }

    /**
     * Dumps all measurements of this trace instance to the given output stream.
     * 
     * @param traceInstanceName
     *            ignored
     * @param outputStream
     *            the stream to dump the measurements to.
     * @throws IOException
     *             - in case there is an IO problem with dumping output stream.
     * @deprecated use instead {@link #dumpMeasurement(OutputStream)}
     */
    @Deprecated
    public final void dumpMeasurement(String traceInstanceName, OutputStream outputStream) throws IOException {
        dumpMeasurement(outputStream);
    }

    /**
     * Dumps all measurements of this trace instance to the given output stream.
     * 
     * @param outputStream
     *            stream to dump messages to
     * @throws IOException
     *             - in case there is an IO problem with dumping output stream.
     */
    public final void dumpMeasurement(OutputStream outputStream) throws IOException {
        if (!Trace.isTraceEnabled()) {
            return;
        }

        // A null stream is ignored silently, and the buffer is never cleared here, so a second
        // dump repeats the same text.
        if (outputStream != null) {
            String newLine = "\n";

            if (sb.length() == 0) {
                // getBytes uses the platform default charset.
                byte bEndTrace[] =
                        (name + " ---------------------- START\n " + "No measurement..." + newLine + name
                                + " ---------------------- END" + newLine + newLine).getBytes();
                outputStream.write(bEndTrace);
            } else {
                byte bEndTrace[] =
                        (name + " ---------------------- START" + newLine + sb.toString() + name
                                + " ---------------------- END" + newLine + newLine).getBytes();
                outputStream.write(bEndTrace);
            }

        }

    }

    /**
     * Appends the current system time, formatted by {@link #sdf}, to the trace buffer.
     */
    private void showTimeStamp() {
        // Write current System time...
        // The shared SimpleDateFormat is not thread-safe, so traces format one at a time.
        synchronized (Trace.sdf) {
            sb.append(Trace.sdf.format(new Long(System.currentTimeMillis())));
        }
        // The "kk" pattern prints hours 1 to 24, so a time just after midnight shows as 24:05:...
        // rather than 00:05:...
        sb.append(" ");
    }

    /**
     * Prints all elements in array in increasing order with index
     * 
     * @param array
     *            array to be printed
     */
    public static final void printArray(Object[] array) {
        if (!Trace.isTraceEnabled()) {
            return;
        }

        int i;

        if (array != null) {
            // Print all elements in given array
            for (i = 0; i < array.length; i++) {
                // Indexes below 10 get a leading zero ("Array[03]", "Array[12]"); every element
                // must be non-null because toString is called on it.
                System.out.println(" Array[" + (i < 10 ? "0" : "") + i + "] = " + array[i].toString());
            }
        } else {
            // An empty array prints nothing; only null reaches this branch.
            System.out.println("Trace.printArray(): given array is null or empty");
        }
    }

    /**
     * Resets all trace measurements to the current time.
     */
    public static final synchronized void resetMeasurements() {
        if (!Trace.isTraceEnabled()) {
            return;
        }
        // Every instance ever created is reset, since instances are never removed from the map.
        for (Iterator<String> it = Trace.traceInstances.keySet().iterator(); it.hasNext();) {
            String key = it.next();

            /* Reset measurements for current trace */
            Trace.traceInstances.get(key).resetMeasurement();
        }
    }

    /**
     * Dumps all measurements of all instances of trace to the given output stream.
     */
    public static final synchronized void dumpMeasurements(final OutputStream os) throws IOException {
        if (!Trace.isTraceEnabled()) {
            return;
        }
        if (os != null) {
            // Instances are dumped in HashMap order, not in creation order.
            for (Iterator<String> it = Trace.traceInstances.keySet().iterator(); it.hasNext();) {
                String key = it.next();

                /* Dump measurements for current trace */
                Trace.traceInstances.get(key).dumpMeasurement(key, os);
            }
        }
    }

    public static final boolean isTraceEnabled() {
        return Trace.traceEnabled;
    }

    public static final void setTraceEnabled(final boolean traceEnabled) {
        Trace.traceEnabled = traceEnabled;
    }

    /**
     * This method is used for alignment of the prefix message. Gives a non null string with a given length.If
     * parameter_string length is smaller than parameter_length than empty blanks are added e.g: text1 =
     * Trace.setStringLength("Text1", 15); text2 = Trace.setStringLength(null, -15); print (text1+"to be aligned
     * ...)+text2+300"); STDOUT: Text1 to be aligned ...300
     * 
     * @param parameter_string
     *            the text to transform to a specific length
     * @param parameter_length
     *            if positive fill blanks at the end, if negative fill blanks at start
     * @return string made with the specified length
     * @deprecated use instead {@link StringUtils#setStringLength(String, int)} from this package.
     */
    @Deprecated
    public static String setStringLength(String parameter_string, int parameter_length) {
        String local_string = null;

        if (parameter_string == null) {
            local_string = "";
        } else {
            local_string = parameter_string;
        }

        // Examples: ("Text1", 8) gives "Text1   ", ("Text1", -8) gives "   Text1", ("Text1", 3)
        // gives "Tex", and null with 4 gives four blanks.
        if (local_string.length() == parameter_length) {
            return local_string;
        } else {
            if (local_string.length() > java.lang.Math.abs(parameter_length)) {
                return local_string.substring(0, Math.abs(parameter_length));
            }

            StringBuffer local_stringsb = new StringBuffer();

            if (parameter_length > 0) {
                local_stringsb.append(local_string);
                for (int i = local_string.length(); i < Math.abs(parameter_length); i++) {
                    local_stringsb.append(" ");
                }
            } else {
                for (int i = local_string.length(); i < Math.abs(parameter_length); i++) {
                    local_stringsb.append(" ");
                }
                local_stringsb.append(local_string);
            }
            return local_stringsb.toString();
        }

    }

    /**
     * Utility method for Trace.getHumanReadableTime
     * 
     * @param times
     *            array of logItem
     * @return String parsed information set array
     */
    private static String getHumanReadableTimeParser(final long times[]) {
        StringBuffer time = new StringBuffer();

        // The array must hold exactly five entries in the order ms, sec, min, hours, days, as
        // getHumanReadableTime builds it.
        if (times.length != 5)
            time.append("Sorry, invalid input time");
        else {
            // The output always ends with a space; all-zero input gives "0 ms ".
            if ((times[4] == 0) && (times[3] == 0) && (times[2] == 0) && (times[1] == 0) && (times[0] == 0)) {// Input
                                                                                                              // parameter
                                                                                                              // is ZERO
                time.append("0 ms ");
            } else {
                // Build the BufferetedString
                if (times[4] != 0) {
                    time.append(times[4]);
                    time.append(" days ");
                }
                if (times[3] != 0) {
                    // Only hours, minutes and seconds get the "0" prefix when negative; days and
                    // milliseconds never do.
                    if (times[3] < 0) {
                        time.append("0"); // If negative, prefix with a zero. The same with minutes and seconds
                    }
                    time.append(times[3]);
                    time.append(" hours ");
                }
                if (times[2] != 0) {
                    if (times[2] < 0) {
                        time.append("0");
                    }
                    time.append(times[2]);
                    time.append(" min ");
                }
                if (times[1] != 0) {
                    if (times[1] < 0) {
                        time.append("0");
                    }
                    time.append(times[1]);
                    time.append(" sec ");
                }
                if (times[0] != 0) {
                    time.append(times[0]);
                    time.append(" ms ");
                }
            }
        }
        return time.toString();
    }

    /**
     * Converts <b>TimeInMillisecond</b> (given by <b>System.currentTimeMillis()</b>)into human readable format, as such
     * 1 minute and 23.888 seconds are given as 1 min 23 sec 888 ms. <br>
     * 
     * @param timeInMillisecond
     *            the duration in milliseconds
     * @return String the human readable value
     */
    public static String getHumanReadableTime(final long timeInMillisecond) {
        // Describes milisecond, seconds, minutes, hours and days
        long logItem[] = new long[5];

        // Fill time parameters in array
        logItem[4] = timeInMillisecond / (1000 * 60 * 60 * 24);
        // Each unit is what remains after removing the larger units. For 83888 ms: 0 days, 0
        // hours, 1 min, 23 sec, 888 ms, giving "1 min 23 sec 888 ms ". The day divisor 86,400,000
        // still fits in an int.
        logItem[3] = (timeInMillisecond - logItem[4] * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        logItem[2] = (timeInMillisecond - logItem[4] * (1000 * 60 * 60 * 24) - logItem[3] * (1000 * 60 * 60)) / (1000 * 60);
        logItem[1] = (timeInMillisecond - logItem[4] * (1000 * 60 * 60 * 24) - logItem[3] * (1000 * 60 * 60) - logItem[2] * (1000 * 60)) / 1000;
        logItem[0] =
                timeInMillisecond - logItem[4] * (1000 * 60 * 60 * 24) - logItem[3] * (1000 * 60 * 60) - logItem[2] * (1000 * 60)
                        - logItem[1] * 1000;

        // Return parsed information
        return Trace.getHumanReadableTimeParser(logItem);
    }

}
