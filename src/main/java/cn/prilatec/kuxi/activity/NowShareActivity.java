/*
 * Lets a user write a share post tied to gp_id, attach pictures from the camera or the gallery,
 * and submit it. onActivityResult decodes each returned picture at reduced size and rotates it by
 * its EXIF tag. It then saves a re-encoded copy in the cache folder and appends the bitmap and the
 * copy's path at the same index of list and list_url. The grid shows list, and tapping an item
 * removes that index from both lists. The commit button turns list_url into files, and
 * RequestToPostMessage posts them with the text, userId and gp_id to one of two endpoints chosen
 * by key, while size counts the attached pictures and gates the upload button at 8.
 */
package cn.prilatec.kuxi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.adapter.GridViewAddImageAdapter;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.request.YBRDataRequestHandler;
import cn.prilatec.kuxi.request.YBRRequest;
import cn.prilatec.kuxi.request.YBRResponseHandler;
import cn.prilatec.kuxi.widget.MyGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NowShareActivity extends BaseActivity implements OnItemClickListener {
	private static final int REQUEST_PICTURE_CHOOSE = 1;
	private static final int REQUEST_CAMERA_IMAGE = 2;
	private static final int REQUEST_CODE_GALLERY = 17;
	private static final int REQUEST_CODE_CAMERA = 18;

	private String gp_id;
	/**
	 * Stays null unless the stored login flag is true; it is sent as the user_id parameter.
	 */
	private String userId;
	/**
	 * "0" selects Url.ZEROSHARE in RequestToPostMessage and any other value selects Url.SHARE; it
	 * must be non-null by the time the user submits, since key.equals is called on it.
	 */
	private String key;
	/**
	 * Set just before the camera intent starts; onActivityResult reads the captured image from
	 * here rather than from the returned Intent.
	 */
	private File pictureFile;
	String imagePath = null;

	@ViewInject(R.id.grid_share_pic)
	private MyGridView grid_share_pic;
	@ViewInject(R.id.imag_upload)
	private ImageView imag_upload;
	
	@ViewInject(R.id.edit_content)
	private EditText edit_content;
	@ViewInject(R.id.tv_now_title_join)
	private TextView tv_now_title_join;
	@ViewInject(R.id.tv_now_detail_data)
	private TextView tv_now_detail_data;
	@ViewInject(R.id.tv_luckNUM)
	private TextView tv_luckNUM;
	@ViewInject(R.id.root)
	private RelativeLayout root;
	/**
	 * Static, so it is shared by every instance and keeps the last resolved path until the next
	 * result overwrites it.
	 */
	static String fileSrc = null;
	/**
	 * list and list_url are parallel: index i in both refers to the same picture, the grid draws
	 * list and the upload reads list_url.
	 */
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private List<String> list_url = new ArrayList<String>();
	private GridViewAddImageAdapter gvaiadpter; // 上传图片的adapter
	Bitmap resultBitmap = null;

	/**
	 * Number of attached pictures; 8 is the cap checked in onResume and onItemClick.
	 */
	private int size = 0;
	private Bitmap img = null;
	/**
	 * Holds the quality-30 JPEG bytes of the most recently added picture.
	 */
	private byte[] imgData = null;

	@ViewInject(R.id.rl_dialog_ios_7_root)
	private RelativeLayout mDialogRootRelativeLayout;// 根视图

	@ViewInject(R.id.ll_dialog_ios_7_cotent)
	private LinearLayout mDialogCotentLinearLayout;// 内容视图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("立即晒单", true);
		setContentView(R.layout.activity_now_share);
		ViewUtils.inject(this);
		// Together with setHorizontallyScrolling(false), this lets long text wrap over several
		// lines instead of scrolling sideways.
		edit_content.setSingleLine(false);
		edit_content.setHorizontallyScrolling(false);

		initView();
		init();
		// Touching the background hides the keyboard. The touch is consumed only when a keyboard
		// was actually hidden; with no focused view it is left unconsumed.
		root.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// 收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus == null) {
					return false;
				}
				return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);// 强制隐藏键盘
			}
		});
	}

	private void init() {
		// The adapter is given the same list instance, and setList is called again after every
		// change so the grid redraws.
		gvaiadpter = new GridViewAddImageAdapter(this, list);
		grid_share_pic.setOnItemClickListener(this);
		grid_share_pic.setAdapter(gvaiadpter);
		gvaiadpter.setList(list);
	}

	private void initView() {
		String title = getTextFromBundle("title");
		String goodsName = getTextFromBundle("goodsName");
		gp_id = getTextFromBundle("gp_id");

		String luckyNum = getTextFromBundle("lunckyNum");
		key=getTextFromBundle("key");
		// The "title" extra is shown as the period number, e.g. "12" displays as 第12期.
		tv_now_title_join.setText("第" + title + "期");
		tv_now_detail_data.setText(goodsName);
		// luckyNum must be decimal integer text or parseInt throws NumberFormatException; parsing
		// also drops leading zeros, so "007" shows as 7.
		int luck = Integer.parseInt(luckyNum);
		tv_luckNUM.setText("幸运号：" + luck);

		Boolean haslogin = PreferenceHelper.readBoolean(this,
				SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.HAS_LOGGED, false);
		if (haslogin) {
			userId = PreferenceHelper.readString(this,
					SPConstants.SHARED_PREFERENCE_NAME,
					SPConstants.USERID, "");
		}
	}
	
	

	@OnClick({ R.id.imag_upload, R.id.btn_commit_order, R.id.tv_select_gallery,
			R.id.tv_select_camera, R.id.tv_cancel })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.imag_upload:
			openDialog();
			break;
		case R.id.tv_select_camera: // 相机拍照

			closeDialog();
			// The name uses whole seconds, so two captures in the same second get the same file
			// name.
			pictureFile = new File(Environment.getExternalStorageDirectory(),
					"picture" + System.currentTimeMillis() / 1000 + ".jpg");
			Intent intentCam = new Intent();
			intentCam.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the full-size image to pictureFile.
			intentCam.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(pictureFile));
			intentCam.putExtra("orientation", 0);
			startActivityForResult(intentCam, REQUEST_CAMERA_IMAGE);
			break;
		case R.id.tv_select_gallery: // 进入相册选择

			closeDialog();
			Intent intentCho = new Intent();
			intentCho.setType("image/*");
			intentCho.setAction(Intent.ACTION_PICK);
			startActivityForResult(intentCho, REQUEST_CODE_GALLERY);
			break;
		case R.id.tv_cancel:
			closeDialog();
			break;
		case R.id.btn_commit_order:
			// Each stored path becomes a File. With no pictures, the else branch sends an empty
			// array, so the post goes out as text only.
			List<File> fileList = new ArrayList<File>();
			if (list_url != null && list_url.size() > 0) {
				for (int i = 0; i < list_url.size(); i++) {
					File file = new File(list_url.get(i));
					fileList.add(file);
				}
				RequestToPostMessage(fileList.toArray(new File[] {}),
						new YBRDataRequestHandler<String>() {
							@Override
							public void OnSuccess(String result) {
								dismissProgressDialog();
								JsonData jsonData = JsonData.create(result);
								if (jsonData != null) {
									// Only code "1" counts as success and closes the screen; any
									// other code leaves it open without a message.
									if (jsonData.optString("code").equals("1")) {
										ToastUtils.show(context, "提交成功");
										Log.e("post picture===", "success");
										finish();
									}
								}
							}

							@Override
							public void OnFailure(String result) {
								Log.e("post picture===", "failure");
								ToastUtils.show(context, "提交失败");
							}
						});
			} else {
				File[] files = new File[] {};
				RequestToPostMessage(files, new YBRDataRequestHandler<String>() {
					@Override
					public void OnSuccess(String result) {
						dismissProgressDialog();
						JsonData jsonData = JsonData.create(result);
						if (jsonData != null) {
							if (jsonData.optString("code").equals("1")) {
								ToastUtils.show(context, "提交成功");
								Log.e("post text===", "success");
								finish();
							}
						}
					}

					@Override
					public void OnFailure(String result) {
						dismissProgressDialog();
						Log.e("post text===", "failure");
						ToastUtils.show(context, "评价失败");
					}
				});
			}

			break;

		default:
			break;
		}
	}

	private void closeDialog() {
		// openDialog and closeDialog differ only in the flag passed, true showing the picker
		// dialog and false hiding it.
		performDialogAnimation(mDialogRootRelativeLayout,
				mDialogCotentLinearLayout, false);
	}

	private void openDialog() {
		performDialogAnimation(mDialogRootRelativeLayout,
				mDialogCotentLinearLayout, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 用户取消拍照或选图时没有可处理的图片
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA_IMAGE:
			// pictureFile is only set when this instance launched the capture; without it there is
			// no path to read.
			if (pictureFile == null) {
				Toast.makeText(context, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			fileSrc = pictureFile.getAbsolutePath();
			// Scanning the new file makes it show up in the device gallery.
			updateGallery(fileSrc);
			break;
		case REQUEST_CODE_GALLERY:
			// A file Uri already carries the path; a content Uri has to be resolved through
			// MediaStore's DATA column.
			if ("file".equals(data.getData().getScheme())) { // 文件形式的Uri
				fileSrc = data.getData().getPath();
			} else { // content形式的Uri
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(), proj,
						null, null, null);
				cursor.moveToFirst();
				int idx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// The DATA column can hold null, which the fileSrc check below turns into a toast.
				fileSrc = cursor.getString(idx);
				cursor.close();
			}
			break;
		}
		// 没有文件路径（DATA 列为空）的图片无法读取
		if (fileSrc == null) {
			Toast.makeText(context, "图片读取失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置这个参数，可以只读取图片的尺寸而不读取图片内容，从而获取图片的尺寸信息
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// pixels.
		img = BitmapFactory.decodeFile(fileSrc, options);
		// 设置缩放比例
		options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max((double) options.outWidth / 1024f,
				(double) options.outHeight / 1024f)));
		// 注意这次要把options.inJustDecodeBounds 设为 false
		options.inJustDecodeBounds = false;
		img = BitmapFactory.decodeFile(fileSrc, options);
		// The EXIF rotation is read from the picked original; the copy that saveBitmap2file
		// writes through Bitmap.compress carries no orientation tag.
		int degree = readPictureDegree(fileSrc);
		if (degree != 0) {
			img = rotateImage(degree, img);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG quality 30, kept in imgData; the uploaded copy is written separately at quality 50.
		img.compress(Bitmap.CompressFormat.JPEG, 30, baos);
		imgData = baos.toByteArray();
		// The path added to list_url points at this re-encoded quality-50 JPEG, a copy in the
		// app's own cache folder, so the upload sends the copy and the picked original stays as it is.
		String copy = new File(getCacheDir(), "share" + System.currentTimeMillis() + ".jpg").getPath();
		if (!saveBitmap2file(img, copy)) {
			Toast.makeText(context, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both lists are appended together so that their indexes stay aligned.
		list.add(img);
		list_url.add(copy);
		gvaiadpter.setList(list);
		// Reaching 8 here disables the upload button in onResume, which runs right after
		// onActivityResult when the activity comes back.
		size++;

	}

	/**
	 * Writes bmp as a quality-50 JPEG to the file at filename; false when it cannot be written.
	 */
	static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 50;
		OutputStream stream = null;
		try {
			// FileOutputStream creates the file, or truncates an existing one at that path.
			stream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// The compress result is returned only if closing succeeds; a failed close returns false
		// even after a successful compress.
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return saved;
	}

	public static int readPictureDegree(String path) {
		// Stays 0 for a normal or missing orientation tag, for the mirrored orientations, and when
		// the file cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private void updateGallery(String filename)// filename是我们的文件全名
	{
		// Passing null MIME types lets the scanner judge the type from the file; the callback only
		// logs.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.e("successed===", "nowshare_gallery");
					}
				});

	}

	public static Bitmap rotateImage(int angle, Bitmap bitmap) {
		// 图片旋转矩阵
		Matrix matrix = new Matrix();
		// createBitmap with this matrix sizes the result to the rotated bounds, so a 1024×768
		// bitmap turned 90 degrees becomes 768×1024; the true flag filters the pixels.
		matrix.postRotate(angle);
		// 得到旋转后的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private Bitmap convertFullBitmap(String ImagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ImagePath, options);

		// Get Screen info
		WindowManager windowManager = getWindowManager();
		Display windowDisplay = windowManager.getDefaultDisplay();
		int windowWidth = windowDisplay.getWidth();
		int scale;
		// Set Scale.
		if (options.outWidth > windowWidth) {
			scale = options.outWidth / windowWidth;
		} else {
			scale = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;

		return BitmapFactory.decodeFile(ImagePath, options);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes the same position from both lists so bitmaps and paths stay aligned.
		list.remove(position);
		list_url.remove(position);
		gvaiadpter.setList(list);
		// Decrements first, then compares, so removing one of 8 pictures leaves 7 and makes the
		// button clickable again.
		imag_upload.setClickable(--size < 8);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after each camera or gallery result, so adding the eighth picture disables the
		// upload button here.
		if (size == 8) {
			imag_upload.setClickable(false);
		}
	}

	private void RequestToPostMessage(File[] files,
			YBRDataRequestHandler<String> ybrDataRequestHandler) {
		YBRResponseHandler<String> pHandler = new YBRResponseHandler<String>(
				ybrDataRequestHandler) {

			@Override
			public void OnSuccess(YBRRequest request) {
				// m_pDataRequestHandler is the handler passed in; both callbacks hand it the
				// response JSON as a string.
				if (this.m_pDataRequestHandler != null) {
					this.m_pDataRequestHandler.OnSuccess(request
							.getM_pResponseJson().toString());

				}
			}

			@Override
			public void OnFailure(YBRRequest request) {
				if (this.m_pDataRequestHandler != null) {
					this.m_pDataRequestHandler.OnFailure(request
							.getM_pResponseJson().toString());

				}
			}
		};
		YBRRequest pRequest;
		if (key.equals("0")) {
			pRequest = new YBRRequest(
					Url.ZEROSHARE, "", pHandler);
		} else {
			pRequest = new YBRRequest(
					Url.SHARE, "", pHandler);
		}	
		

		String content = edit_content.getText().toString().trim();
		// Empty or whitespace-only text shows a toast and sends nothing, so neither callback runs
		// and the screen stays open.
		if (StringUtils.isEmpty(content)) {
			ToastUtils.show(context, "请输入评价内容");
		} else {

			// SetParamValue takes the value first and the parameter name second.
			pRequest.SetParamValue(content, "content");
			pRequest.SetParamValue(userId, "user_id");
			pRequest.SetParamValue(gp_id, "gp_id");
			try {
				// A FileNotFoundException is only printed, and the request is still started below.
				pRequest.AddImageData(files, "pictures[]");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			pRequest.setM_bSilent(true);
			pRequest.StartRequest();
		}

	}

	/**
	 * Shows the progress dialog on prepare and dismisses it on done or failure; unlike the commit
	 * handlers, any non-empty code counts as success here.
	 */
	private class onRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {

			super.onDone(request, response, dataType);
			dismissProgressDialog();
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");
			if (code != null && code.length() > 0) {
				ToastUtils.show(context, "晒单成功");
			}

		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
			showProgressDialog("正在提交……");
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			dismissProgressDialog();

		}
	}

}
