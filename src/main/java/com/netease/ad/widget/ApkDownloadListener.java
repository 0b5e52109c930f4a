/*
 * Handles the end of an ad request for an installer package. A status of 0 counts as success and
 * the result is read as a FileResult. When that result holds a file, a download-complete toast is
 * shown and the package installer view is opened on the file; any other status shows a failure
 * toast.
 */
package com.netease.ad.widget;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.netease.ad.AdManager;
import com.netease.ad.request.AdRequestListener;
import com.netease.ad.result.FileResult;
import com.netease.ad.result.Result;

final class ApkDownloadListener implements AdRequestListener {

	final DownloadPromptLayout widget;
	
	ApkDownloadListener(DownloadPromptLayout widget){
		this.widget = widget;
	}
	
	@Override
	public void OnAdRequestComplete(Result result) {
		
		if(result.status == 0) {
			
			FileResult download = (FileResult)result;
		
			// A successful status that carries no file shows nothing at all.
			if(download.file != null){
				Toast.makeText(AdManager.getInstance().getContent(), "下载完成", 600).show();
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a context that is not
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(download.file), "application/vnd.android.package-archive");
				AdManager.getInstance().getContent().startActivity(intent);
			}
			
		}else{
			Toast.makeText(AdManager.getInstance().getContent(), "下载安装包失败", 600).show();
		}
	}
}
