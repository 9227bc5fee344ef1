package com.fenvaro.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Envelope of every server reply: {"status":"ok"|other, "info":payload, "error":message}.
 */
public class ReturnInfo {
    public String status;
    public String info;
    public String error;

    /**
     * Never returns null; status and info are never null. info is a JSON string's value, or the
     * JSON text of an object, array or number.
     */
    public static ReturnInfo getReturn(String json) {
        ReturnInfo r = new ReturnInfo();
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            r.status = text(o.get("status"));
            r.info = text(o.get("info"));
            r.error = o.has("error") && !o.get("error").isJsonNull() ? text(o.get("error")) : null;
        } catch (Exception e) {
            LogPrint.printe(e);
            r.status = "error";
            r.info = "";
            r.error = String.valueOf(e.getMessage());
        }
        return r;
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
