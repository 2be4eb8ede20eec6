/*
 * Searches videos through an execute request and, when post filtering is on in GeneralPrefs, drops
 * results whose title or description contains a listed word. The list starts from
 * WallPostsTask.blockedWords, and words the server sends back are merged in before filtering, so
 * they already apply to this page.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKVideoArray;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchVideosTask  extends ChainedTask<VKVideoArray> {

	private String query;
	private int offset;
	private int count;
	private String sort;
	private String filters;
	private String date;
	private int hd;
	private int adult;
	private int searchOwn;

	/**
	 * Each instance works on its own copy, so words added from a server reply do not reach other
	 * tasks.
	 */
	private ArrayList<String> bannedWords = new ArrayList<String>(Arrays.asList(WallPostsTask.blockedWords));

	public SearchVideosTask(String query, String sort, String filters, String date, int hd, int adult, int searchOwn,
							int offset, int count) {
		this.query = query;
		this.offset = offset;
		this.count = count;

		this.sort = sort;
		this.filters = filters;
		this.date = date;
		this.hd = hd;
		this.adult = adult;
		this.searchOwn = searchOwn;
	}

	/**
	 * Empty or null text and a disabled filter pass; otherwise the lowercased text fails if it
	 * contains any listed word as a substring.
	 */
	private boolean isClean(String title) {
		if (!TextUtils.isEmpty(title) && GeneralPrefs.isFilterPosts()) {
			for (String word : bannedWords) {
				if(title.toLowerCase().contains(word)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public VKVideoArray call() throws ExceptionWithErrorCode {
		VKParameters params = VKParameters.from("q", query);
		params.put("offset", offset);
		params.put("count", count);
		params.put("extended", 1);

		params.put("search_own", searchOwn);
		params.put("adult", adult);
		params.put("hd", hd);
		params.put("sort",sort);
		params.put("filters", filters);

		params.put("date", date);

		Object response = MessageText.executeRequest(VKApi.execute().videosSearch(params));
		if (response != null && response instanceof VKVideoArray) {
			VKVideoArray r = (VKVideoArray) response;
			if(r.words != null) {
				for (String word : r.words) {
					if (!bannedWords.contains(word)) {
						bannedWords.add(word);
					}
				}
			}

			final VKVideoArray result = new VKVideoArray();
			// A query of 3 characters or fewer, or one that fails the word check, returns an empty
			// result; a null query passes.
			if (isClean(this.query) && (this.query == null || this.query.length() > 3)) {

				// The count is the server total, so after filtering it can exceed the number of
				// videos in the list.
				result.count = r.count;
				for (int i = 0, size = r.size(); i < size; i++) {
					VKApiVideo video = (VKApiVideo) r.get(i);
					if (isClean(video.title) && isClean(video.description)) {
						result.add(video);
					}
				}
			}
			return result;
		}
		return null;
	}
}
