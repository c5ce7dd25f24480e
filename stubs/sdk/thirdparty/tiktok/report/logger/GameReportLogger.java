/*
 * STAND-IN: Ocean Engine (tiktok) game report SDK's logger (ad attribution service), not the real
 * one. Logs through android.util.Log.
 */
package thirdparty.tiktok.report.logger;

import android.util.Log;

import java.util.List;

public final class GameReportLogger {
    private static final GameReportLogger INSTANCE = new GameReportLogger();

    public static GameReportLogger getInstance() {
        return INSTANCE;
    }

    public void error(List<String> tags, String msg, Throwable t) {
        Log.e("GameReportLogger", tags + " " + msg, t);
    }
}
