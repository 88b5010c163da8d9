/*
 * Fetches media data from the remote media service as JSON and turns it into the app's pojo types.
 * It covers keyword search with paging, lookup of one media item by id, and segment lists for a
 * media id and category. One eagerly created instance is shared through getInstance(). Each method
 * runs its HTTP GET on the calling thread and passes the reply to JsonConvertUtil, along with a
 * map that names the class to build for the "list" field.
 */
package com.elraro.micromsgtvservice.engine;

import android.util.Log;

import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.pojo.NewsRecommendList;
import com.elraro.micromsgtvservice.pojo.RecommendInfo;
import com.elraro.micromsgtvservice.pojo.SegmentInfo;
import com.elraro.micromsgtvservice.pojo.SegmentList;
import com.elraro.micromsgtvservice.pojo.ZySegmengInfo;
import com.elraro.micromsgtvservice.pojo.ZySegmentList;
import com.elraro.micromsgtvservice.util.JsonConvertUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerEngin {

	private static final String TAG = "ServerEngin";
	private static final String serverUrl = "http://media-service.example/SkyService/rest/";

	private static ServerEngin serverEngin = new ServerEngin();

	private ServerEngin() {
	}

	public static ServerEngin getInstance() {
		return serverEngin;
	}

	/**
	 * 根据关键词获取媒体列表
	 * 
	 * @param key
	 *            关键词
	 * @param pageno
	 *            页码
	 * @param pagesize
	 *            每页个数
	 * @return NewsRecommendList对象，是一个含有总数和当前列表的对象。 如果没有请求到数据，对象为null。
	 *         页码超过总页数时按最后一页重新请求
	 */
	public NewsRecommendList searchMeida(String key, int pageno, int pagesize) {
		String k = "";
		// A null or blank key leaves k empty, so the request is sent with an empty key= value; an
		// encoding failure also leaves k empty.
		if (key != null && !"".equals(key.trim())) {
			try {
				k = URLEncoder.encode(key, "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			}
		} 
		String url = serverUrl + "search/keyword?key=" + k + "&pageno="
				+ pageno + "&pagesize=" + pagesize;
		String jsonString = HttpClientUtil.sendGetRequest(url);
		Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		map.put("list", RecommendInfo.class);
		NewsRecommendList nr = (NewsRecommendList) JsonConvertUtil
				.jsonToObject(jsonString, NewsRecommendList.class, map);
		if(nr!=null){
			// The page check runs only when the reply reports a positive total, and total is then
			// turned into a page count.
			if(nr.getTotal()!=null && Integer.parseInt(nr.getTotal()) > 0){
				int total = Integer.parseInt(nr.getTotal());
				if(total<=pagesize){
					total = 1;
				}else if(total % pagesize == 0){
					total = total / pagesize;
				}else{
					// This rounds up: 25 results at 10 per page give 25 - 5 = 20, then 20 / 10 + 1
					// = 3 pages.
					total = total - total % pagesize;
					total = total / pagesize + 1;
				}
				// A page past the end is fetched again as the last page, so page 5 of 3 asks for
				// page 3; the recursion stops because page 3 is in range.
				if(pageno>total){
					nr = searchMeida(key, total, pagesize);
				}
			}
		}
		return nr;
	}

	/**
	 * 获取媒体信息，根据媒体id
	 * 
	 * @param id
	 *            媒体字符串id
	 * @return 返回媒体信息， 如果没有请求到数据，对象为null
	 */
	public RecommendInfo getMediaInfo(String id) {
		String url = serverUrl + "media/" + id;
		String jsonString = HttpClientUtil.sendGetRequest(url);
		List<RecommendInfo> list = JsonConvertUtil.jsonToList(jsonString,
				RecommendInfo.class);
		RecommendInfo mi = null;
		// The reply is parsed as a list and only its first entry is used; an empty or unparsed
		// list gives null.
		if (list != null && list.size() > 0) {
			mi = list.get(0);
		}
		return mi;
	}

	/**
	 * 根据媒体id和切集号获取切集信息列表
	 * 
	 * @param id
	 *            媒体字符串id
	 * @param category
	 *            切集编号
	 * @return 含有相应切集的列表，SegmentList对象。
	 */
	public SegmentList getSegMentList(String id, String category) {
		String url =serverUrl + "recommend/segment/" + category + "?id=" + id;
		String jsonString = HttpClientUtil.sendGetRequest(url);
		Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		map.put("list", SegmentInfo.class);
		return (SegmentList) JsonConvertUtil.jsonToObject(jsonString,
				SegmentList.class, map);
	}

	/**
	 * Sends the same request as getSegMentList; only the element class for "list" differs, so the
	 * reply is built from ZySegmengInfo entries.
	 */
	public ZySegmentList getZySegMentList(String id, String category) {
		String url = serverUrl + "recommend/segment/" + category + "?id=" + id;
		String jsonString = HttpClientUtil.sendGetRequest(url);
		Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		map.put("list", ZySegmengInfo.class);
		return (ZySegmentList) JsonConvertUtil.jsonToObject(jsonString, ZySegmentList.class, map);
	}

}
