/*
 * Stand-in for the host platform's permission service (the real one can't be had here): a user
 * has a permission item where the host's part granted it.
 */
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<String> GRANTED = new HashSet<>();

    public static void grantPermission(long userId, String appId, String entityNumber, String permItemId) {
        GRANTED.add(String.join("|", String.valueOf(userId), appId, entityNumber, permItemId));
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return GRANTED.contains(String.join("|", String.valueOf(userId), appId, entityNumber, permItemId));
    }
}
