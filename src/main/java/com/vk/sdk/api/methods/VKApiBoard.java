package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiCommentsExtended;
import com.vk.sdk.api.model.VKTopicArray;

/**
 * You can use board manager methods.
 */
public class VKApiBoard extends VKApiBase {
	/**
	 * Group string this class reports to its base. The names passed to prepareRequest below are
	 * bare names with no group prefix, and this is the only place the group appears in this class.
	 */
	@Override
	protected String getMethodsGroup() {
		return "board";
	}

	/**
	 * Adds a new comment on the topic.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * <li>VKApiConst.MESSAGE — (required) text of the comment</li>
	 * <li>VKApiConst.ATTACHMENTS — (list of objects) — objects attached to the comment, in the following format:
	 * <pre>"&lt;owner_id&gt;_&lt;media_id&gt;,&lt;owner_id&gt;_&lt;media_id&gt;", '', '' ...</pre> , where
	 * <ul>
	 * <li>type — type of media attachment:
	 * <ul>
	 * <li>photo — photo</li>
	 * <li>video — video</li>
	 * <li>audio — audio</li>
	 * <li>doc — document</li>
	 * </ul>
	 * </li>
	 * <li>owner_id — media attachment owner ID</li>
	 * <li>media_id — media attachment ID</li>
	 * </ul>
	 * Example: photo100172_166443618,photo66748_265827614 Supported by the following media attachments: photo, video, audio, doc</li>
	 * <li>VkApiConst.FROM_GROUP — '1' to publish the comment from the community name (only if the <var>group_id</var> parameter>0) (default '0')</li>
	 * <li>VkApiConst.STICKER_ID — ID of the sticker to attach</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest addComment(VKParameters parameters) {
		// No response class is given here, unlike getComments and getTopics, so the reply stays in
		// whatever form the two-argument prepareRequest yields. The same holds for every other
		// write method in this class.
		return prepareRequest("addComment", parameters);
	}

	/**
	 * Creates a new topic on a community's discussion board.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID, get correct community ID with utils.resolveScreenName</li>
	 * <li>VKApiConst.TITLE — (required) topic title</li>
	 * <li>VKApiConst.TEXT — (required) topic text</li>
	 * <li>VkApiConst.FROM_GROUP — '1' to publish the topic from community name (default '0')</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest addTopic(VKParameters parameters) {
		// The caller's parameters go through untouched. Nothing here checks that the required
		// TITLE and TEXT are present.
		return prepareRequest("addTopic", parameters);
	}

	/**
	 * Closes a topic, so comments cannot be added.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest closeTopic(VKParameters parameters) {
		// Reverse of openTopic. Both take the same GROUP_ID and TOPIC_ID pair and name no model
		// class.
		return prepareRequest("closeTopic", parameters);
	}

	/**
	 * Deletes a comment on a topic.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * <li>VKApiConst.COMMENT_ID — comment ID</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest deleteComment(VKParameters parameters) {
		// Like every method in this class, it hands parameters over without reading them, so a
		// null argument is not dereferenced here.
		return prepareRequest("deleteComment", parameters);
	}

	/**
	 * Deletes a topic from a community.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID, get correct community ID with utils.resolveScreenName</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest deleteTopic(VKParameters parameters) {
		return prepareRequest("deleteTopic", parameters);
	}

	/**
	 * Edits a comment on a topic.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID, get correct community ID with utils.resolveScreenName</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * <li>VKApiConst.MESSAGE — (required) text of the comment</li>
	 * <li>VKApiConst.COMMENT_ID — comment ID</li>
	 * <li>VKApiConst.ATTACHMENTS — (list of objects) — objects attached to the comment, in the following format: "&lt;owner_id&gt;_&lt;media_id&gt;,&lt;owner_id&gt;_&lt;media_id&gt;", '', '' ...,
	 * where owner_id — media attachment owner ID, media_id — media attachment ID, '""—' if you need to delete old attachments.</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest editComment(VKParameters parameters) {
		return prepareRequest("editComment", parameters);
	}

	/**
	 * Edits the title of a topic.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * <li>VKApiConst.TITLE — new title</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest editTopic(VKParameters parameters) {
		return prepareRequest("editTopic", parameters);
	}

	/**
	 * Pins a topic (sets its position to 0 so that other topics move down).<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest fixTopic(VKParameters parameters) {
		// Reverse of unfixTopic, and the two take the same parameters.
		return prepareRequest("fixTopic", parameters);
	}

	/**
	 * Returns a list of comments on a topic.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * <li>VKApiConst.START_COMMENT_ID — (required if <var>offset</var> = "-1") does not include comments, posted before the comment with this ID, to output, regardless of the <var>offset</var> value. For example, if
	 * <var>offset</var>=-1 and <var>start_comment_id</var>=5 are set, and <var>count</var>=200, then comments with IDs from 1 to 4 will not appear. All fields (except <var>fields</var>) are not taken into
	 * account.</li>
	 * <li>VKApiConst.OFFSET — (Default 0) sample offset. Specify a negative value for reverse sampling order (for example <var>offset</var>=-1 to get the last comment of the discussion). Tho use the previous
	 * <var>start_comment_id</var> value, set the offset to -1. For example, getComments (start_comment_id=507, offset=-1) outputs comments with IDs from 502 to 506.</li>
	 * <li>VKApiConst.COUNT — (Default 20, maximum 100) number of comments to return</li>
	 * <li>VKApiConst.SORT — sort order: 'asc' — by date added in chronological order, 'desc' — by date added in reverse chronological order</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getComments(VKParameters parameters) {
		// The reply is parsed into VKApiCommentsExtended, so changing the class here changes the
		// type every getComments caller receives.
		return prepareRequest("getComments", parameters, VKApiCommentsExtended.class);
	}

	/**
	 * Returns a list of topics on a community's discussion board.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — (required) community ID</li>
	 * <li>VKApiConst.TOPIC_IDS — IDs of topics to be returned (if this parameter is passed, all others are ignored)</li>
	 * <li>VKApiConst.OFFSET — <var>offset</var> required to output a certain subset of topics</li>
	 * <li>VKApiConst.COUNT — number of topics to return</li>
	 * <li>VKApiConst.ORDER — sort order: 1 — by date updated in reverse chronological order, 2 — by date created in reverse chronological order, -1 — by date created in chronological order</li>
	 * <li>VKApiConst.PREVIEW — (To return a preview of the topic) 1 — first comment in the topic, 2 — last comment in the topic</li>
	 * <li>VKApiConst.PREVIEW_LENGTH — number of characters after which to truncate the previewed comment. To preview the whole comment, specify 0.</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getTopics(VKParameters parameters) {
		// Topics come back as VKTopicArray. This and getComments are the only board methods that
		// name a model class.
		return prepareRequest("getTopics", parameters, VKTopicArray.class);
	}

	/**
	 * Opens a topic for commenting.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID, get correct community ID with utils.resolveScreenName</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest openTopic(VKParameters parameters) {
		return prepareRequest("openTopic", parameters);
	}

	/**
	 * Unpins a topic.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.GROUP_ID — community ID</li>
	 * <li>VKApiConst.TOPIC_ID — topic ID</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest unfixTopic(VKParameters parameters) {
		return prepareRequest("unfixTopic", parameters);
	}

}
