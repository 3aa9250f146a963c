/*
 * Network task builder that starts with an auth_token header taken from the account preferences.
 */
package com.nortetia.roav.spectrum.ota;

import android.text.TextUtils;

import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.HashMap;
import java.util.Map;

public class TokenNetworkTaskBuild<X extends BaseResponse> extends NetworkTask.Builder {

	public TokenNetworkTaskBuild() {
		super();
		// Headers are read only once, at construction, so a token saved later needs a new builder.
		headers(getHeaders());

	}

	/**
	 * 网络通讯信息头添加auth_token
	 * 
	 * @return Map<String,String>
	 */
	public Map<String, String> getHeaders() {
		Map<String, String> map = new HashMap<>();
		String authToken = SPHelper.get(ContextUtils.getInstance().getContext(), "account")
				.getString("auth_token");
		// A null or empty token adds no header and leaves the map empty.
		if(!TextUtils.isEmpty(authToken)){
			map.put("auth_token", authToken);
			AppLogs.d("token","authToken set");
		}
		return map;
	}
}
