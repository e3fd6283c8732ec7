/*
 * Formats an action name, a state and a JSON payload as one "name:state;OnMsg:json;" string.
 * putValue and hasKey work on the payload before toString renders it.
 */
package com.dalrolia.sdk.unity;

import org.json.JSONObject;

public class SdkMessage {
    private String mActionName;
    private String mActionState;
    private JSONObject mJsonObj;

    public SdkMessage(String actionName, String state) {
        mActionName = actionName;
        mActionState = state;
        mJsonObj = new JSONObject();
    }

    public SdkMessage(String actionName, String state, JSONObject jsonObj) {
        mActionName = actionName;
        mActionState = state;
        // Keeps a reference to the caller's object, so putValue later changes that same object.
        mJsonObj = jsonObj;
    }

    public boolean hasKey(String key) {
        return mJsonObj.has(key);
    }

    public void putValue(String key, String value) {
        try {
            mJsonObj.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        String output;
        // For example ("Login", "ok") after putValue("a", "1") gives Login:ok;OnMsg:{"a":"1"};
        // with a trailing ';'.
        output = String.format("%s:%s;", mActionName, mActionState);
        output += String.format("%s:%s;", "OnMsg", mJsonObj.toString());
        return  output;
    }
}
