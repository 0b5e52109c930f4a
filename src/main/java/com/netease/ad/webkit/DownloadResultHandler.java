/*
 * Handles the APK download result for AdDownloadListener: status 0 with a file toasts completion
 * and opens the file with the APK MIME type, and any nonzero status toasts failure.
 */
package com.netease.ad.webkit;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.netease.ad.request.AdRequestListener;
import com.netease.ad.result.FileResult;
import com.netease.ad.result.Result;

final class DownloadResultHandler implements AdRequestListener {
	final AdDownloadListener owner;

	DownloadResultHandler(AdDownloadListener listener) {
		this.owner = listener;
	}

	@Override
	public final void OnAdRequestComplete(Result result) {
		if (result.status == 0) {
			FileResult fileResult = (FileResult) result;
			// A successful result with no file shows nothing.
			if (fileResult.file != null) {
				Toast.makeText(this.owner.context, "下载完成", 600).show();
				Intent intent = new Intent();
				// The flag lets startActivity work when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(fileResult.file),
						"application/vnd.android.package-archive");
				this.owner.context.startActivity(intent);
			}
		} else {
			Toast.makeText(this.owner.context, "下载失败", 600).show();
		}
	}
}
