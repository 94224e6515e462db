package resource;

import android.content.Context;

import core.ActivityStack;

/**
 * 按资源名查资源 id
 */
public class ResourceLookup {

    /**
     * @param type 资源类型，如 "string"、"dimen"
     * @return 资源 id，没有时为 -1
     */
    public static int getId(String type, String name) {
        Context context = ActivityStack.getAppContext();
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
