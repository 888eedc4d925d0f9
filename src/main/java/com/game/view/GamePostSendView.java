/*
 * Writes a text post with an optional cropped image and uploads it as a multipart request. Tapping
 * the image starts a pick-and-crop to 480 by 480, and the activity result forwarded through
 * GameMainFragment decides whether a photo is attached. Sending checks the text, needs a stored
 * user, shows a progress dialog and hands the upload to GameHttpMultipartRequest, whose outcome
 * arrives on uiHandler. After a visitor login, LOGIN_SUCCESS calls sendPost again, and a SUCCESS
 * result calls onOpenShowlListener.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.base.GameMResource;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖：文字和一张可选的图片
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GamePostSendView extends LinearLayout implements View.OnClickListener, onActivityResultListener {

	// Request code that marks the crop result. onActivityResult ignores all other codes.
	private static final int REQUEST_CODE_CROP_IMG = 4;
	Activity activity;
	EditText textEdit;
	ImageView imageView;
	ProgressDialog progressDialog;
	// 裁剪后的图片临时文件
	File photoFile;
	// Set only after a cropped image decodes. It decides whether photoFile's path is sent with the
	// post.
	private boolean hasPhoto = false;
	private onOpenShowlListener showListener;

	public void setOnOpenShowlListener(onOpenShowlListener l) {
		showListener = l;
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.UPLOAD_DONE:
				// msg.obj carries the response body as a String.
				handleSendResult((String) msg.obj);
				break;
			case GameConfigs.UPLOAD_FAILED:
				progressDialog.dismiss();
				GameAuxiliaryUtils.showToast(activity, "发帖失败，请重试");
				break;
			case GameConfigs.LOGIN_SUCCESS:
				// Repeats the whole send after login, reading the text and the newly stored user
				// again. A failed login has no case and is ignored.
				sendPost();
				break;
			default:
				break;
			}
		}
	};

	public GamePostSendView(Activity activity) {
		super(activity);
		this.activity = activity;
		View rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_post_send"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Registers for activity results through GameMainFragment.instance, which must already
		// exist when this view is built.
		GameMainFragment.instance.setOnActivityResultListener(this);
		// Fixed file on external storage. mkdirs creates its game_sdk folder so the crop output
		// can be written there.
		photoFile = new File(Environment.getExternalStorageDirectory(), "game_sdk/post_temp.png");
		photoFile.getParentFile().mkdirs();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("发送中，请稍后");

		textEdit = (EditText) findViewById(GameMResource.getIdentifier(activity, "id", "game_post_send_et_text"));
		imageView = (ImageView) findViewById(GameMResource.getIdentifier(activity, "id", "game_post_send_iv_img"));
		imageView.setImageResource(GameMResource.getIdentifier(activity, "drawable", "game_icon_default"));
		imageView.setOnClickListener(this);
		findViewById(GameMResource.getIdentifier(activity, "id", "game_post_send_btn_send")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_post_send_iv_img")) {
			GamePhotoUtils.pickAndCropImage(GameMainFragment.instance.getActivity(),
					Uri.fromFile(photoFile), 480, 480, REQUEST_CODE_CROP_IMG);
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_post_send_btn_send")) {
			sendPost();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results leave the current image and hasPhoto as they were.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CROP_IMG) {
			// The crop is read back from photoFile. A null bitmap leaves no photo attached.
			Bitmap bitmap = GamePhotoUtils.decodeUriAsBitmap(activity, Uri.fromFile(photoFile));
			if (bitmap != null) {
				hasPhoto = true;
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private void sendPost() {
		String text = textEdit.getText().toString().trim();
		// The text is trimmed, so whitespace alone counts as empty.
		if (TextUtils.isEmpty(text)) {
			GameAuxiliaryUtils.showToast(activity, "请输入内容");
			return;
		}
		GameUser user = GameUserManager.loadUser(activity);
		if (user == null) {
			GameAuxiliaryUtils.login(activity, uiHandler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
			return;
		}
		// Shown only after both checks pass. UPLOAD_DONE or UPLOAD_FAILED dismisses it.
		progressDialog.show();
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[] { "sid", user.getSid() });
		params.add(new String[] { "gid", GameConfigs.gameId });
		params.add(new String[] { "text", text });
		// Each parameter is a name, value pair. The image path is null when no photo was chosen.
		GameHttpMultipartRequest.upload(GameConfigs.POST_SEND_URL, params,
				hasPhoto ? photoFile.getPath() : null, uiHandler);
	}

	private void handleSendResult(String result) {
		// Dismissed before parsing, so it closes whatever the result string holds.
		progressDialog.dismiss();
		GamePostResult postResult = new Gson().fromJson(result, GamePostResult.class);
		if (postResult.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.showToast(activity, "发帖成功");
			if (showListener != null) {
				showListener.onOpenShow();
			}
		} else if (postResult.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(activity, uiHandler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			GameAuxiliaryUtils.showToast(activity, "发帖失败，请重试");
		}
	}
}
