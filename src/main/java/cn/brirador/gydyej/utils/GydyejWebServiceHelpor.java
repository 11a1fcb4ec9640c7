/*
 * Wraps one SOAP web service behind a lazily created shared instance. Each public method builds
 * name/value pairs, sends them through getwebservice, and turns the JSON reply into entry objects
 * or Handler messages. getwebservice puts the pairs in a SOAP 1.1 body with a credentials header,
 * posts it, and reads the response text as a JSON object with Code, Error and Data; Data is itself
 * JSON array text that each caller parses. Code "200" means success. Any other code is passed on
 * with the server's Error text, while a null entry or a JSON failure is reported with one fixed
 * network-error message. Results come back as return values or as Message objects whose what codes
 * differ per method; login and password changes also write to the given SharedPreferences.
 */
package cn.brirador.gydyej.utils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.brirador.gydyej.entry.GydyejRequestEntry;
import cn.brirador.gydyej.entry.ShowLearnRecordEntry;
import cn.brirador.gydyej.entry.ShowLearnScoreEntry;
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.update.Version;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class GydyejWebServiceHelpor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The single shared instance, created on the first getInstall call and reused for every later
	 * call.
	 */
	private static GydyejWebServiceHelpor helpor = null;

	/**
	 * Read only once, in the constructor, so changing the system property after the first
	 * getInstall call does not affect this instance.
	 */
	private String webServiceUrl;

	private GydyejWebServiceHelpor() {
		// 服务地址可由系统属性 gydyej.service.url 指定
		webServiceUrl = System.getProperty("gydyej.service.url", "http://www.api.example:8083/DyejService.asmx");
	}

	/**
	 * Returns the shared instance, constructing it on first use; every later call returns the same
	 * object with the same service URL.
	 */
	public static GydyejWebServiceHelpor getInstall() {
		if (helpor == null) {
			helpor = new GydyejWebServiceHelpor();
		}
		return helpor;
	}

	/**
	 * Performs one blocking SOAP call to MethodName on the calling thread. It returns the
	 * Code/Error/Data wrapper, or null if the transport, the XML envelope or the JSON reply fails,
	 * and every caller treats null as a network error. arrays must alternate parameter names and
	 * values; null or an empty array sends no parameters.
	 */
	public GydyejRequestEntry getwebservice(String MethodName, String[] arrays) {
		final String nameSpace = "http://api.example/";

		SoapObject request = new SoapObject(nameSpace, MethodName);

		// arrays holds name/value pairs
		if (arrays != null && arrays.length > 0) {
			// Each pass uses two slots because of the extra i++ at the end of the body. For
			// {"PmName", a, "PmPwd", b} it adds PmName=a at i=0, then PmPwd=b at i=2, and stops at
			// i=4.
			for (int i = 0; i < arrays.length; i++) {
				String name = arrays[i];
				request.addProperty(name, arrays[i + 1]);
				i++;
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Element[] header = new Element[1];
		// The header holds UserID and PassWord children in the service namespace and is sent with
		// every request, whatever the method.
		header[0] = new Element().createElement(nameSpace, "MyHeader");
		Element userIdElement = new Element().createElement(nameSpace, "UserID");
		userIdElement.addChild(Node.TEXT, "YOUR_USER_ID");
		header[0].addChild(Node.ELEMENT, userIdElement);
		Element passWordElement = new Element().createElement(nameSpace, "PassWord");
		passWordElement.addChild(Node.TEXT, "YOUR_PASSWORD");
		header[0].addChild(Node.ELEMENT, passWordElement);
		envelope.headerOut = header;
		envelope.bodyOut = request;
		// Set because the service is a .NET one, so ksoap2 uses the body encoding that kind of
		// service expects.
		envelope.dotNet = true;
		try {
			// The outer try catches IOException from creating this transport or opening its
			// connection. 8000 is passed unchanged to the transport's constructor.
			GyMyAndroidHttpTransport ht = new GyMyAndroidHttpTransport(webServiceUrl, 8000);
			ht.getServiceConnection();
			// 开启调试模式
			ht.debug = true;
			try {
				// Sets the same request object that bodyOut already holds, this time through the
				// setter.
				envelope.setOutputSoapObject(request);
				// The SOAP action is the namespace followed by the method name, so GetVersion
				// becomes the namespace URL with "GetVersion" appended.
				String  uri = nameSpace + MethodName;
				ht.call(uri, envelope);

				GydyejRequestEntry entry = new GydyejRequestEntry();

				// The response text must parse as a JSON object. Code and Data are read with
				// getString, so a missing key throws JSONException and the method returns null;
				// Error goes through ShowFlagHelper.getJsonObjectStr instead.
				String resultStr = envelope.getResponse().toString();
				JSONObject jsonObject = new JSONObject(resultStr);
				entry.setCode(jsonObject.getString("Code"));
				entry.setError(ShowFlagHelper.getJsonObjectStr(jsonObject, "Error"));
				// Data stays as raw text here; each caller parses it as a JSON array.
				entry.setData(jsonObject.getString("Data"));
				return entry;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a Version from the first element of the Data array. Returns null when the call failed
	 * or the JSON is malformed, including an empty array, because getJSONObject(0) then throws.
	 */
	public Version getUpVersion() {
		GydyejRequestEntry entry = getwebservice("GetVersion", null);
		Version version = null;
		if (entry != null) {
			try {
				version = new Version();
				JSONArray array = new JSONArray(entry.getData());
				JSONObject jsonObject = array.getJSONObject(0);
				version.setVersionCode(jsonObject.getString("Version"));
				version.setApkUrl(ShowFlagHelper.getJsonObjectStr(jsonObject, "ApkUrl"));
				version.setApkSummary(ShowFlagHelper.getJsonObjectStr(jsonObject, "ApkSummary"));
			} catch (JSONException e) {
				e.printStackTrace();
				// Drops the partly filled Version, so this method never returns one with only some
				// fields set.
				version = null;
			}
		}
		return version;
	}

	/**
	 * Logs in and reports the result through handler. It sends what=1 on success, what=-1 with the
	 * server's Error for a non-200 code, and what=-1 with the fixed network message when the call
	 * or the parsing fails.
	 */
	public void doPmLogin(Handler handler, String loginAccount, String PmPwd, SharedPreferences shared) {
		String[] arrays = { "PmName", loginAccount, "PmPwd", PmPwd };
		GydyejRequestEntry entry = getwebservice("PmLogin", arrays);
		Message msg;
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return;
				}
				// Only the first user record is used. PmId and OrgId are required, so if either is
				// missing the login falls through to the network-error message and nothing is
				// saved.
				JSONArray array = new JSONArray(entry.getData());
				JSONObject jsonObject = array.getJSONObject(0);

				String PmId = jsonObject.getString("PmId");
				String PmName = ShowFlagHelper.getJsonObjectStr(jsonObject, "PmName");
				String OrgId = jsonObject.getString("OrgId");
				String OrgFullName = ShowFlagHelper.getJsonObjectStr(jsonObject, "OrgFullName");

				// All profile fields and the logged-in flag are staged on one editor and written
				// by a single commit, so preferences change only after parsing has succeeded.
				SharedPreferences.Editor editor = shared.edit();
				editor.putString(ShowFlagHelper.LOGIN_ACCOUNT, loginAccount);
				// Runs before commit, so saving or removing the password lands in the same write
				// as the rest of the login data.
				doKeepPassword(shared, editor, PmPwd);
				editor.putString(ShowFlagHelper.LOGIN_PM_ID, PmId);
				editor.putString(ShowFlagHelper.LOGIN_PM_NAME, PmName);
				editor.putString(ShowFlagHelper.LOGIN_ORG_ID, OrgId);
				editor.putString(ShowFlagHelper.LOGIN_ORG_NAME, OrgFullName);
				editor.putBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, true);
				editor.commit();

				handler.sendEmptyMessage(1);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
	}

	/**
	 * 只有勾选记住账号密码时才保存密码，否则删除已保存的密码
	 */
	private void doKeepPassword(SharedPreferences shared, SharedPreferences.Editor editor, String password) {
		// The flag is read from shared, not from the editor, so it reflects the keep-account
		// choice already committed before this call.
		if (shared.getBoolean(ShowFlagHelper.LOGIN_KEEP_ACCOUNT, false)) {
			editor.putString(ShowFlagHelper.LOGIN_PASSWORD, password);
		} else {
			editor.remove(ShowFlagHelper.LOGIN_PASSWORD);
		}
	}

	/**
	 * Changes the password. Success sends an empty message with what=-11, and failure sends
	 * what=-1 as in doPmLogin. Data is never read, so a 200 reply needs no payload.
	 */
	public void doRemendPassword(Handler handler, String PmId, String OldPwd, String NewPwd, SharedPreferences shared) {
		String[] arrays = { "PmId", PmId, "OldPwd", OldPwd, "NewPwd", NewPwd };
		GydyejRequestEntry entry = getwebservice("PmUpPwd", arrays);
		Message msg;
		if (entry != null) {
			if (!"200".equals(entry.getCode())) {
				msg = new Message();
				msg.what = -1;
				msg.obj = entry.getError();
				handler.sendMessage(msg);
				return;
			}

			// Only the stored password changes: it is replaced when keep-account is on and removed
			// otherwise.
			SharedPreferences.Editor edit = shared.edit();
			doKeepPassword(shared, edit, NewPwd);
			edit.commit();

			handler.sendEmptyMessage(-11);
			return;
		} else {
			msg = new Message();
			msg.what = -1;
			msg.obj = "网络请求出错，请检测网络是否通畅！";
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns one page of learning records, or null after posting a what=-1 message on failure;
	 * success posts no message. An empty Data array gives an empty list, not null. The page
	 * numbers are sent as decimal strings, so PageIndex 2 becomes "2".
	 */
	public List<ShowLearnRecordEntry> getPmLearningtime(Handler handler, String PmId, String BeginTime, String EndTime,
			String Typ, int PageIndex, int PageSize) {
		String[] arrays = { "PmId", PmId, "BeginTime", BeginTime, "EndTime", EndTime, "Typ", Typ, "PageIndex",
				PageIndex + "", "PageSize", PageSize + "" };
		GydyejRequestEntry entry = getwebservice("PmLearningtime", arrays);
		Message msg;
		List<ShowLearnRecordEntry> list = new ArrayList<ShowLearnRecordEntry>();
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShowLearnRecordEntry item = new ShowLearnRecordEntry();
					item.setNewsTitle(ShowFlagHelper.getJsonObjectStr(jsonObject, "NewsTitle"));
					item.setPartName(ShowFlagHelper.getJsonObjectStr(jsonObject, "PartName"));
					item.setLongTime(ShowFlagHelper.getJsonObjectStr(jsonObject, "LongTime"));
					item.setLtType(ShowFlagHelper.getJsonObjectStr(jsonObject, "ltType"));
					item.setDTime(ShowFlagHelper.getJsonObjectStr(jsonObject, "DTime"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Requests the statistics for PmId and Year with a fixed first page of size 12. Failure
	 * handling and the return contract match getPmLearningtime.
	 */
	public List<ShowLearnScoreEntry> getPmRecodTJ(Handler handler, String PmId, String Year) {
		String[] arrays = { "PmId", PmId, "Year", Year, "PageIndex", "1", "PageSize", "12" };
		GydyejRequestEntry entry = getwebservice("PmRecodTJ", arrays);
		Message msg;
		List<ShowLearnScoreEntry> list = new ArrayList<ShowLearnScoreEntry>();
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShowLearnScoreEntry item = new ShowLearnScoreEntry();
					// The four line-in and line-out values are required; one missing key drops the
					// whole list and sends the network-error message.
					item.setLineInPoint(jsonObject.getString("LineInPoint"));
					item.setLineInCount(jsonObject.getString("LineInCount"));
					item.setLineOutPoint(jsonObject.getString("LineOutPoint"));
					item.setLineOutCount(jsonObject.getString("LineOutCount"));
					String TJMonth = ShowFlagHelper.getJsonObjectStr(jsonObject, "TJMonth");
					// Keeps only the text before the first space, so "abc def" becomes "abc"; a
					// value with no space is kept whole.
					item.setTJMonth(TJMonth.split(" ")[0]);
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Uses the same paging contract as getPmLearningtime: a list on success, or null plus a
	 * what=-1 message on failure. newid is the only key each item must have.
	 */
	public List<ShowNewsEntry> getNewsList(Handler handler, String OrgId, String PartId, String Where, int PageIndex,
			int PageSize) {
		String[] arrays = { "OrgId", OrgId, "PartId", PartId, "Where", Where, "PageIndex", PageIndex + "", "PageSize",
				PageSize + "" };
		GydyejRequestEntry entry = getwebservice("GetNewsList", arrays);
		Message msg;
		List<ShowNewsEntry> list = new ArrayList<ShowNewsEntry>();
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShowNewsEntry item = new ShowNewsEntry();
					item.setNcolor(ShowFlagHelper.getJsonObjectStr(jsonObject, "ncolor"));
					item.setNewid(jsonObject.getString("newid"));
					item.setTitle(ShowFlagHelper.getJsonObjectStr(jsonObject, "title"));
					item.setPublisheddate(ShowFlagHelper.getJsonObjectStr(jsonObject, "publisheddate"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Loads one news item from the first Data element. An empty array throws JSONException and
	 * ends in the network-error message; newid and PartId are required.
	 */
	public ShowNewsEntry getNewsDetail(Handler handler, String NewId) {
		String[] arrays = { "NewId", NewId };
		GydyejRequestEntry entry = getwebservice("GetNewsDetail", arrays);
		Message msg;
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				JSONObject jsonObject = array.getJSONObject(0);
				ShowNewsEntry item = new ShowNewsEntry();
				item.setNcolor(ShowFlagHelper.getJsonObjectStr(jsonObject, "ncolor"));
				item.setNewid(jsonObject.getString("newid"));
				item.setTitle(ShowFlagHelper.getJsonObjectStr(jsonObject, "title"));
				// The detail reply is read with the key PublishedDate, while getNewsList reads
				// publisheddate.
				item.setPublisheddate(ShowFlagHelper.getJsonObjectStr(jsonObject, "PublishedDate"));
				item.setPartId(jsonObject.getString("PartId"));
				item.setContents(ShowFlagHelper.getJsonObjectStr(jsonObject, "contents"));
				item.setInfoSource(ShowFlagHelper.getJsonObjectStr(jsonObject, "infoSource"));
				return item;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Returns a page of videos in which coun and newid are required for each item; failure
	 * handling matches getNewsList.
	 */
	public List<ShowVideoEntry> getVideoList(Handler handler, String OrgId, String PartId, String Where, int PageIndex,
			int PageSize) {
		String[] arrays = { "OrgId", OrgId, "PartId", PartId, "Where", Where, "PageIndex", PageIndex + "", "PageSize",
				PageSize + "" };
		GydyejRequestEntry entry = getwebservice("GetVideoList", arrays);
		Message msg;
		List<ShowVideoEntry> list = new ArrayList<ShowVideoEntry>();
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShowVideoEntry item = new ShowVideoEntry();
					item.setCoun(jsonObject.getString("coun"));
					item.setNewid(jsonObject.getString("newid"));
					item.setSeriesName(ShowFlagHelper.getJsonObjectStr(jsonObject, "SeriesName"));
					item.setPublishedDate(ShowFlagHelper.getJsonObjectStr(jsonObject, "PublishedDate"));
					item.setImgurl(ShowFlagHelper.getJsonObjectStr(jsonObject, "imgurl"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Maps the detail reply onto ShowVideoEntry under different names: title goes into the series
	 * name and phoneurl into the video URL. An empty Data array ends in the network-error message.
	 */
	public ShowVideoEntry getVideoDetail(Handler handler, String NewId) {
		String[] arrays = { "NewId", NewId };
		GydyejRequestEntry entry = getwebservice("GetVideoDetail", arrays);
		Message msg;
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				JSONObject jsonObject = array.getJSONObject(0);
				ShowVideoEntry item = new ShowVideoEntry();
				item.setPartId(jsonObject.getString("PartId"));
				item.setNewid(jsonObject.getString("newid"));
				item.setSeriesName(ShowFlagHelper.getJsonObjectStr(jsonObject, "title"));
				item.setContents(ShowFlagHelper.getJsonObjectStr(jsonObject, "contents"));
				item.setVideourl(ShowFlagHelper.getJsonObjectStr(jsonObject, "phoneurl"));
				return item;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Works like getVideoList with an extra NewId parameter. title is stored as the series name,
	 * and only newid is required.
	 */
	public List<ShowVideoEntry> getVideoLXJList(Handler handler, String OrgId, String PartId, String NewId,
			String Where, int PageIndex, int PageSize) {
		String[] arrays = { "OrgId", OrgId, "PartId", PartId, "NewId", NewId, "Where", Where, "PageIndex",
				PageIndex + "", "PageSize", PageSize + "" };
		GydyejRequestEntry entry = getwebservice("GetVideoLXJList", arrays);
		Message msg;
		List<ShowVideoEntry> list = new ArrayList<ShowVideoEntry>();
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShowVideoEntry item = new ShowVideoEntry();
					item.setNewid(jsonObject.getString("newid"));
					item.setSeriesName(ShowFlagHelper.getJsonObjectStr(jsonObject, "title"));
					item.setPublishedDate(ShowFlagHelper.getJsonObjectStr(jsonObject, "PublishedDate"));
					item.setImgurl(ShowFlagHelper.getJsonObjectStr(jsonObject, "imgurl"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Maps video-info items into ShowNewsEntry, so the result has the same type as getNewsList and
	 * the same failure contract.
	 */
	public List<ShowNewsEntry> getVideoInfoList(Handler handler, String OrgId, String PartId, String Where,
			int PageIndex, int PageSize) {
		String[] arrays = { "OrgId", OrgId, "PartId", PartId, "Where", Where, "PageIndex", PageIndex + "", "PageSize",
				PageSize + "" };
		GydyejRequestEntry entry = getwebservice("GetVideoInfoList", arrays);
		Message msg;
		List<ShowNewsEntry> list = new ArrayList<ShowNewsEntry>();
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ShowNewsEntry item = new ShowNewsEntry();
					// The color is not read from the reply; every item gets this same fixed value.
					item.setNcolor("#222222");
					item.setNewid(jsonObject.getString("newid"));
					item.setTitle(ShowFlagHelper.getJsonObjectStr(jsonObject, "title"));
					item.setPublisheddate(ShowFlagHelper.getJsonObjectStr(jsonObject, "PublishedDate"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Works like getNewsDetail but calls GetVideoInfoDetail and leaves ncolor unset.
	 */
	public ShowNewsEntry getVideoInfoDetail(Handler handler, String NewId) {
		String[] arrays = { "NewId", NewId };
		GydyejRequestEntry entry = getwebservice("GetVideoInfoDetail", arrays);
		Message msg;
		if (entry != null) {
			try {
				if (!"200".equals(entry.getCode())) {
					msg = new Message();
					msg.what = -1;
					msg.obj = entry.getError();
					handler.sendMessage(msg);
					return null;
				}
				JSONArray array = new JSONArray(entry.getData());
				JSONObject jsonObject = array.getJSONObject(0);
				ShowNewsEntry item = new ShowNewsEntry();
				item.setNewid(jsonObject.getString("newid"));
				item.setTitle(ShowFlagHelper.getJsonObjectStr(jsonObject, "title"));
				item.setPublisheddate(ShowFlagHelper.getJsonObjectStr(jsonObject, "PublishedDate"));
				item.setPartId(jsonObject.getString("PartId"));
				item.setContents(ShowFlagHelper.getJsonObjectStr(jsonObject, "contents"));
				item.setInfoSource(ShowFlagHelper.getJsonObjectStr(jsonObject, "infoSource"));
				return item;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg = new Message();
		msg.what = -1;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
		return null;
	}

	/**
	 * Reports only through handler: what=1 with a fixed success text, or what=-1 with the server's
	 * Error or the network message. Data is ignored.
	 */
	public void updateLearningTime(Handler handler, String ltId, String stuTime) {
		String[] arrays = { "LtId", ltId, "StuTime", stuTime };
		GydyejRequestEntry entry = getwebservice("UpdateLearningTime", arrays);
		Message msg;
		if (entry != null) {
			if (!"200".equals(entry.getCode())) {
				msg = new Message();
				msg.what = -1;
				msg.obj = entry.getError();
				handler.sendMessage(msg);
			} else {
				msg = new Message();
				msg.what = 1;
				msg.obj = "提交成功!";
				handler.sendMessage(msg);
			}
		} else {
			msg = new Message();
			msg.what = -1;
			msg.obj = "网络请求出错，请检测网络是否通畅！";
			handler.sendMessage(msg);
		}
	}

	/**
	 * Uses codes 2 and -2 instead of 1 and -1. what=2 carries the Url value of the first Data
	 * element, and what=-2 carries the server's Error or the network message.
	 */
	public void getcntvLivePlayer(Handler handler) {
		// getwebservice skips an empty array just as it skips null, so this request carries no
		// parameters.
		String[] arrays = {};
		GydyejRequestEntry entry = getwebservice("GetcntvLivePlayer", arrays);
		Message msg;
		if (entry != null) {
			if (!"200".equals(entry.getCode())) {
				msg = new Message();
				msg.what = -2;
				msg.obj = entry.getError();
				handler.sendMessage(msg);
				return;
			} else {
				try {
					JSONArray array = new JSONArray(entry.getData());
					JSONObject jsonObject = array.getJSONObject(0);
					msg = new Message();
					msg.what = 2;
					msg.obj = ShowFlagHelper.getJsonObjectStr(jsonObject, "Url");
					handler.sendMessage(msg);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		msg = new Message();
		msg.what = -2;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
	}

	/**
	 * Starts a learning-time record and reports through handler. what=3 carries the returned ltId,
	 * what=2 carries the Error text for code 201, and what=-3 covers every other code and every
	 * failure.
	 */
	public void addLearningTime(Handler handler, String PmId, String OrgId, String NewId, String PartId,
			String NewType) {
		String[] arrays = { "PmId", PmId, "OrgId", OrgId, "NewId", NewId, "PartId", PartId, "NewType", NewType };
		GydyejRequestEntry entry = getwebservice("AddLearningTime", arrays);
		Message msg;
		if (entry != null) {
			// 201 must be tested before the general non-200 branch; checking them the other way
			// round would report it as what=-3.
			if ("201".equals(entry.getCode())) {
				msg = new Message();
				msg.what = 2;
				msg.obj = entry.getError();
				handler.sendMessage(msg);
				return;
			} else if (!"200".equals(entry.getCode())) {
				msg = new Message();
				msg.what = -3;
				msg.obj = entry.getError();
				handler.sendMessage(msg);
				return;
			} else {
				try {
					JSONArray array = new JSONArray(entry.getData());
					JSONObject jsonObject = array.getJSONObject(0);
					msg = new Message();
					msg.what = 3;
					// The ltId text is passed on as msg.obj. Bad JSON or an empty array skips this
					// and falls through to the what=-3 network message.
					msg.obj = ShowFlagHelper.getJsonObjectStr(jsonObject, "ltId");
					handler.sendMessage(msg);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		msg = new Message();
		msg.what = -3;
		msg.obj = "网络请求出错，请检测网络是否通畅！";
		handler.sendMessage(msg);
	}
}
