package cern.accsoft.commons.util.mail;

import java.io.File;

/**
 * Sends mail messages; get one from {@link MailSenderFactory}.
 */
public interface MailSender {

    void send(String[] to, String subject, String body);

    void send(String[] to, String[] cc, String[] bcc, String subject, String body);

    void send(String[] to, String[] cc, String[] bcc, String subject, String body, File[] attachments);
}
