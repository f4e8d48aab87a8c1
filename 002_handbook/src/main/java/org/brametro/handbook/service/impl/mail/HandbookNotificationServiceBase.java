/*
 * Shared base for mail notification services that fills two password-reset templates with user
 * data and passes them to a Spring mail sender. Each send copies its template, replaces
 * placeholders in the body, addresses it to the user and logs the headers. It sends only when the
 * enabled flag is set. Subclasses inherit the mail sender and helpers that turn users or raw
 * strings into address arrays, and a header logger for MIME messages.
 */
package org.brametro.handbook.service.impl.mail;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.User;
import org.brametro.handbook.service.HandbookNotificationService;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.util.StringUtils;

public abstract class HandbookNotificationServiceBase implements
		HandbookNotificationService {
	private static final Logger logger = Logger
			.getLogger(HandbookNotificationServiceBase.class);

	/**
	 * When false, mails are still built and logged, marked "(not sent)", but never handed to the
	 * sender.
	 */
	private boolean enabled;
	protected JavaMailSenderImpl mailSender;
	/**
	 * Templates shared across calls: each send works on a copy so placeholder replacement never
	 * changes them.
	 */
	private SimpleMailMessage passwordResetTokenMessage;
	private SimpleMailMessage passwordResetAccountDisabledMessage;

	@Required
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected boolean isEnabled() {
		return this.enabled;
	}

	@Required
	public void setMailSender(JavaMailSenderImpl mailSender) {
		this.mailSender = mailSender;
	}

	@Required
	public void setPasswordResetTokenMessage(SimpleMailMessage passwordResetTokenMessage) {
		this.passwordResetTokenMessage = passwordResetTokenMessage;
	}

	@Required
	public void setPasswordResetAccountDisabledMessage(SimpleMailMessage passwordResetAccountDisabledMessage) {
		this.passwordResetAccountDisabledMessage = passwordResetAccountDisabledMessage;
	}

	@Override
	public void sendPasswordResetToken(User user, String resetPasswordLink) {
		SimpleMailMessage mail;
		// Copy constructor gives a per-call message, so the template's text keeps its placeholders
		// for the next call.
		mail = new SimpleMailMessage(this.passwordResetTokenMessage);
		mail.setTo(user.getEmail());
		String text = mail.getText();
		text = StringUtils.replace(text, "%FIRST_NAME%", user.getFirstName());
		// Upper-casing uses the user's locale, so for a Turkish locale "kirli" becomes "KİRLİ",
		// not "KIRLI".
		text = StringUtils.replace(text, "%LAST_NAME%", user.getLastName()
				.toUpperCase(user.getLocale()));
		text = StringUtils.replace(text, "%RESET_PASSWORD_LINK%",
				resetPasswordLink);
		mail.setText(text);
		// Logging comes before the enabled check, so disabled sends still show up in the log.
		this.logMailHeaders(mail);
		if (this.enabled) {
			this.mailSender.send(mail);
		}
	}

	@Override
	public void sendPasswordResetAccountDisabled(User user) {
		SimpleMailMessage mail;
		mail = new SimpleMailMessage(this.passwordResetAccountDisabledMessage);
		mail.setTo(user.getEmail());
		String text = mail.getText();
		text = StringUtils.replace(text, "%FIRST_NAME%", user.getFirstName());
		text = StringUtils.replace(text, "%LAST_NAME%", user.getLastName()
				.toUpperCase(user.getLocale()));
		mail.setText(text);
		this.logMailHeaders(mail);
		if (this.enabled) {
			this.mailSender.send(mail);
		}
	}

	/**
	 * Array is sized for every user, then trimmed to the count actually built. For example, with 3
	 * users where one has a blank email, the result has 2 entries. The personal name is "First
	 * Last"; an encoding failure is logged and that user is skipped.
	 */
	protected InternetAddress[] getEmailsAddresses(Set<User> users) {
		InternetAddress[] temp = new InternetAddress[users.size()];
		int i = 0;
		for (User user : users) {
			if (StringUtils.hasText(user.getEmail())) {
				try {
					temp[i] = new InternetAddress(user.getEmail(),
							user.getFirstName() + ' ' + user.getLastName());
					i++;
				} catch (UnsupportedEncodingException e) {
					logger.error("Cannot build InternetAddress ["
							+ user.getEmail() + "]", e);
				}
			}
		}
		return Arrays.copyOf(temp, i);
	}

	/**
	 * Blank entries and strings that fail address parsing are skipped, the latter with an error
	 * log. The result is trimmed the same way; a null array throws NullPointerException.
	 */
	protected InternetAddress[] getEmailsAddresses(String[] emails) {
		InternetAddress[] temp = new InternetAddress[emails.length];
		int i = 0;
		for (String email : emails) {
			if (StringUtils.hasText(email)) {
				try {
					temp[i] = new InternetAddress(email);
					i++;
				} catch (AddressException e) {
					logger.error("Cannot build InternetAddress [" + email + "]",
							e);
				}
			}
		}
		return Arrays.copyOf(temp, i);
	}

	/**
	 * Any Throwable is caught, so a logging failure never prevents the send that follows.
	 */
	protected void logMailHeaders(SimpleMailMessage message) {
		logger.info("Mail:" + (this.enabled ? "" : " (not sent)"));
		try {
			logger.info("  From: " + message.getFrom());
			logger.info("  ReplyTo: " + message.getReplyTo());
			logger.info("  To: " + Arrays.toString(message.getTo()));
			logger.info("  CC: " + Arrays.toString(message.getCc()));
			logger.info("  BCC: " + Arrays.toString(message.getBcc()));
			logger.info("  Subject: " + message.getSubject());
			// The body is not logged: it may carry password reset links.
		} catch (Throwable t) {
			logger.error("logMailHeaders", t);
		}
	}

	protected void logMailHeaders(MimeMessage message) {
		logger.info("Mail:" + (this.enabled ? "" : " (not sent)"));
		try {
			Enumeration<?> headers = message.getAllHeaderLines();
			while (headers.hasMoreElements()) {
				String str = String.valueOf(headers.nextElement());
				// Folded header lines contain CR/LF; splitting logs each physical line separately
				// with an indent and drops empty pieces.
				StringTokenizer st = new StringTokenizer(str, "\r\n");
				while (st.hasMoreTokens()) {
					logger.info("  " + st.nextToken());
				}
			}
		} catch (MessagingException e) {
			logger.error("logMailHeaders", e);
		} catch (Throwable t) {
			logger.error("logMailHeaders", t);
		}
	}
}
