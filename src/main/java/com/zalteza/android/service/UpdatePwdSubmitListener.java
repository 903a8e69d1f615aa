/*
 * Validates the update-password form and submits it. An empty field, a wrong old password or a
 * mismatched confirmation each stop the submission with a short toast, and only a form that passes
 * every check is sent. The new password is also stored in the activity's newPassword field.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.zalteza.android.Encryptor;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.util.SignUtil;

class UpdatePwdSubmitListener implements OnClickListener {

	final KcUpdatePwdActivity activity;

	/**
	 * These fields are overwritten on each click, so they hold the last submitted form.
	 */
	String oldPassword = "";
	String confirmPassword = "";
	String savedPassword = "";
	UpdatePwdSubmitListener(KcUpdatePwdActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {

		oldPassword = activity.oldPasswordInput.getText().toString();
		activity.newPassword = activity.newPasswordInput.getText().toString();
		confirmPassword = activity.confirmPasswordInput.getText().toString();
		savedPassword = PrefsUtil.getString(activity.context, "PREFS_PASSWORD_OF_KC");
		// The checks run in this order and only the first failure is shown; the old password is
		// compared with the locally stored one before any request is made.
		if (oldPassword.length() == 0) {
			activity.messageHelper.showMessage("旧密码不能为空! ", Toast.LENGTH_SHORT);
		} else if (activity.newPassword.length() == 0) {
			activity.messageHelper.showMessage("新密码不能为空! ", Toast.LENGTH_SHORT);
		} else if (confirmPassword.length() == 0) {
			activity.messageHelper.showMessage("请再次输入新密码! ", Toast.LENGTH_SHORT);
		} else if (!oldPassword.equals(savedPassword)) {
			activity.messageHelper.showMessage("原有密码输入错误，请重新输入", Toast.LENGTH_SHORT);
		} else if (!activity.newPassword.equals(confirmPassword)) {
			activity.messageHelper.showMessage("两次输入的密码不一致，请重新输入! ", Toast.LENGTH_SHORT);
		} else {
			// 更改密码
			activity.showProgress("正在修改密码,请稍候...");
			String uid = PrefsUtil.getString(activity.context, "PREFS_ID_OF_KC");
			// Unlike the sign-in requests, this signature covers only uid and the fixed key, not
			// the passwords.
			String sign = SignUtil.md5(uid  + "YOUR_SIGN_KEY");
			Bundle bundle = new Bundle();
			bundle.putString("action",
					"com.kc.logic.updatepwd"); // 修改密码
			bundle.putString("uid", uid);
			// Both passwords are sent through Encryptor.encrypt rather than MD5.
			bundle.putString("oldpwd", Encryptor.encrypt(oldPassword));

			bundle.putString("newpwd", Encryptor.encrypt(activity.newPassword));
			bundle.putString("sign", sign);
			activity.requestUpdatePwd(bundle);
		}

	}

}
