/*
 * Keeps the logged-in agent account and runs the account requests against the server. Each request
 * posts through HttpUtil with a wrapping GsonCallback that passes both kinds of error to the
 * caller unchanged. On success it stores the returned User before handing it on, except
 * modifyPassword, which clears the login instead. The user lives both in a field and as Gson JSON
 * in shared preferences under USER_PREF, so getUser can restore it after a restart, and clearCache
 * empties both. uploadPics compresses each image to its own cache file, sends one upload per image
 * and answers the caller once every upload has replied.
 */
package com.prilavia.agent.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.prilavia.agent.model.Picture;
import com.prilavia.agent.model.User;
import com.prilavia.agent.model.UserType;
import com.prilavia.agent.model.my.PicUrl;
import com.prilavia.agent.utils.HttpUtil;
import com.driver.http.callback.GsonCallback;
import com.driver.util.App;
import com.driver.util.CameraUtil;
import com.driver.util.ImageUtil;
import com.driver.util.MD5Util;
import com.driver.util.SharePreUtils;
import com.driver.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class AccountManager {

	/**
	 * Created lazily by getInstance and then reused, so every caller shares one cached user.
	 */
	private static AccountManager accountManager;

	/**
	 * In-memory copy of the logged-in user; null either means nobody is logged in or that it has
	 * not yet been read back from preferences.
	 */
	private User user;

	/**
	 * Kept only in memory and never written to preferences, so it is lost on restart and reset by
	 * clearCache.
	 */
	private UserType userType;

	private AccountManager() {
		
	}

	public static AccountManager getInstance() {
		if (accountManager == null)
			accountManager = new AccountManager();
		return accountManager;
	}

	/**
	 * 注册
	 * 
	 * @param mobile
	 * @param username
	 * @param password
	 * @param identifyingCode
	 * @param callback
	 */
	public void register(String mobile, String username, String password, String identifyingCode, final GsonCallback<User> callback) {
		// API.register gets the MD5Util digest of the password rather than the typed text. The
		// user is cached before the caller's onResponse runs, so hasLogin is already true there.
		HttpUtil.post(API.register(mobile, username, MD5Util.toMD5(password), identifyingCode)).execute(new GsonCallback<User>() {

			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onError(call, e, id);
			}

			@Override
			public void onError(int ret, int code, String message) {
				callback.onError(ret, code, message);
			}

			@Override
			public void onResponse(User response) {
				saveUser(response);
				// saveUser has just set the field to response, so the caller gets that same
				// object.
				callback.onResponse(user);
			}

		});
	}

	/**
	 * 手机号登陆
	 * 
	 * @param account
	 * @param password
	 * @param callback
	 */
	public void loginByMobile(String account, String password, final GsonCallback<User> callback) {
		// Same flow as register: it sends the password digest, forwards errors untouched and
		// stores the returned user first.
		HttpUtil.post(API.loginByMobile(account, MD5Util.toMD5(password))).execute(new GsonCallback<User>() {

			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onError(call, e, id);
			}

			@Override
			public void onError(int ret, int code, String message) {
				callback.onError(ret, code, message);
			}

			@Override
			public void onResponse(User user) {
				saveUser(user);
				callback.onResponse(user);
			}

		});
	}

	/**
	 * 用户名登陆
	 * 
	 * @param username
	 * @param password
	 * @param callback
	 */
	public void loginByUsername(String username, String password, final GsonCallback<User> callback) {
		// Differs from loginByMobile only in the API builder used.
		HttpUtil.post(API.loginByUsername(username, MD5Util.toMD5(password))).execute(new GsonCallback<User>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onError(call, e, id);
			}

			@Override
			public void onError(int ret, int code, String message) {
				callback.onError(ret, code, message);
			}

			@Override
			public void onResponse(User user) {
				saveUser(user);
				callback.onResponse(user);
			}
		});
	}

	/**
	 * 忘记密码
	 * 
	 * @param mobile
	 * @param newPassword
	 * @param identifyingCode
	 * @param callback
	 */
	public void forgotPassword(String mobile, String newPassword, String identifyingCode, final GsonCallback<User> callback) {
		// A successful reset also logs the user in, because the response becomes the cached user.
		HttpUtil.post(API.forgotPassword(mobile, MD5Util.toMD5(newPassword), identifyingCode)).execute(new GsonCallback<User>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onError(call, e, id);
			}

			@Override
			public void onError(int ret, int code, String message) {
				callback.onError(ret, code, message);
			}

			@Override
			public void onResponse(User response) {
				saveUser(response);
				callback.onResponse(user);
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param mobile
	 * @param newPassword
	 * @param identifyingCode
	 * @param callback
	 */
	public void modifyPassword(String mobile, String newPassword, String identifyingCode, final GsonCallback<User> callback) {
		HttpUtil.post(API.modifyPassword(mobile, MD5Util.toMD5(newPassword), identifyingCode)).execute(new GsonCallback<User>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onError(call, e, id);
			}

			@Override
			public void onError(int ret, int code, String message) {
				callback.onError(ret, code, message);
			}

			@Override
			public void onResponse(User response) {
				// The caller gets the user held in the field before the change, which is null if
				// it was never loaded. Only then are the field, userType and the stored JSON
				// cleared, so hasLogin reports false afterwards.
				callback.onResponse(user);
				clearCache();
			}
		});
	}

	/**
	 * 修改手机号
	 * 
	 * @param oldMobile
	 * @param newMobile
	 * @param oldIdentifyingCode
	 * @param newIdentifyingCode
	 * @param callback
	 */
	public void modifyMobile(String oldMobile, String newMobile, String oldIdentifyingCode, String newIdentifyingCode, final GsonCallback<User> callback) {
		// No digest here: both identifying codes go as given, and the returned user replaces the
		// cached one.
		HttpUtil.post(API.modifyMobile(oldMobile, newMobile, oldIdentifyingCode, newIdentifyingCode)).execute(new GsonCallback<User>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onError(call, e, id);
			}

			@Override
			public void onError(int ret, int code, String message) {
				callback.onError(ret, code, message);
			}

			@Override
			public void onResponse(User response) {
				saveUser(response);
				callback.onResponse(user);
			}
		});
	}

	/**
	 * 上传图片
	 * 
	 * @param pics
	 * @param callback
	 */
	public void uploadPics(final Activity activity, final List<String> pics, final GsonCallback<List<Picture>> callback) {
		// A null or empty list gets onError(-1, -1, ...) and no upload is made.
		if (pics == null || pics.size() <= 0) {
			if (callback != null)
				callback.onError(-1, -1, "");
			return;
		}
		// Holds only the pictures whose upload succeeded.
		final List<Picture> result = new ArrayList<Picture>();
		// Answers may come in any order, so the callback runs on the last one to arrive.
		final int[] answered = {0};
		for (int i = 0; i < pics.size(); i++) {
			String path = pics.get(i);
			final File tempFile = CameraUtil.createCacheImage(activity);
			// If compression throws, the stack trace is printed and tempFile is uploaded anyway.
			try {
				ImageUtil.compressPicForUpload(tempFile, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			HttpUtil.postFile(API.uploadPicture(tempFile)).execute(new GsonCallback<PicUrl>() {
				Picture picture;

				@Override
				public void onBefore(Request request, int id) {
					super.onBefore(request, id);
					// The Picture is built before the request goes out, so onResponse only has to
					// add netUrl.
					picture = new Picture();
					picture.localPath = tempFile.getPath();
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					ToastUtil.show(API.getErrorMsg(API.NET_ERROR) + "，部分图片出现问题添加失败");
					if (++answered[0] == pics.size())
						callback.onError(call, e, id);
				}

				@Override
				public void onError(int ret, int code, String message) {
					ToastUtil.show(API.getErrorMsg(code));
					if (++answered[0] == pics.size())
						callback.onError(ret, code, message);
				}

				@Override
				public void onResponse(PicUrl response) {
					picture.netUrl = response.url;
					result.add(picture);
					// Example with three images: if the first fails and two succeed, the count
					// reaches 3 here and the caller gets a list of two. If the failure arrives
					// last, the caller gets that onError instead, and the two successes are not
					// delivered.
					if (++answered[0] == pics.size())
						callback.onResponse(result);
				}

			});
		}

	}

	/**
	 * 登出并清除所有缓存
	 */
	public void logout() {
		// Clears local state only; no request is sent.
		clearCache();
	}

	/**
	 * Reads the field first, then the stored JSON, which is parsed once and kept in the field.
	 */
	public User getUser() {
		if (user != null) {
			return user;
		}

		String json = SharePreUtils.getString(App.getContext(), PreferenceConstants.USER_PREF);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		user = new Gson().fromJson(json, User.class);
		return user;
	}

	/**
	 * Overwrites the stored JSON as well, so the next getUser finds nothing to parse and returns
	 * null.
	 */
	public void clearCache() {
		user = null;
		userType = null;
		SharePreUtils.putString(App.getContext(), PreferenceConstants.USER_PREF, "");
	}

	private void saveUser(User user) {
		this.user = user;
		SharePreUtils.putString(App.getContext(), PreferenceConstants.USER_PREF, new Gson().toJson(user));
	}

	public boolean hasLogin() {
		return getUser() != null;
	}

	public String getToken() {
		// The second getUser returns the field that the first call filled; the token is read from
		// the user's extra object.
		return getUser() == null ? "" : getUser().extra.token;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}
}
