/*
 * Stand-in for the community add-on org.apache.log4j.DailyMaxRollingFileAppender, which is not part of log4j 1.2.17
 * nor served on Maven Central: a DailyRollingFileAppender that keeps at most maxBackupIndex rolled files.
 */
package org.apache.log4j;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.helpers.LogLog;

/**
 * {@link DailyRollingFileAppender} that, after each roll over, deletes the oldest backups (<code>file.date</code>)
 * beyond {@link #setMaxBackupIndex(int)}.
 */
public class DailyMaxRollingFileAppender extends DailyRollingFileAppender {

    private int maxBackupIndex = 1;

    public void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }

    @Override
    void rollOver() throws IOException {
        super.rollOver();
        File file = new File(fileName).getAbsoluteFile();
        String prefix = file.getName() + ".";
        File[] backups = file.getParentFile().listFiles((dir, name) -> name.startsWith(prefix));
        if (backups == null || backups.length <= maxBackupIndex) {
            return;
        }
        // the date pattern sorts by name as by time
        Arrays.sort(backups);
        for (int i = 0; i < backups.length - maxBackupIndex; i++) {
            if (!backups[i].delete()) {
                LogLog.warn("Could not delete " + backups[i]);
            }
        }
    }
}
