package kd.bos.message.utils;

import java.util.List;

import server.AttachmentFileService;

public class MessageAttachmentUtils {
	/** Deletes each attachment from the file service; a failure stops at that attachment. */
	public static void deleteAttachmentData(List<String> urls) {
		for (String url : urls) {
			AttachmentFileService.delete(url);
		}
	}
}
