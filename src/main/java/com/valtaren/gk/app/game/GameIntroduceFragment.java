package com.valtaren.gk.app.game;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtaren.gk.net.GKHttpWrapper;

/**
 * 未安装游戏的介绍页（服务器网页，含下载），按 appId 打开
 */
public class GameIntroduceFragment extends DialogFragment {

	public static GameIntroduceFragment newInstance(String appId) {
		GameIntroduceFragment fragment = new GameIntroduceFragment();
		Bundle args = new Bundle();
		args.putString("appId", appId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String url = GKHttpWrapper.getApiURL().replace("api/", "") + "game/introduce/?appid=" + getArguments().getString("appId");
		webView.loadUrl(url);
		return webView;
	}
}
