package com.zallenex.yyr;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import java.io.FileNotFoundException;

/**
 * Base activity of the reader; gives it FragmentActivity's API.
 */
public class BaseF extends FragmentActivity {

	/** Saves an image file into the media store; a missing file is logged. */
	public String insertImage(ContentResolver cr, String imagePath, String name,
			String description) {
		try {
			// Returns the new image's content URI as a string. A missing file is only logged, and
			// the caller gets null.
			return MediaStore.Images.Media.insertImage(cr, imagePath, name, description);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
