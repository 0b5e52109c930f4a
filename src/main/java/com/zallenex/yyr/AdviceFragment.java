/*
 * A feedback screen where the user types text and may attach up to three gallery images, one per
 * slot tagged 1 to 3. Each slot tag is both the picker's request code and the key in map, which
 * holds the picked image's file path. onActivityResult fills map and loadImg shows the picture.
 * Pressing iv_fk collects the text and the filled slots, shows a progress dialog and calls send on
 * a new thread. send mails the text with a downscaled copy of each image and posts the outcome
 * back through mHandler.
 */
package com.zallenex.yyr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tdzx.mail.MailBean;
import com.tdzx.mail.MailUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class AdviceFragment extends FragmentBase implements View.OnClickListener{
	EditText et_advice;
	LinearLayout image1,image2,image3;
	ImageView iv_1,iv_2,iv_3;
	ImageView iv_fk;
	public static final int REQUEST_GARLLY = 2;
	ProgressDialog progressDialog;
	String[] myattachs = null;
	/**
	 * Bound to the looper of the thread that creates the fragment. send and fail post through it
	 * so that view updates run there and not on the mail thread.
	 */
	Handler mHandler = new Handler();
	ImageLoader imageLoader = ImageLoader.getInstance();
	File tempFile = new File(Environment.getExternalStorageDirectory()+"/yyr/image", getPhotoFileName());
	/**
	 * Maps a slot tag (1 to 3) to an absolute image path; a missing key means the slot is empty.
	 */
	SparseArray<String> map = new SparseArray<String>();
	
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, followed by a fourteen-digit timestamp to the second and then
		// .jpg, so two calls within the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_advice, null);
		initLeft(view);
		initView(view);
		return view;
	}
	

	private void initView(View view) {
		et_advice = (EditText) view.findViewById(R.id.et_advice);
		image1 = (LinearLayout) view.findViewById(R.id.image1);
		image2 = (LinearLayout) view.findViewById(R.id.image2);
		image3 = (LinearLayout) view.findViewById(R.id.image3);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		
		// These tags are also the map keys and request codes, so they must stay 1 to 3 to match
		// the switch cases in onClick and loadImg.
		image1.setTag(1);
		image2.setTag(2);
		image3.setTag(3);
		
		iv_1 = (ImageView) view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) view.findViewById(R.id.iv_3);
		
		iv_fk = (ImageView) view.findViewById(R.id.iv_fk);
		iv_fk.setOnClickListener(this);
	}
	
	public void send(String content,String[] attachs) {
		try {
			MailBean mail = new MailBean("sender@example.com", "PASSWORD_PLACEHOLDER",
					"smtp.163.com", "pop.163.com");
			mail.addTO("feedback@example.com");
			String title = "意见反馈";
			mail.setTitle(title);
			
			mail.setContent(content, true);
			
			// Each existing file is attached as a thumbnail from buildThum, not as the original;
			// paths whose file is gone are skipped without notice.
			if (attachs != null && attachs.length > 0) {
				for (int i = 0; i < attachs.length; i++) {
					File file = new File(attachs[i]);
					if (file.exists()) {
						mail.addAttFile(new File(buildThum(attachs[i])));
					}
				}
			}
			
			MailUtil.send(mail);
			// On success the form is reset on the handler's thread: the text, map, the attachment
			// array, and each slot's placeholder and border.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "反馈成功", Toast.LENGTH_SHORT).show();
					}
					et_advice.setText("");
					map.clear();
					myattachs = null;
					iv_1.setImageResource(R.drawable.add_image);
					iv_2.setImageResource(R.drawable.add_image);
					iv_3.setImageResource(R.drawable.add_image);
					image1.setBackgroundResource(R.drawable.bg_border_stroke);
					image2.setBackgroundResource(R.drawable.bg_border_stroke);
					image3.setBackgroundResource(R.drawable.bg_border_stroke);
				}
			});
			
		} catch (AddressException e) {
			e.printStackTrace();
			fail();

		} catch (MessagingException e) {
			e.printStackTrace();
			fail();
		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	public void fail() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "反馈失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(final View view) {
		if (view == iv_fk) {
			final String content = et_advice.getText().toString();
			if (content.trim().equals("")) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
				}
			} else {
				List<String> list = new ArrayList<String>();
				// Slots are read in the order 1, 2, 3, with empty ones dropped; if slots 1 and 3
				// are filled, the array has two paths in that order.
				myattachs = null;
				if (map.get(1) != null) {
					list.add(map.get(1));
				}
				if (map.get(2) != null) {
					list.add(map.get(2));
				}
				if (map.get(3) != null) {
					list.add(map.get(3));
				}
				
				if (list.size() > 0) {
					myattachs = list.toArray(new String[list.size()]);
				}
				if (getActivity() != null) {
					// The last argument false makes the dialog not cancelable, so it stays up
					// until a runnable posted by send or fail dismisses it.
					progressDialog = ProgressDialog.show(getActivity(), "", "正在提交中...",true,false);
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						send(content,myattachs);
					}
				}).start();
			}
		}else {

			// An empty slot opens the gallery picker with its tag as the request code; a filled
			// slot instead asks whether to remove the photo.
			if (map.get((Integer) view.getTag()) == null) {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, (Integer)view.getTag());
			}else {
				new AlertDialog.Builder(getActivity()).setMessage("确认删除照片?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						map.remove((Integer)view.getTag());
						view.setBackgroundResource(R.drawable.bg_border_stroke);
						switch ((Integer)view.getTag()) {
						case 1:
							iv_1.setImageResource(R.drawable.add_image);
							break;
						case 2:
							iv_2.setImageResource(R.drawable.add_image);
							break;
						case 3:
							iv_3.setImageResource(R.drawable.add_image);
							break;
						}
					}
				}).setNegativeButton("取消", null).create().show();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no Intent change nothing.
		if (data != null) {
			// 得到图片的全路径
			Uri uri = data.getData();
			// With no Uri, the picker returned a Bitmap in the data extra. It is written out as a
			// JPEG file so the slot still has a path to attach.
			if (uri == null) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.getParcelable("data");
						FileOutputStream fos;
						try {
							// each pick gets a file of its own, never a picked gallery file
							tempFile = new File(Environment.getExternalStorageDirectory()+"/yyr/image", requestCode + getPhotoFileName());
							// mkdirs creates yyr/image on first use. The name starts with the
							// request code, so slot 2 gives 2 followed by the IMG timestamp name.
							tempFile.getParentFile().mkdirs();
							fos = new FileOutputStream(tempFile);
							photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
							loadImg(Uri.fromFile(tempFile).toString(),requestCode);
							map.put(requestCode, tempFile.getAbsolutePath());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				// A content Uri is resolved to a file path through MediaStore, so send can read
				// the file later.
				tempFile = getAbsoluteImagePath(uri);
				loadImg(uri.toString(),requestCode);
				map.put(requestCode, tempFile.getAbsolutePath());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the image asynchronously; once it arrives, it becomes the background of slot id and
	 * the slot's inner ImageView is cleared so the placeholder no longer covers it. If loading
	 * fails or is cancelled the slot looks unchanged, though the caller still records the path in
	 * map.
	 */
	public void loadImg(String uri, final int id) {
		try {
			imageLoader.loadImage(uri, BaseApplication.options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						switch (id) {
						case 1:
							image1.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							iv_1.setImageBitmap(null);
							break;
						case 2:
							image2.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							iv_2.setImageBitmap(null);
							break;
						case 3:
							image3.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							iv_3.setImageBitmap(null);
							break;

						default:
							break;
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column from the first row the Uri returns, so the fragment must be attached
	 * and the query must yield a row. managedQuery leaves closing the cursor to the Activity.
	 */
	public File getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return new File(cursor.getString(column_index));
	}

	/**
	 * Decodes only the bounds first to learn the height, then decodes again with a sample size of
	 * that height divided by 200, truncated and at least 1. A 1000-pixel-high image gives 5, and a
	 * 150-pixel one gives 1. Returns null if the file is missing.
	 */
	private String buildThum(String path) throws FileNotFoundException {
		File baseFile = new File(path);
		String imgpath = null;
		if (baseFile != null && baseFile.exists()) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();  
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(baseFile.getAbsolutePath(), options);
	        options.inJustDecodeBounds = false;
	        int be = (int)(options.outHeight / (float)200);
	        if (be <= 0)  be = 1;
	        options.inSampleSize = be;
	    
	        Bitmap bitmap1 = BitmapFactory.decodeFile(baseFile.getAbsolutePath(), options);  
	        imgpath = saveMyBitmap(baseFile.getName(), bitmap1);  
		}
		return imgpath;
	}
	
	/**
	 * Writes into yyr/thumb under the source's own file name. If a file of that name already
	 * exists, its path is returned without writing, so the earlier thumbnail is reused. The bitmap
	 * is stored as PNG, which is lossless and ignores the quality value 100.
	 */
	public String saveMyBitmap(String bitName, Bitmap mBitmap) {
		File ff = new File(Environment.getExternalStorageDirectory()
				+ "/yyr/thumb/");
		if (!ff.exists()) {
			ff.mkdirs();
		}
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/yyr/thumb/" + bitName);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}else {
				return f.getAbsolutePath();
			}
			
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return f.getAbsolutePath();
	}

}
