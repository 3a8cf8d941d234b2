package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in of the outside file service that holds message attachments: the files of a folder, by URL path. */
public class AttachmentFileService {
	private static Path folder = Path.of(System.getProperty("java.io.tmpdir"), "msg-attachments");

	public static void setFolder(Path path) {
		folder = path;
	}

	/** Deletes the file at the URL's path; a missing file is an error. */
	public static void delete(String url) {
		try {
			Files.delete(folder.resolve(url.replaceFirst("^/+", "")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
