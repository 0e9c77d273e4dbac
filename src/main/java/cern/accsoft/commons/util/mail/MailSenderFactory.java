/*
 * Builds and sends SMTP email through JavaMail. The factory collects the host, port, sender,
 * optional credentials and a TLS flag, and newMailSender validates them and copies them into a
 * private MailSender implementation. Each send on that sender creates a fresh Session from the
 * copied settings. It then fills in recipients and content (plain or HTML text, optionally with
 * file attachments) and hands the message to Transport.send, reporting failures as
 * IllegalArgumentException.
 */
package cern.accsoft.commons.util.mail;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * <p>
 * This is a simple mail message sender.
 * </p>
 * <p>
 * To send email, please get {@link MailSender} instance from this factory using one of the newMailSender() methods:
 * 
 * <pre>
 * MailSender sender = MailSenderFactory.newInstance().newMailSender(from);
 * sender.send(to, subject, message);
 * </pre>
 * 
 * </p>
 * <p>
 * The SMTP, user name and password parameters must be set before creating the {@link MailSender}.
 * </p>
 * <p>
 * SMTP parameter has default value and does not need to be set, but if your SMTP server is different from default, call
 * setSmtpHost(String smtp) method before.
 * </p>
 */
@Deprecated
public final class MailSenderFactory {

    private String smtpHost;
    private int smtpPort;

    private String userName;
    private String password;
    private String from;
    private boolean TLSConnection;

    public static MailSenderFactory newInstance() {
        return new MailSenderFactory();
    }

    /**
     * Only host and port get defaults. from stays null, so newMailSender() fails until setFrom or
     * newMailSender(from) supplies it, and TLS stays off.
     */
    public MailSenderFactory() {
        // Here are the defaults
        this.smtpHost = "smtp.mail.example";
        this.smtpPort = 25;
    }

    /**
     * Checks the two settings without which a message cannot be addressed or routed, then copies
     * all current settings into a new sender. Later changes to this factory do not reach senders
     * already made.
     */
    public MailSender newMailSender() {
        if (from == null) {
            throw new IllegalArgumentException("'from' property must be specified");
        }
        if (smtpHost == null) {
            throw new IllegalArgumentException("'smtp' property must be specified");
        }
        return new MailSenderImpl(smtpHost, smtpPort, from, userName, password, TLSConnection);
    }

    /**
     * Stores from on the factory itself, so it stays set for later calls to newMailSender() too.
     */
    public MailSender newMailSender(String from) {
        this.from = from;
        return newMailSender();
    }

    public final String getSmtpHost() {
        return smtpHost;
    }

    public final void setSmtpHost(String smtp) {
        smtpHost = smtp;
    }

    public final int getSmtpPort() {
        return smtpPort;
    }

