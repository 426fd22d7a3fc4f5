/*
 * Stand-in for the host platform's resource manager (the real one can't be had here): gives the
 * text itself, with its "{0}" or "%s" placeholders filled in from the args.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result.contains("%s") ? String.format(result, args) : result;
    }
}
