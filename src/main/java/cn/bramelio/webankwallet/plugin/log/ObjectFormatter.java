package cn.bramelio.webankwallet.plugin.log;

public final class ObjectFormatter {

    /**
     * null gives "null". Arrays go through ArrayFormatter by depth: 1 flat, 2 one row a line.
     * Anything else, deeper arrays included, gives String.valueOf.
     */
    public static String format(Object object) {
        if (object == null) {
            return "null";
        }
        if (object.getClass().isArray()) {
            int depth = ArrayFormatter.countArrayDepth(object);
            if (depth == 1) {
                return (String) ArrayFormatter.formatFlatArray(object).second;
            }
            if (depth == 2) {
                return ArrayFormatter.formatMultiArray(object).second;
            }
        }
        return String.valueOf(object);
    }

    /**
     * The first stack frame outside this package, as "Class.method(line)".
     */
    public static String getCallerTag() {
        String logPackage = ObjectFormatter.class.getName().replace("ObjectFormatter", "");
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (!className.startsWith(logPackage)) {
                String simpleName = className.substring(className.lastIndexOf('.') + 1);
                return simpleName + "." + element.getMethodName() + "(" + element.getLineNumber() + ")";
            }
        }
        return Logger.tag;
    }
}
