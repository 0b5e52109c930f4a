/*
 * Stand-in for the outside mail helper's MailUtil (no registry serves it): sends a MailBean over
 * SMTP with JavaMail for Android, logging in with the bean's user and password, its files as
 * attachments. The system properties "mailutil.smtp.host" and "mailutil.smtp.port" point it at
 * another server (default: the bean's host, port 25); JavaMail's exceptions go to the caller.
 */
package com.tdzx.mail;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailUtil {

	public static void send(final MailBean mail) throws MessagingException, IOException {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mailutil.smtp.host", mail.smtpHost));
		props.put("mail.smtp.port", System.getProperty("mailutil.smtp.port", "25"));
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(mail.user, mail.password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mail.user));
		for (String address : mail.to) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		}
		message.setSubject(mail.title, "UTF-8");
		Multipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(mail.content, (mail.html ? "text/html" : "text/plain") + ";charset=UTF-8");
		multipart.addBodyPart(text);
		for (File file : mail.files) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(file);
			multipart.addBodyPart(attachment);
		}
		message.setContent(multipart);
		Transport.send(message);
	}
}
