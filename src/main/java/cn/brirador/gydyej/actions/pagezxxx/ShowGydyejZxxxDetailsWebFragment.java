/*
 * Fetches one detail entry on a worker thread and shows it in a WebView. The entry is a news item
 * or a video item, depending on an argument. The WebView loads a bundled HTML page that reads the
 * entry through a JavaScript interface named "news". A Handler on the UI thread turns result codes
 * into UI steps: 0 sets the content, 3 and -3 set it and reveal the WebView, -1 shows a dialog,
 * and -200 finishes the activity. A loading view covers the WebView until the page reports full
 * progress or finishes loading. The handler is also passed to the service and dialog helpers.
 */
package cn.brirador.gydyej.actions.pagezxxx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;

public class ShowGydyejZxxxDetailsWebFragment extends Fragment
{
	// 上下文
	private Context context;
	private WebView webView;
	private TextView textView;
	private View show_welcome;
	
	/**
	 * Written on the worker thread in addEvent and read on the UI thread by doSetContent and the
	 * URL interceptor. It stays null until a fetch returns an entry.
	 */
	private ShowNewsEntry entry = null;
	private SharedPreferences shared;
	
	/**
	 * Read from shared preferences only when a learning record is needed; they default to an empty
	 * string when nothing is stored.
	 */
	private String pmId, orgId;
	// 传递的id
	private String newsId;
	// 是否进行学习记录的设置
	private boolean isNeedRecord = false;
	// 是否获取新闻详情，否则获取视频详情
	private boolean isFromZxxx = true;
	
