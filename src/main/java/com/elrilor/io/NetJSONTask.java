package com.elrilor.io;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** Reads the response body as a JSON object, which goes to onSuccess. */
public class NetJSONTask extends NetTask {

    public NetJSONTask(OnProcessListener l) {
        super(l);
    }

    @Override
    protected Object read(HttpEntity entity) throws Exception {
        // UTF-8 applies only when the response names no charset. A body that is not a JSON object
        // throws, which reports onFailure.
        return new JSONObject(EntityUtils.toString(entity, "UTF-8"));
    }
}
