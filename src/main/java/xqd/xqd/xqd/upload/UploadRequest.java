/*
 * A request whose base URL each caller sets, here the policy endpoint, with an empty path so files
 * post straight to it.
 */
package xqd.xqd.xqd.upload;

import com.galravex.lib.network.net.AbsBaseRequest;

public class UploadRequest extends AbsBaseRequest {
    public String baseUrl;


    @Override
    public String setBaseUrl() {
        return baseUrl;
    }

    @Override
    public String setUrl() {
        return "";
    }
}
