/*
 * Result carrying a File, built with result code 3.
 */
package com.netease.ad.result;

import java.io.File;

public final class FileResult extends Result {

	public File file = null;

	public FileResult() {
		super(3);
	}

}
