/*
 * Builds strings of the form <name>{k=v;k=v}: builder opens one, lineAppend adds a pair followed
 * by ';' unless last is true, and finalize closes it, e.g. <invite>{a=1;b=2}.
 */
package me.dome22.lambda.util;

public class SerializationUtil {

    public static StringBuilder builder(String serialName) {
        return new StringBuilder("<" + serialName + ">").append("{");
    }

    public static void lineAppend(StringBuilder b, String key, String value) {
        lineAppend(b, key, value, false);
    }

    public static void lineAppend(StringBuilder b, String key, String value, boolean last) {
        b.append(key).append("=");
        b.append(value);
        if (!last) {
            b.append(";");
        }
    }

    public static String finalize(StringBuilder b) {
        return b.append("}").toString();
    }
}
