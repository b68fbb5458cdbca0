/*
 * Lets the user change their avatar and nickname. Picking a head image or entering a nickname
 * starts a child screen for a result; the returned value is sent to the server by
 * UpdateUserInfoTask, which changes one field per request. On success the new value is shown and
 * the cached UserInfo is saved through DataAccessDao.
 */
package com.prinotix.turn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.clip.ClipChoseActivity;
import com.prinotix.turn.clip.bean.EditUserInfo;
import com.prinotix.turn.util.LoadingAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**信息编辑
 *
 */
public class InfoEditorActivity extends ParentActivity {
	/**
	 * Request codes that tell onActivityResult whether the result came from the image picker or
	 * the nickname input screen.
	 */
	private static final int REQUEST_PICK_HEAD = 0x0100;
	private static final int REQUEST_EDIT_NICKNAME = 0x0101;
	private UserInfo userInfo;
	private ImageView headImage;
	private TextView nicknameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_editor);
		
		loadUserInfo();

	}
	
	public void loadUserInfo(){
		userInfo=DataAccessDao.getInstance().getUserInfo();
		((TextView) findViewById(R.id.text_title)).setText("修改资料");
		headImage = (ImageView) findViewById(R.id.infoeditor_userhead);
		// The default avatar is set first, so it stays when no user is cached or the user has no
		// head URL.
		headImage.setImageResource(R.drawable.img_default_head);
		nicknameText = (TextView) findViewById(R.id.text_nickname);
		if(userInfo!=null){
			if(!TextUtils.isEmpty(userInfo.getHead())){
				UIUtils.displayImage(this, userInfo.getHead(), headImage);
			}
			String nickName=userInfo.getNickName();
			nicknameText.setText(nickName);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userhead:
			Intent intent = new Intent(this, ClipChoseActivity.class);
			UIUtils.startLFTActivityForResult(this, intent, REQUEST_PICK_HEAD);
			break;
		case R.id.layout_nickname:
			UIUtils.startLFTActivityForResult(this, new Intent(this, InputNickNameActivity.class), REQUEST_EDIT_NICKNAME);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:

			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, and super is not called for them.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_PICK_HEAD && data != null) {
				String imagePath = data.getStringExtra("KEY_IMAGE_PATH");

				// 头像上传

				String[] params = new String[2];
				params[0] = imagePath;// 要修改的图片头像
				params[1] = "";// 要改的昵称
				// Each request changes one field. The other is passed as "", which doTask skips.
				UpdateUserInfoTask uploadTask = new UpdateUserInfoTask(this);
				uploadTask.execute(params);
			}

			if (requestCode == REQUEST_EDIT_NICKNAME && data != null) {
				String nickname = data.getStringExtra("");
				String[] params = new String[2];
				params[0] = "";
				params[1] = nickname;
				UpdateUserInfoTask uploadTask = new UpdateUserInfoTask(this);
				uploadTask.execute(params);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * params[0] is the image path and params[1] the nickname. doTask copies them into the fields,
	 * which onResult reads later to decide what to update.
	 */
	class UpdateUserInfoTask extends LoadingAsyncTask<String, Integer, EditUserInfo> {
		String newHeadPath="";
		String newNickName="";
		
		public UpdateUserInfoTask(Context context) {
			super(context);
		}

		@Override
		protected void onStart() {
		}

		@Override
		protected void onResult(EditUserInfo result) {
			if (result != null) {
				if (!result.isSuccess()) {
					UIUtils.toast(result.getMessage());
				} else {
					String head=result.getHead();
					// The avatar changes only if a new path was sent and the server returned a
					// head URL; that URL is displayed and saved, not the local path.
					if (!TextUtils.isEmpty(newHeadPath) && !TextUtils.isEmpty(head)) {
						UIUtils.displayImage(InfoEditorActivity.this, head, headImage);
						userInfo.setHead(head);
						DataAccessDao.getInstance().saveUserInfo(userInfo);
					}
					// The nickname shown and saved is the one the user typed, not a value from the
					// server reply.
					if(newNickName!=null&&newNickName.length()>0){
						nicknameText.setText(newNickName);
						userInfo.setNickName(newNickName);
						DataAccessDao.getInstance().saveUserInfo(userInfo);
					}
					
					UIUtils.toast("修改成功");
				}
			} else {
				UIUtils.toast("上传出错");
			}
		}

		@Override
		protected EditUserInfo doTask(String... params) {
			EditUserInfo info = null;
			newHeadPath = params[0];
			newNickName = params[1];
			List<NameValuePair> texts = new ArrayList<NameValuePair>();
			List<NameValuePair> files = new ArrayList<NameValuePair>();
			if (newHeadPath != null && newHeadPath.length() > 0) {
				files.add(new BasicNameValuePair("head", newHeadPath));
			}
			if (newNickName.length() > 0) {
				// URLEncoder.encode(String) uses the platform's default charset.
				String encodedNickName=URLEncoder.encode(newNickName);
				texts.add(new BasicNameValuePair("nickName", encodedNickName));
			}
			
			try {
				// Any exception here, from the request or from JSON parsing, leaves info null,
				// which onResult reports with the upload-error toast.
				String jsonString = HttpRequest.getInstance().editUserInfo(files, texts).toString();
				info = JSON.parseObject(jsonString, EditUserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return info;
		}

		@Override
		protected void onNoNetwork() {
		}
	}
}
