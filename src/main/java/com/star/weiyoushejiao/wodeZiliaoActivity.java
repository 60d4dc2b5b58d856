/*
 * Shows the signed-in user's profile (avatar, nickname, account, sex, signature) and sends edits
 * to the server. Nickname and signature are edited in xInputDataActivity. Sex is chosen in a
 * dialog and posted through setUserInfo. The avatar comes from the camera or gallery and goes
 * through crop, compress and upload before setUserInfo. Replies reach the Handler, which reads the
 * request recorded in setType/setParam and updates myglobal.user and the views. dlgBox, the busy
 * flag and the two image files are state shared across these calls and activity results.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;
import org.selrivo.crop.ImageUtil;
import org.selrivo.crop.InternalStorageContentProvider;
import org.selrivo.imageview.ImageLoaderUtil;

public class wodeZiliaoActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Type codes sent as the "type" parameter of setUserInfo; the Handler compares setType against
	 * them to decide which field to update.
	 */
	private final static int TYPE_INFO_NICHENG = 1;
    private final static int TYPE_INFO_TOUXIANG = 2;
    private final static int TYPE_INFO_XINGBIE = 3;
    private final static int TYPE_INFO_DIQU = 4;
    
    private ImageView ivTouxiang;	// 头像
    private TextView tvNicheng;		// 昵称
    private TextView tvZhanghao;	// 账号
    private TextView tvXingbie;	// 性别
    private TextView tvDiqu;		// 地区
    private TextView tvQianming; // 签名
    
    // 头像
    public static final String TEMP_FILE_NAME = "member_image";
    public static final String TEMP_FILE_EXT = ".jpg";
    
	/**
	 * Holds whichever dialog was shown last, photo or sex; the dialog-button cases in onClick
	 * dismiss it, so they rely on a dialog having been shown first.
	 */
	private MyBaseDialog dlgBox = null;
    
    // 头像文件
    private File mSrcFile = null;
    /**
     * mSrcFile receives the camera shot; mDestFile receives the gallery copy and is the crop
     * destination and the uploaded file.
     */
    private File mDestFile = null;

    // 地区
    private String areaIdx; 	// 行政区域编号
    
    // 设置用户信息
	private String setParam;
	/**
	 * Recorded when a request is sent so the reply handler knows which field the request changed
	 * and what value was sent.
	 */
	private int setType;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_ziliao_activity);
        
 
        // initView must run before loadUserInfo, which writes into the views it binds.
        initView();
        loadUserInfo();
        
        // mSrcFile must exist before takePicture turns it into the camera's output Uri.
        createNewSrcFile();
        
    }
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Each reply carries its request type, HTTP state, content and extraInfo in the
			// message bundle.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
            String content = msg.getData().getString("content");
            String extraInfo = msg.getData().getString("extraInfo");
            
        	// Progress and the busy flag are cleared before the state check, so a failed request
        	// also lets the next one be sent.
        	hideProgress();
        	setThread_flag(false);
			if(CheckHttpReturn(mContext, state)){
				switch (type) {
    			// The avatar takes two requests: the upload (uploadImage) returns the stored image value in
    			// extraInfo, which is then sent as a TYPE_INFO_TOUXIANG setting (setUserInfo).
    			case MyHttpConnection.uploadImage:  //上传头像
    				// On failure no setting is sent and the shown avatar is left as it was.
    				if(state == MyHttpConnection.NET_RESULT_OK){
    					// 头像上传完成后提交头像信息
    					setUserInfo( TYPE_INFO_TOUXIANG, extraInfo );
    				}
    				break;
    			
    			case MyHttpConnection.setUserInfo:  //设置用户信息
    				// The field to update is chosen from setType rather than from the reply's
    				// content.
    				if (state == MyHttpConnection.NET_RESULT_OK ){
    					if (setType == TYPE_INFO_NICHENG){
    						// The new nickname is taken from setParam, then the chat profile is
    						// resynced.
    						myglobal.user.setUserName(setParam);
    						tvNicheng.setText(setParam);
    						DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
    					}
    					else if (setType == TYPE_INFO_TOUXIANG){
	    					// The reply's extraInfo holds JSON with a "userInfo" object that
	    					// replaces the cached user. If extraInfo is empty or does not parse,
	    					// there is no toast and no image refresh.
	    					if (extraInfo!=null && !extraInfo.equals("")){
	    						JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
	    						if (jsContentObj!= null){
	    							Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
	    							
	    							myglobal.user.recycle();
	    							
	    							myglobal.user.setPropertys((JSONObject) jsContentObj.get("userInfo"));
	    							DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo(); // 同步用户信息（头像、昵称更新后需要调用）
	    							
	    	    					// The dimension is truncated to int pixels and used for both
	    	    					// the width and the height of the requested image.
	    	    					int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
	    	    					String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, myglobal.user.getUserIcon(), size, size);
	    	    					imageLoader.displayImage(url, ivTouxiang, ImageLoaderUtil.getDspOptionMember());
	    						}
	    					}
    					}
    					else if (setType == TYPE_INFO_XINGBIE){
		    				// setParam is "1" or "0" from the sex dialog; getUserSex true is shown
		    				// as 男.
		    				myglobal.user.setUserSex(setParam);
		    				tvXingbie.setText(myglobal.user.getUserSex() ? "男" : "女");
    					}
    				}	
    				break;
    			default:
    				break;
    			}
			}
		}
    };
    
    /**
     * Binds the views and routes clicks on the back button, the avatar and the editable rows to
     * onClick.
     */
    private void initView(){
    	// Header
    	RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(this);
    	
    	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
	    tvTitle.setText("个人资料");
	    
	    ivTouxiang = (ImageView)findViewById(R.id.ivTouxiang);
	    ivTouxiang.setOnClickListener(this);
	    
	    tvNicheng = (TextView)findViewById(R.id.tvNicheng);
	    tvZhanghao = (TextView)findViewById(R.id.tvZhanghao);
	    tvXingbie = (TextView)findViewById(R.id.tvXingbie);
	    tvDiqu = (TextView)findViewById(R.id.tvDiqu);
	    tvQianming = (TextView)findViewById(R.id.tvQianming);
	    
	    LinearLayout lobtn = (LinearLayout)findViewById(R.id.lobtn_Nicheng);
	    lobtn.setOnClickListener(this);
	    lobtn = (LinearLayout)findViewById(R.id.lobtn_Xingbie);
	    lobtn.setOnClickListener(this);
	    lobtn = (LinearLayout)findViewById(R.id.lobtn_Diqu);
	    lobtn.setOnClickListener(this);
	    lobtn = (LinearLayout)findViewById(R.id.lobtn_Qianming);
	    lobtn.setOnClickListener(this);
	}
    
    private void loadUserInfo(){
    	// Every line below dereferences myglobal.user, so MyUtil.loadUserInfo is expected to fill
    	// it when it is null.
    	if(myglobal.user == null){
			MyUtil.loadUserInfo(mContext);
		}
		
		int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
		String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, myglobal.user.getUserIcon(), size, size);
	    imageLoader.displayImage(url, ivTouxiang, ImageLoaderUtil.getDspOptionMember());
	    
	    tvNicheng.setText(myglobal.user.getUserName());
	    tvZhanghao.setText(myglobal.user.getUserIdx());
	    tvXingbie.setText(myglobal.user.getUserSex() ? "男" : "女");
	    tvQianming.setText(myglobal.user.getUserDesc());
    }
    
    
    /**
     * Only one request runs at a time: while the busy flag is set, nothing is sent and the pending
     * request's type and content stay for its reply.
     */
    private void setUserInfo(int type, String content){
		
		if(!getThread_flag()){
			setThread_flag(true);
			setType = type;
			setParam = content;
			
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			// The type code is sent as a decimal string, and content is sent as given.
			params.put("type", Integer.toString(type));
			params.put("content", content);
			con.post(this, MyHttpConnection.setUserInfo, params, handler);
			
			// The progress indicator shown here is hidden in the Handler when the reply arrives.
			showProgress();
		}
    }

	@Override
	public void onClick(View v) {
        // Handles both the activity's own views and the dialog buttons, because this activity is
        // passed to MyBaseDialog as its listener.
        switch (v.getId()){
        case R.id.btn_confirm_ok:
        	// OK closes the dialog only when its edited text is not blank.
        	if(!dlgBox.editData.trim().equals("")){
        		dlgBox.dismiss();
        	}
        	
			break;
        case R.id.btn_confirm_no:
        	dlgBox.dismiss();
        	
			break;
			
        case R.id.lobtn_Camera:
        	dlgBox.dismiss();
        	
        	takePicture();
			break;
        case R.id.lobtn_Image:
        	dlgBox.dismiss();
        	
        	openGallery();
			break;
        case R.id.lobtn_Male:
        	dlgBox.dismiss();
        	
        	// "1" stands for male and "0" for female, matching the mapping used for display.
        	setUserInfo(TYPE_INFO_XINGBIE, "1");
			break;
        case R.id.lobtn_Famale:
        	dlgBox.dismiss();
        	
        	setUserInfo(TYPE_INFO_XINGBIE, "0");
			break;
        case R.id.ivTouxiang:
        	show_PhotoBox("选择", "", "");
        	break;
        case R.id.btnBack:
        	finish();
			break;
        case R.id.lobtn_Nicheng:
        	Intent it = new Intent(this, xInputDataActivity.class);
        	it.putExtra("call_type", xInputDataActivity.TYPE_EDIT_USER_NICHENG);
        	it.putExtra("content", tvNicheng.getText());
        	// Request codes 1 and 5 tell onActivityResult which label to refresh; the refreshed
        	// text is read from myglobal.user, not from the returned Intent.
        	startActivityForResult(it, 1);
			break;
        case R.id.lobtn_Xingbie:
        	// The current sex is passed to the dialog as "1" or "0".
        	show_Sex("选择性别", myglobal.user.getUserSex() ? "1" : "0");
			break;
        case R.id.lobtn_Qianming:
        	Intent it1 = new Intent(this, xInputDataActivity.class);
        	it1.putExtra("call_type", xInputDataActivity.TYPE_EDIT_USER_QIANMING);
        	it1.putExtra("content", tvQianming.getText());
        	startActivityForResult(it1, 5);
			break;
            default:
                break;
        }
	}
	
	
	
	// 头像

    public void createNewSrcFile() {
    	// Created once per activity, with a fixed name, so each capture overwrites the previous
    	// one. It uses the external storage root when that is mounted, otherwise the app's private
    	// files directory.
    	if (mSrcFile == null ){
    		String status = Environment.getExternalStorageState();
    		if(Environment.MEDIA_MOUNTED.equals(status)){
    			// 当前sd可用
    			mSrcFile = new File(Environment.getExternalStorageDirectory(), "sz_temp.jpg");
    		}
    		else{
    			mSrcFile = new File(getFilesDir(), "sz_temp.jpg");
    		}
    	}
    }

    public void createNewDstFile() {
    	// The fixed name member_image.jpg in MyGlobal.cache_path means each gallery copy or crop
    	// overwrites the last.
    	String sdFilePath=MyGlobal.cache_path;
    	String fileName = TEMP_FILE_NAME + ".jpg";
        mDestFile = new File(sdFilePath, fileName);
    }

    private void startCropImage(String srcPath, String destPath) {
    	Intent intent = new Intent( this, CropImage.class );
		intent.putExtra("image-path", srcPath);
		intent.putExtra("dest-path", destPath);
		intent.putExtra("scale", true);
		intent.putExtra("originalEnabled", false);

		// Equal aspect values make the crop square; the crop activity returns its output path as
		// "image-path".
		intent.putExtra("aspectX", 200);
		intent.putExtra("aspectY", 200);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private void takePicture() {
    	Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        try {
        	Uri mImageCaptureUri = null;
	        String sd = Environment.getExternalStorageState();
	        // The same mounted check picks a file Uri for mSrcFile; otherwise the image goes
	        // through the content provider, while the crop still reads mSrcFile's path.
	        if(Environment.MEDIA_MOUNTED.equals(sd)){
	            mImageCaptureUri = Uri.fromFile(mSrcFile);
	        } else {
	        	mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
	        }
	        intent.putExtra( MediaStore.EXTRA_OUTPUT, mImageCaptureUri );
	        intent.putExtra( "return-data", true );
	        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // Do nothing for now
        }
    }
    
    
    private void openGallery(){
    	Intent photoPickerIntent = new Intent( Intent.ACTION_PICK);
    	photoPickerIntent.setType("image/*");
    	startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
    
    private boolean compressImage(File file){
    	if(file == null){
    		return false;
    	}
    	
    	boolean bResult = true;
    	// The original size in kilobytes drives the quality choice below.
    	int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));	//原图片大小
		// Files up to 300 KB keep quality 100 and are not rewritten. Larger ones get 30000/size:
		// 600 KB gives 50, 1500 KB gives 20, and anything over 30000 KB gives 0, raised to 1.
		int MaxSize=30000;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap=null;
		try {
			// An out-of-memory decode ends in false, which the caller shows as a failed avatar
			// set.
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);							
		} catch (OutOfMemoryError err) {
			return false;
		}
		if (bitmap == null) return false; // not a picture: the file is left as it is
		
		// 根据图片大小计算压缩百分比
		int quality=file_size<=300 ? 100 : MaxSize/file_size==0 ? 1 : MaxSize/file_size;
		
		if(quality < 100){
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				// The file is overwritten in place with the re-encoded JPEG; bResult turns false
				// only when closing the stream fails.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally { 
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					bResult = false;
					e.printStackTrace();
				}
			}
		}
		
		return bResult;
    }
    
    /**
     * Keeps the last of the first three space-separated parts: "A B C D" gives "C", and "A" gives
     * "A".
     */
    private void setAddressIdx(String addressDetail){
		String address = "";
		String[] addArr = addressDetail.split(" ");
		int nCount = addArr.length;
	
		if(nCount >= 1){
			address = addArr[0];
		}
		if(nCount >= 2){
			address = addArr[1];
		}
		if(nCount >= 3){
			address = addArr[2];
		}
	
		areaIdx = address;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, including a cancel, skip every branch and the super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
            case 1:
            	tvNicheng.setText(myglobal.user.getUserName()); 
				break;
            case 5:
            	tvQianming.setText(myglobal.user.getUserDesc());
				break;
			// The picked image is copied into mDestFile and then cropped in place, with the same
			// path as source and destination; any failure shows a toast.
			case REQUEST_CODE_GALLERY:
				try {
					    createNewDstFile();

						InputStream inputStream = getContentResolver().openInputStream(data.getData());
					    FileOutputStream fileOutputStream = new FileOutputStream(mDestFile);
					    ImageUtil.copyStream(inputStream, fileOutputStream);
					    fileOutputStream.close();
					    inputStream.close();
					    
					    startCropImage(mDestFile.getPath(), mDestFile.getPath());
				    } catch (Exception e) {
				    	displayToastShort(getString(R.string.alert_return_error));
			        }
				break;
			// The camera shot in mSrcFile is cropped into mDestFile.
			case REQUEST_CODE_TAKE_PICTURE:
				try {
					createNewDstFile();
					// 从拍摄的图片裁剪出指定大小的图片
					startCropImage(mSrcFile.getPath(), mDestFile.getPath());
				} catch (Exception e) {
			        // Do nothing for now
				}
				break;
			case REQUEST_CODE_CROP_IMAGE:
				// A crop result without a path returns early, before super.onActivityResult.
				String imgPath = data.getStringExtra("image-path");
				if (imgPath == null) {
					return;
				}
				
				// Only a successful compress leads to the upload; the uploaded file is mDestFile,
				// set from the crop path only when mDestFile is null.
				boolean bRet = compressImage(new File(imgPath));
				if(bRet){
					// 设置头像
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					
					try {
						if (null == mDestFile) {
							mDestFile = new File(imgPath);
						}
						params.put("uploadImage", mDestFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					con.post(this, MyHttpConnection.uploadImage, params, handler);
					
					showProgress();
				}else {
					Toast.makeText(mContext, "头像设置失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    /*
     * 弹出对话框
     */
    private void show_PhotoBox(String title, String content, String etNote){
    	// This activity is given as the dialog's listeners, so its buttons (camera, gallery, OK,
    	// cancel) arrive in onClick.
    	dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent, "dlgPhotoBox", title, content, this, this);
		dlgBox.show();
    }
    
    /*
     * 弹出性别选择对话框
     */
    private void show_Sex(String title, String content){
    	// The sex dialog's male and female buttons arrive in onClick and post the "1" or "0"
    	// setting.
    	dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgSex", title, content, this, this);
    	dlgBox.show();
    }
}
