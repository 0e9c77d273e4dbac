/*
 * Sends three messages to a GreenMail SMTP server running inside the test, through a MailSender
 * built by MailSenderFactory. It then checks the sender, content type, body and attachment of what
 * arrived, looking each message up by subject.
 */
package cern.accsoft.commons.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailSenderFactoryTest {

    @Test
    void sendsPlainHtmlAndAttachmentMessages(@TempDir Path dir) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed at once so
        // that GreenMail can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            MailSenderFactory factory = MailSenderFactory.newInstance();
            factory.setSmtpHost("localhost");
            factory.setSmtpPort(port);
            MailSender sender = factory.newMailSender("ops@localhost");
            File report = Files.writeString(dir.resolve("report.txt"), "report body").toFile();

            sender.send(new String[] {"a@localhost"}, "plain", "hello");
            // The second address list adds b@localhost, so this message arrives twice.
            sender.send(new String[] {"a@localhost"}, new String[] {"b@localhost"}, null, "html", "<html>hi</html>");
            sender.send(new String[] {"a@localhost"}, null, null, "att", "see file", new File[] {report});

            assertTrue(smtp.waitForIncomingEmail(5000, 4)); // the html one goes to two recipients
            // Both copies of the html message share a subject, so one replaces the other in this
            // map.
            Map<String, MimeMessage> bySubject = new HashMap<>();
            for (MimeMessage m : smtp.getReceivedMessages()) {
                bySubject.put(m.getSubject(), m);
            }
            MimeMessage plain = bySubject.get("plain");
            assertEquals("ops@localhost", plain.getFrom()[0].toString());
            assertTrue(plain.getContentType().startsWith("text/plain"));
            assertEquals("hello", plain.getContent().toString().trim());
            assertTrue(bySubject.get("html").getContentType().startsWith("text/html"));
            Multipart mp = (Multipart) bySubject.get("att").getContent();
            // The attachment message has two parts: the text first and the file at index 1.
            assertEquals(2, mp.getCount());
            assertEquals("report.txt", mp.getBodyPart(1).getFileName());
        } finally {
            // Stopping in finally frees the port even when a send or an assertion fails.
            smtp.stop();
        }
    }
}
