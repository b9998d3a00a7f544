/*
 * Turns an HTTP status and response body into an immutable result holding the status, a server
 * code, a typed payload and the raw body. All four static factories follow the same path. The code
 * stays UNKNOWN_ERR unless the status is 200 and the body is wrapped in braces. parseCode then
 * reads the code, and only when it is 0 does parseResult pick the payload, which each factory
 * converts in its own way. Exceptions are logged and leave the payload null.
 */
package com.dalterex.app.core.fw.mycloud;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalterex.libs.comnutils.utils.JsonUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServerRst<T> {
    public static final String TAG = "MicroRst";

    /**
     * One mapper, shared by makeObj and makeListObj, does the Jackson conversion into the caller's
     * type.
     */
    private static ObjectMapper omapper = JsonUtils.getObjectMapper();

    /**
     * The check looks only at the server code. Since the factories parse the code only on status
     * 200, any other status never counts as success.
     */
    public boolean isSuccess() {
        return code == SvrCode.ERROR_CODE_OK;
    }

    public final int httpStatus;
    public final int code;
    public final T result;
    public final String original;

    /**
     * Instances come only from the factories below.
     */
    private ServerRst(int httpStatus, int code, T result, String original) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.result = result;
        this.original = original;
    }

    @Override
    public String toString() {
        // Prints only the raw body, not the status or code.
        return "MicroRst{" +
                "original='" + original + '\'' +
                '}';
    }

    /**
     * For example, {"code":0,"result":"abc"} gives code 0 and data "abc". If the result is a
     * nested object, the String cast throws and the exception is logged, so code stays 0 while
     * data is null.
     */
    public static ServerRst<String> makeString(int httpStatus, final String body) {
        String data = null;
        int code = SvrCode.UNKNOWN_ERR;

        if (httpStatus == SvrCode.HTTP_OK) {
            try {
                // A body with surrounding whitespace, or a top-level JSON array, fails this check
                // and keeps UNKNOWN_ERR. A null body throws here and the exception is caught
                // below.
                if (body.startsWith("{") && body.endsWith("}")) {
                    JSONObject jsonData = new JSONObject(body);
                    code = parseCode(jsonData);

                    if (code == SvrCode.ERROR_CODE_OK) {
                        data = (String) parseResult(jsonData);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }

        return new ServerRst<>(httpStatus, code, data, body);
    }

    /**
     * The payload may be a nested object or a string holding JSON, which is parsed a second time.
     * Any other type, such as a number or an array, leaves data null.
     */
    public static ServerRst<JSONObject> makeJson(int httpStatus, final String body) {
        JSONObject data = null;
        int code = SvrCode.UNKNOWN_ERR;

        if (httpStatus == SvrCode.HTTP_OK) {
            try {
                if (body.startsWith("{") && body.endsWith("}")) {
                    JSONObject jsonData = new JSONObject(body);
                    code = parseCode(jsonData);

                    if (code == SvrCode.ERROR_CODE_OK) {
                        Object rst = parseResult(jsonData);
                        if (rst instanceof JSONObject) {
                            data = (JSONObject) rst;
                        } else if (rst != null && rst instanceof String) {
                            data = new JSONObject((String) rst);
                        }
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }

        return new ServerRst<>(httpStatus, code, data, body);
    }

    /**
     * The payload is turned back into text with toString and then mapped to type. If the code is 0
     * but no payload field exists, rst is null and the resulting exception leaves data null.
     */
    public static <T> ServerRst<T> makeObj(int httpStatus, final String body, Class<T> type) {
        T data = null;
        int code = SvrCode.UNKNOWN_ERR;

        if (httpStatus == SvrCode.HTTP_OK) {
            try {
                if (body.startsWith("{") && body.endsWith("}")) {
                    JSONObject jsonData = new JSONObject(body);
                    code = parseCode(jsonData);

                    if (code == SvrCode.ERROR_CODE_OK) {
                        Object rst = parseResult(jsonData);
                        data = omapper.readValue(rst.toString(), type);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }

        return new ServerRst<>(httpStatus, code, data, body);
    }

    /**
     * This works like makeObj but builds an ArrayList of type. Here any exception also resets the
     * code through handleErrRsp, so a failed list parse makes isSuccess false.
     */
    public static <T> ServerRst<List<T>> makeListObj(int httpStatus, final String body, Class<T> type) {
        List<T> data = null;
        int code = SvrCode.UNKNOWN_ERR;

        if (httpStatus == SvrCode.HTTP_OK) {
            try {
                if (body.startsWith("{") && body.endsWith("}")) {
                    JSONObject jsonData = new JSONObject(body);
                    code = parseCode(jsonData);

                    if (code == SvrCode.ERROR_CODE_OK) {
                        data = JsonUtils.toObjectList(omapper, parseResult(jsonData).toString(), ArrayList.class, type);
                    }
                }
            } catch (Exception e) {
                code = handleErrRsp(body);
                VLog.e(TAG, e);
            }
        }

        return new ServerRst<>(httpStatus, code, data, body);
    }

    /**
     * The "code" key takes precedence over "error_code". isNull is true both for a missing key and
     * for JSON null.
     */
    private static int parseCode(JSONObject jsonData) {
        if (!jsonData.isNull("code")) {
            return jsonData.optInt("code");
        } else if (!jsonData.isNull("error_code")) {
            return jsonData.optInt("error_code");
        }

        return SvrCode.UNKNOWN_ERR;
    }

    /**
     * The first non-null field wins, in the order result, error_info, data. If none of these is
     * present, the method returns null.
     */
    private static Object parseResult(JSONObject jsonData) {
        if (!jsonData.isNull("result")) {
            return jsonData.opt("result");
        } else if (!jsonData.isNull("error_info")) {
            return jsonData.opt("error_info");
        } else if (!jsonData.isNull("data")) {
            return jsonData.opt("data");
        }

        return null;
    }

    /**
     * The body is ignored, and the result is always UNKNOWN_ERR.
     */
    public static int handleErrRsp(final String body) {
        return SvrCode.UNKNOWN_ERR;
    }
}