	/*
	 * 用于处理消息信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		// Dispatches on msg.what. For codes -1 and -3, msg.obj must be non-null because toString
		// is called on it.
		public void handleMessage(Message msg)
		{
			// 显示错误提示
			if (msg.what == -1)
			{
				ShowFlagHelper.doColsedDialog(
						ShowGydyejZxxxDetailsWebFragment.this.getActivity(),
						"\u63d0\u793a", msg.obj.toString(), handler);
				// The WebView is revealed even though no content may have been loaded.
				doDisplayWebView(true);
			} else if (msg.what == 0)
			{
				doSetContent();
			} else if (msg.what == -3)
			{
				ShowFlagHelper.doColsedDialog(
						ShowGydyejZxxxDetailsWebFragment.this.getActivity(),
						"\u63d0\u793a", "\u672a\u80fd\u6210\u529f\u63d0\u4ea4\u60a8\u7684\u5b66\u4e60\u8bb0\u5f55\uff01" + msg.obj.toString(), null);
				// When the learning record cannot be submitted, the entry is still rendered after
				// the prompt.
				doSetContent();
				doDisplayWebView(true);
			} else if (msg.what == 3)
			{
				doSetContent();
				doDisplayWebView(true);
			} else if (msg.what == -200)
			{
				getActivity().finish();
			}
		}
	};

	private WebChromeClient client = new WebChromeClient()
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// At 100 the loading overlay is hidden. Below that the label shows the percentage; for
			// example, 42 is rendered as the prefix followed by "42%".
			if (newProgress == 100)
			{
				doDisplayWebView(true);
			} else
			{
				textView.setText("\u52a0\u8f7d: " + newProgress + "%");
			}
		}
	};

	private WebViewClient webViewClient = new WebViewClient()
	{

		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 只有assets目录下的本地页面才能访问JS组件
			if (url != null && url.startsWith("file:///android_asset/")
					&& !url.contains(".."))
			{
				// The entry is attached only for asset pages whose URL has no "..", so any other
				// page loaded here has no "news" object.
				if (entry != null)
				{
					webView.addJavascriptInterface(entry, "news");
				}
			} else
			{
				webView.removeJavascriptInterface("news");
			}
			// Returning true after loading the URL makes this WebView handle every navigation
			// itself, so each link passes through the check above.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			doDisplayWebView(true);
		}

		// Cancelling on any certificate error means a page with a failing certificate never loads.
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error)
		{
			// 证书校验失败时不继续加载
			handler.cancel();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Passes false so the inflated view is not attached here; the fragment manager adds it.
		return inflater.inflate(R.layout.show_gydyej_zxxx_d_w_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// initView must run first, because addEvent uses webView, the argument fields and shared,
		// which initView sets.
		initView(view);

		addEvent();
	}

	@SuppressLint("NewApi")
	private void initView(View view)
	{
		context = getActivity();
		webView = (WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is required because the detail page reads its data through the "news"
		// interface.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);
		// 初次加载界面的控制,如果大于100时可能会出现闪动的情况
		webView.setInitialScale(100);

		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 隐藏webview中水平方向滚动条
		webView.setHorizontalScrollBarEnabled(false);
		// 显示webview垂直方向滚动条
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		show_welcome = view.findViewById(R.id.show_welcome);
		textView = (TextView) view.findViewById(R.id.textView);

		// getArguments() must be non-null; a missing key leaves newsId null, which is passed on to
		// the fetch.
		newsId = getArguments().getString("FLAG_CHOICE_NEWSID");

		isNeedRecord = getArguments().getBoolean(
				"FLAG_CHOICE_NEWS_NEED_RECORD", false);
		
		// The default here is false, so without this argument the video detail is fetched, despite
		// the field's initial true.
		isFromZxxx = getArguments().getBoolean("FLAG_CHOICE_NEWS_FROM_ZXXX", false);

		shared = ApplicationModel.getInstalls().shared;
	}

	private void addEvent()
	{
		// Shows the loading view until content arrives.
		doDisplayWebView(false);
		new Thread()
		{
			public void run()
			{
				if (!isFromZxxx)
				{
					entry = GydyejWebServiceHelpor.getInstall().getVideoInfoDetail(
							handler, newsId);
				}else
				{
					
					// 获取新闻数据
					entry = GydyejWebServiceHelpor.getInstall().getNewsDetail(
							handler, newsId);
				}
				// When entry is null, this thread posts no message itself.
				if (entry != null)
				{
					if (isNeedRecord)
					{
						// 获取用户id
						pmId = shared.getString(ShowFlagHelper.LOGIN_PM_ID,
								"");
						orgId = shared.getString(
								ShowFlagHelper.LOGIN_ORG_ID, "");
						// 设置学习记录信息
						GydyejWebServiceHelpor.getInstall().addLearningTime(
								handler, pmId, orgId, newsId,
								entry.getPartId(), "NW_News");
					} else
					{
						// Message 0 makes the handler call doSetContent on the UI thread, where
						// the WebView may be touched.
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}

	/*
	 * 设置界面内容
	 */
	private void doSetContent()
	{
		// A null entry shows a prompt dialog and passes the handler to it instead of loading the
		// page.
		if (entry == null)
		{
			ShowFlagHelper.doColsedDialog(context, "\u63d0\u793a", "\u672a\u8bbf\u95ee\u5230\u7f51\u7edc\u6570\u636e\uff0c\u8bf7\u786e\u5b9a\u5176\u7f51\u7edc\u662f\u5426\u7545\u901a\uff01",
					handler);
		} else
		{
			// 设置JS组件
			webView.addJavascriptInterface(entry, "news");

			// The interface and both clients are set before loadUrl, so the first load already
			// sees them.
			webView.setWebChromeClient(client);

			webView.setWebViewClient(webViewClient);

			// 从assets目录下面的加载html
			webView.loadUrl("file:///android_asset/pages/detailspage.html");
		}
	}

	/**
	 * 设置webView的显示与否状态
	 * 
	 * @param isShowing
	 *            true:显示webView，false:显示加载界面
	 */
	private void doDisplayWebView(boolean isShowing)
	{
		// The two views are always toggled to opposite visibility.
		if (!isShowing)
		{
			webView.setVisibility(View.GONE);
			show_welcome.setVisibility(View.VISIBLE);
		} else
		{
			webView.setVisibility(View.VISIBLE);
			show_welcome.setVisibility(View.GONE);
		}
	}

}
