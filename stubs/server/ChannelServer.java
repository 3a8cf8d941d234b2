package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in of the outside server that a channel delivers messages to: it keeps each delivered message. */
public class ChannelServer {
	/** channel number and message, as delivered */
	public static final List<Map.Entry<String, Map<String, Object>>> DELIVERED = new ArrayList<>();

	public static void deliver(String channelNumber, Map<String, Object> message) {
		DELIVERED.add(Map.entry(channelNumber, message));
	}
}
