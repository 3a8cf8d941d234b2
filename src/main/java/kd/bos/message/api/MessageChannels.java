package kd.bos.message.api;

/**
 * The preset message channels, by number.
 */
public enum MessageChannels {
	SYSNOTICE("sysnotice"), KINGDEE_SKY("kingdee_sky"), YUNZHIJIA("yunzhijia");

	private final String number;

	MessageChannels(String number) {
		this.number = number;
	}

	/** The preset channel of this number, or null for any other number. */
	public static MessageChannels getChannelValueOf(String number) {
		for (MessageChannels channel : values()) {
			if (channel.number.equals(number)) {
				return channel;
			}
		}
		return null;
	}
}