    public final void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getFrom() {
        return from;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final boolean isTLSConnection() {
        return TLSConnection;
    }

    public final void setTLSConnection(boolean useTLSConnection) {
        TLSConnection = useTLSConnection;
    }


    /**
     * Holds the settings copied at creation; each send builds a new Session from them.
     */
    private static class MailSenderImpl implements MailSender {
        
        private String smtpHost;
        private int smtpPort;
        private String from;
        private String user;
        private String password;
        private boolean startTLS;

        MailSenderImpl(String smtp, int port, String from, String user, String password, boolean startTLS) {
            this.smtpHost = smtp;
            this.smtpPort = port;
            this.from = from;
            this.user = user;
            this.password = password;
            this.startTLS = startTLS;
        }

        @Override
        public void send(String[] to, String subject, String body) {
            send(to, null, null, subject, body, null);
        }

        @Override
        public void send(String[] to, String[] cc, String[] bcc, String subject, String body) {
            send(to, cc, bcc, subject, body, null);
        }

        /**
         * Null subject and body become empty strings. The steps run in order: session, sender
         * address, recipients, content, then Transport.send. Any MessagingException is rethrown as
         * IllegalArgumentException, whose text prefers the message of the nested cause over the
         * wrapper's own.
         */
        @Override
        public void send(String[] to, String[] cc, String[] bcc, String subject, String body, File[] attachments) {

            if (body == null) {
                body = "";
            }
            if (subject == null) {
                subject = "";
            }

            try {
                Session session = createSession();

                Message msg = new MimeMessage(session);

                // With no argument, JavaMail takes the sender address from the session's mail.from
                // property, which createSession sets.
                msg.setFrom();

                setRecipients(msg, to, cc, bcc);
                setContent(msg, subject, body, attachments);

                Transport.send(msg);
            } catch (MessagingException me) {
                throw new IllegalArgumentException("Sending email failed! "
                        + (me.getCause() == null ? me.getLocalizedMessage() : me.getCause().getLocalizedMessage()), me);
            }
        }

        /**
         * The port is stored as a string because JavaMail reads session properties as strings.
         * Authentication is switched on only when both user and password are set, so a user with a
         * null password yields an unauthenticated session.
         */
        private Session createSession() {

            Properties props = new Properties();

            props.put("mail.smtp.host", smtpHost);
            props.put("mail.smtp.port", ("" + smtpPort));
            props.put("mail.from", from);

            boolean auth = (user != null && password != null);

            if (auth) {
                props.put("mail.smtp.auth", "true");
            }
            if (startTLS) {
                props.put("mail.smtp.starttls.enable", "true");
            }

            if (auth) {
                return Session.getInstance(props, new SMTPAuthenticator());
            } else {
                return Session.getInstance(props);
            }
        }

        /**
         * SMTP authenticator.
         */
        private class SMTPAuthenticator extends Authenticator {
            /**
             * This inner class reads the enclosing sender's user and password at the moment the
             * server asks for credentials.
             */
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        }

        /**
         * Without attachments (null or an empty array), the body goes in as a single text part
         * with its type header. Otherwise a multipart is built with the body first and one part
         * per file, in array order. A file that cannot be attached aborts the whole send with an
         * IllegalArgumentException naming that file.
         */
        private void setContent(Message msg, String subject, String body, File[] attachments) throws MessagingException {

            msg.setSubject(subject);
            msg.setSentDate(new Date());

            if (attachments == null || attachments.length == 0) {

                msg.setText(body);
                msg.addHeader("Content-type", getContentType(body));

            } else {

                Multipart multipart = new MimeMultipart();

                {
                    MimeBodyPart bodyPart = new MimeBodyPart();
                    bodyPart.setContent(body, getContentType(body));
                    multipart.addBodyPart(bodyPart);
                }

                for (File file : attachments) {

                    MimeBodyPart att = new MimeBodyPart();
                    try {
                        att.attachFile(file);
                    } catch (IOException ioe) {
                        throw new IllegalArgumentException("Could not attach file '" + file + "'", ioe);
                    }
                    multipart.addBodyPart(att);
                }

                msg.setContent(multipart);
            }

        }

        /**
         * Only the leading text decides. "  <html><body>" trims to "<html..." and gives text/html,
         * while "<HTML>" gives text/plain because the check is case-sensitive.
         */
        private String getContentType(String body) {

            if (body != null && body.trim().startsWith("<html")) {
                return "text/html";
            }

            return "text/plain";
        }

        /**
         * All addresses are parsed before any is set, so one bad Bcc entry fails the call with no
         * recipients applied. A null or empty list is skipped, but having all three absent is
         * rejected.
         */
        private void setRecipients(Message msg, String[] to, String[] cc, String[] bcc) throws MessagingException {

            InternetAddress[] toAddr = createInternetAdresses(to, "To");
            InternetAddress[] ccAddr = createInternetAdresses(cc, "Cc");
            InternetAddress[] bccAddr = createInternetAdresses(bcc, "Bcc");

            if (toAddr == null && ccAddr == null && bccAddr == null) {
                throw new IllegalArgumentException(
                                                   "At least one of recipients fields (to, cc, bcc) must be specified");
            }

            if (toAddr != null) {
                msg.setRecipients(Message.RecipientType.TO, toAddr);
            }
            if (ccAddr != null) {
                msg.setRecipients(Message.RecipientType.CC, ccAddr);
            }
            if (bccAddr != null) {
                msg.setRecipients(Message.RecipientType.BCC, bccAddr);
            }
        }

        /**
         * Returns null rather than an empty array for null or empty input, which is what
         * setRecipients tests to skip a field.
         */
        private InternetAddress[] createInternetAdresses(String[] addresses, String field) {

            if (addresses == null || addresses.length == 0) {
                return null;
            }

            InternetAddress[] rec = new InternetAddress[addresses.length];

            for (int i = 0; i < rec.length; i++) {
                rec[i] = createInternetAddress(addresses[i], field);
            }

            return rec;
        }

        /**
         * The field label goes into the error, so a bad Cc entry gives "Incorrect 'Cc' address:
         * '...'".
         */
        private InternetAddress createInternetAddress(String address, String field) {
            try {
                return new InternetAddress(address);
            } catch (AddressException e) {
                throw new IllegalArgumentException("Incorrect '" + field + "' address: '" + address + "'", e);
            }
        }
    }
}
