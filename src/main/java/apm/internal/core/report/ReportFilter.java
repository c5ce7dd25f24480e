package apm.internal.core.report;

import xqd.xqd.xqd.report.RequestMonitor;

/**
 * Decides which http_request events are sent: the report switch (set at init by the sampling
 * rate) and the reportable status codes (none, or 400 and above, unless every request is reported).
 */
public class ReportFilter {
    public volatile boolean reportEnabled = false;

    public boolean isReportable(int statusCode) {
        return reportEnabled && (statusCode <= 0 || statusCode >= 400 || RequestMonitor.Holder.INSTANCE.reportAllRequests);
    }

    public static final class Holder {
        public static final ReportFilter INSTANCE = new ReportFilter();
    }
}
