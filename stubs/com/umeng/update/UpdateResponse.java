// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse: the update info bean.
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;

    /** The caller passes an empty object and fills the fields itself. */
    public UpdateResponse(JSONObject json) {
    }
}
