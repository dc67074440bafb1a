/*
 * Keeps named Boolean options in a static map shared by the whole process; an unset name reads as
 * null.
 */
package spry.util;

import java.util.HashMap;
import java.util.Map;

public class ApplicationSettings
{
    private static final Map<String, Boolean> options = new HashMap<>();

    public static Boolean checkOptionSafely(String name)
    {
        return options.get(name);
    }

    public static void setOptionSafely(String name, Boolean value)
    {
        options.put(name, value);
    }
}
