package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's message: a pushed text, the topic or alias it was sent to,
 * and whether it was shown as a notification. Carried to PushMessageReceiver in an intent.
 */
public class MiPushMessage implements Serializable {
	private final String content;
	private final String topic;
	private final String alias;
	private final boolean notified;

	public MiPushMessage(String content, String topic, String alias, boolean notified) {
		this.content = content;
		this.topic = topic;
		this.alias = alias;
		this.notified = notified;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isNotified() {
		return notified;
	}
}
