/*
 * Callback for when a discussion topic is clicked.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiTopic;

public interface TopicListener {

	public void onTopicClick(VKApiTopic topic);
}
