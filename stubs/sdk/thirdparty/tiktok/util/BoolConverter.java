/*
 * STAND-IN: Ocean Engine (tiktok) game report SDK's boolean parameter form (ad attribution
 * service), not the real one.
 */
package thirdparty.tiktok.util;

public final class BoolConverter {
    private BoolConverter() {
    }

    public static String convert(boolean value) {
        return value ? "yes" : "no";
    }
}
