package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

/** Stand-in of the host platform: the users' permissions; none is granted but by grant. */
public class PermissionServiceHelper {
	private static final Set<String> GRANTS = new HashSet<>();

	public static void grant(long userId, String appId, String entity, String permItem) {
		GRANTS.add(userId + "/" + appId + "/" + entity + "/" + permItem);
	}

	public static boolean hasSpecificPerm(long userId, String appId, String entity, String permItem) {
		return GRANTS.contains(userId + "/" + appId + "/" + entity + "/" + permItem);
	}
}
