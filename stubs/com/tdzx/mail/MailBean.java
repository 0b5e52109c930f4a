/*
 * Stand-in for the outside mail helper's MailBean (no registry serves it): one mail to send, with
 * only the members the app calls. MailUtil sends it through JavaMail.
 */
package com.tdzx.mail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MailBean {

	final String user;
	final String password;
	final String smtpHost;
	final String popHost;
	final List<String> to = new ArrayList<String>();
	final List<File> files = new ArrayList<File>();
	String title;
	String content;
	boolean html;

	public MailBean(String user, String password, String smtpHost, String popHost) {
		this.user = user;
		this.password = password;
		this.smtpHost = smtpHost;
		this.popHost = popHost;
	}

	public void addTO(String address) {
		to.add(address);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content, boolean html) {
		this.content = content;
		this.html = html;
	}

	public void addAttFile(File file) {
		files.add(file);
	}
}
