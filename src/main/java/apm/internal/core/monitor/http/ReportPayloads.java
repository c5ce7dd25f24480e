package apm.internal.core.monitor.http;

import java.util.Map;

import apm.sdk.core.crash.util.ApmUtils;

/**
 * Reads fields of an http_request event's content.
 */
public class ReportPayloads {
    public static int statusCodeOf(Map<String, Object> eventContent) {
        return ApmUtils.getStatusCode(eventContent);
    }
}
