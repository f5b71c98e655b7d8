/*
 * Turns HttpClient responses and org.json objects into plain values. processResponse records
 * status into a caller-supplied ResponseStatus and, on HTTP 200, parses the body as a JSON object.
 * The field helpers return a default when a name is missing or has the wrong type.
 */
package es.lorlavan.paysys.support;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.lorlavan.paysys.clientServicesSSM.ResponseStatus;

public final class ResponseParser {
    /**
     * Each element is added in its toString form. A missing or non-array name is logged and yields
     * an empty list.
     */
    public static ArrayList<String> parseStringList(JSONObject json, String name) {
        ArrayList<String> list = new ArrayList<String>();

        try {
            JSONArray jsonArray = json.getJSONArray(name);
            for (int i = 0; i < jsonArray.length(); ++i) {
                list.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            DebugLog.error("RedCLSJSONParser", e.getMessage(), e);
        }

        return list;
    }

    public static JSONObject processResponse(HttpResponse response, ResponseStatus statusControl) {
        JSONObject json = null;
        DebugLog.info("RedCLSJSONParser", "Start Parse JSON - proccessComonResponse");

        // The code is recorded before branching, so callers see it even when the body fails to
        // parse.
        int statusCode = response.getStatusLine().getStatusCode();
        statusControl.setStatusCode(statusCode);

        if (statusCode == 200) {
            Header[] headers = response.getAllHeaders();

            for (Header header : headers) {
                if (!header.getName().equals("status_code")) {
                    if (header.getName().equals("status_msg")) {
                        statusControl.setStatusText(header.getValue());
                    }
                } else {
                    // A non-numeric status_code header makes parseInt throw NumberFormatException,
                    // which no catch here handles.
                    statusControl.setErrorCode(Integer.parseInt(header.getValue()));
                }
            }

            try {
                HttpEntity httpEntity = response.getEntity();
                String responseValue = EntityUtils.toString(httpEntity);
                // A read or parse failure is logged and leaves json null, so a null return can
                // follow an HTTP 200.
                json = new JSONObject(responseValue);
                DebugLog.info("RedCLSJSONParser", "Parse JSON OK! (proccessComonResponse)");
            } catch (ParseException e) {
                DebugLog.error("RedCLSJSONParser", "parseException statusCode response: " + statusCode + "\nstatus_msg response: " + statusControl.getStatusText(), e);
            } catch (IOException e) {
                DebugLog.error("RedCLSJSONParser", "ioException statusCode response: " + statusCode + "\nstatus_msg response: " + statusControl.getStatusText(), e);
            } catch (JSONException e) {
                DebugLog.error("RedCLSJSONParser", "JSONException statusCode response: " + statusCode + "\nstatus_msg response: " + statusControl.getStatusText(), e);
            }
        } else {
            DebugLog.logLong("RedCLSJSONParser", "error code statusCode response: " + statusCode + "\nstatus_msg response: " + response.getStatusLine().getReasonPhrase());
            // On any non-200 code, that code also becomes the error code and the reason phrase
            // becomes the status text.
            statusControl.setErrorCode(statusCode);
            statusControl.setStatusText(response.getStatusLine().getReasonPhrase());
        }

        return json;
    }

    public static int getInt(JSONObject json, String name) {
        // A missing or non-integer field returns -1 without logging, so callers cannot tell it
        // from a stored -1.
        int var = -1;

        try {
            var = json.getInt(name);
        } catch (JSONException e) { }

        return var;
    }

    public static String getString(JSONObject json, String name) {
        String var = "";

        try {
            var = json.getString(name);
        } catch (JSONException e) {
            DebugLog.error("RedCLSJSONParser", e.getMessage(), e);
        }

        return var;
    }
}
