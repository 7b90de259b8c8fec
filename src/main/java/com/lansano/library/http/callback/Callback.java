package com.lansano.library.http.callback;

import org.json.JSONObject;

/**
 * The callback of a request whose answer is a JSON object.
 */
public abstract class Callback extends AbstractCallback<JSONObject> {
}
