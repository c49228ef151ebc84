/*
 * Builds request signatures for a flat string map or a JSON object. It joins sorted key=value
 * pairs, appends a secret pair, hashes the result and writes the hash back into the same container
 * under a sign field. JSON input is flattened first, without recursion: flattenObject and
 * flattenArray record scalar leaves in a FlattenResult and push nested objects and arrays onto its
 * two stacks. flattenJson keeps popping and merging until both stacks are empty. Object members
 * get dotted paths and array elements get [i] suffixes, and a TreeMap keeps the paths in String
 * order so the signed string does not depend on iteration order.
 */
package com.galvono;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {

    public static void signMap(Map<String, String> params) {
        // Signs with keyName "key" and writes the hash under the field "sign".
        signMap(params, "key", "YOUR_SIGN_KEY");
    }

    /**
     * Each pass pops at most one pending object and one pending array, flattens it under its
     * stored path, and merges the new leaves and newly found children back into the root result.
     * The loop ends once both stacks are empty. Example: {"a":{"b":1},"c":[2,{"d":"x"}]} first
     * yields pending a and c, then a.b=1, then c[0]=2 plus pending c[1], and finally c[1].d=x.
     * Returns null only when the root object is null.
     */
    private static SortedMap<String, String> flattenJson(JSONObject jsonObject) {
        SignUtils.FlattenResult result = flattenObject("", jsonObject);
        boolean finished = false;
        do {
            if (result != null && (!result.getObjectStack().isEmpty() || !result.getArrayStack().isEmpty())) {
                if (!result.getObjectStack().isEmpty()) {
                    SignUtils.FlattenResult.JsonObjectEntry objectEntry = result.getObjectStack().pop();
                    if (objectEntry != null) {
                        SignUtils.FlattenResult subResult = flattenObject(objectEntry.getName(),
                                objectEntry.getObject());
                        result.merge(subResult);
                    }
                }
                if (!result.getArrayStack().isEmpty()) {
                    SignUtils.FlattenResult.JsonArrayEntry arrayEntry = result.getArrayStack().pop();
                    if (arrayEntry != null) {
                        SignUtils.FlattenResult subResult = flattenArray(arrayEntry.getName(), arrayEntry.getArray());
                        result.merge(subResult);
                    }
                }
            } else {
                finished = true;
            }
        } while (!finished);

        if (result != null) {
            return result.getParams();
        }
        return null;
    }

    public static void signMap(Map<String, String> params, String keyName, String key) {
        signMap(params, keyName, key, "sign");
    }


    /**
     * Null, whitespace-only text and the literal text "null" all count as blank, and signMap
     * refuses to sign when any of its names is blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * Does nothing unless params is non-null and all three names are non-blank. Keys are sorted by
     * String.compareTo and each is appended as key=value&, so {b=2, a=1} with keyName key and
     * keyValue k gives a=1&b=2&key=k. The upper-cased HashUtils.hash of that string is then stored
     * in params itself under signKey. A signKey already present in params is part of the signed
     * string, and a null value is appended as the text null.
     */
    public static void signMap(Map<String, String> params, String keyName, String keyValue, String signKey) {
        if (params != null && !isBlank(keyName) && !isBlank(keyValue) && !isBlank(signKey)) {
            List<String> keys = new ArrayList(params.keySet());
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            Iterator iterator = keys.iterator();
            StringBuilder sb = new StringBuilder();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }

            sb.append(keyName).append("=").append(keyValue);
            String signStr = sb.toString();
            params.put(signKey, HashUtils.hash(signStr).toUpperCase());
        }
    }

    /**
     * Digests the UTF-8 bytes of s with SHA-256 and returns 64 upper-case hex characters. Returns
     * null when either checked exception is caught.
     */
    private static String sha256Hex(String s) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
            algorithm.reset();
            algorithm.update(s.getBytes("UTF-8"));
            byte[] bytes = algorithm.digest();
            return toHex(bytes);
        } catch (NoSuchAlgorithmException ex) {
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
        return null;
    }

    public static void signJson(JSONObject paramJSONObject) {
        signJson(paramJSONObject, "secret", "YOUR_SIGN_SECRET");
    }

    public static void signJson(JSONObject paramJSONObject, String keyName, String keyValue) {
        signJson(paramJSONObject, keyName, keyValue, "sign");
    }

    /**
     * Only paramJSONObject and keyName are checked, so a null keyValue is appended as the text
     * null. The flattened pairs come out of the sorted map already ordered, so no separate sort is
     * needed. The lower-cased SHA-256 hex is written into the same JSON object, and putOpt writes
     * nothing if signKey or the hash is null.
     */
    public static void signJson(JSONObject paramJSONObject, String keyName, String keyValue, String signKey) {
        if (paramJSONObject != null && keyName != null) {
            SortedMap<String, String> map = flattenJson(paramJSONObject);
            StringBuilder sb = new StringBuilder();
            if (map != null) {
                Iterator iterator = map.entrySet().iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    sb.append("&");
                }
            }
            sb.append(keyName).append("=").append(keyValue);
            String signStr = sb.toString();

            String sign;
            //sha-256算法
            sign = sha256Hex(signStr).toLowerCase();
            try {
                paramJSONObject.putOpt(signKey, sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a dot to a non-empty parent, so members of "a" become "a.x". Scalar values are
     * stored through toString, including empty strings, and JSON null arrives as JSONObject.NULL
     * and is stored as the text null. Nested objects and arrays are only pushed onto the result's
     * stacks with their full path, for flattenJson to expand later. Null keys are skipped.
     */
    private static SignUtils.FlattenResult flattenObject(String parent, JSONObject json) {
        if (json == null) {
            return null;
        } else {
            if (parent == null) {
                parent = "";
            }

            if (parent.length() > 0 && !parent.endsWith(".")) {
                parent = parent + ".";
            }

            SignUtils.FlattenResult result = new SignUtils.FlattenResult();

            Iterator iterator = json.keys();

            do {
                String key;
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    key = (String) iterator.next();
                } while (key == null);

                Object value = json.opt(key);
                String fullKey = parent + key;
                if (value != null) {
                    if (value instanceof JSONObject) {
                        result.pushObject(fullKey, (JSONObject) value);
                    } else if (value instanceof JSONArray) {
                        result.pushArray(fullKey, (JSONArray) value);
                    } else {
                        try {
                            result.put(fullKey, value.toString());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            } while (true);
        }
    }

    /**
     * Drops one trailing dot from parent and names elements parent[i], so array "c" yields c[0],
     * c[1], and so on. Unlike flattenObject, this skips empty-string elements. Nested containers
     * are pushed onto the stacks for later expansion.
     */
    private static SignUtils.FlattenResult flattenArray(String parent, JSONArray array) {
        if (array == null) {
            return null;
        } else {
            if (parent == null) {
                parent = "";
            }

            if (parent.length() > 0 && parent.trim().endsWith(".")) {
                parent = parent.substring(0, parent.length() - 1);
            }

            SignUtils.FlattenResult result = new SignUtils.FlattenResult();
            int index = 0;

            for (int length = array.length(); index < length; ++index) {
                String fullKey = parent + "[" + index + "]";
                Object value = array.opt(index);
                if (value != null) {
                    if (value instanceof JSONObject) {
                        result.pushObject(fullKey, (JSONObject) value);
                    } else if (value instanceof JSONArray) {
                        result.pushArray(fullKey, (JSONArray) value);
                    } else if (!(value instanceof String) || ((String) value).length() != 0) {
                        try {
                            result.put(fullKey, value.toString());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Turns each byte into two upper-case hex digits, high nibble first. Masking with 0xFF turns
     * the signed byte -91 into 165, which gives A and then 5.
     */
    private static String toHex(byte[] src) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] res = new char[src.length * 2];
        for (int j = 0; j < src.length; j++) {
            int v = src[j] & 0xFF;
            res[(j << 1)] = hexArray[(v >>> 4)];
            res[((j << 1) + 1)] = hexArray[(v & 0xF)];
        }
        return new String(res);
    }


    /**
     * Holds the state of one flattening step. params keeps finished leaves in String order, while
     * the two stacks keep objects and arrays that have not been expanded yet.
     */
    static class FlattenResult {
        SortedMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        Stack<JsonObjectEntry> objectStack = new Stack<JsonObjectEntry>();

        Stack<JsonArrayEntry> arrayStack = new Stack<JsonArrayEntry>();

        public FlattenResult() {
        }

        /**
         * A null key or value is ignored rather than stored.
         */
        public SignUtils.FlattenResult put(String key, String value) {
            if (key != null && value != null) {
                this.params.put(key, value);
            }

            return this;
        }

        public Stack<JsonObjectEntry> getObjectStack() {
            return this.objectStack;
        }

        public SortedMap<String, String> getParams() {
            return this.params;
        }

        public SignUtils.FlattenResult pushObject(String name, JSONObject object) {
            if (object != null) {
                this.objectStack.push(new JsonObjectEntry(name, object));
            }

            return this;
        }

        public SignUtils.FlattenResult pushArray(String name, JSONArray array) {
            if (array != null) {
                this.arrayStack.push(new JsonArrayEntry(name, array));
            }

            return this;
        }

        public Stack<JsonArrayEntry> getArrayStack() {
            return this.arrayStack;
        }

        /**
         * Copies another's leaves into this result, overwriting equal keys, and moves its pending
         * entries across by popping and pushing, which reverses their order. Because params is
         * sorted, the order of expansion only matters when two paths produce the same key, and
         * then the later merge wins.
         */
        public SignUtils.FlattenResult merge(SignUtils.FlattenResult another) {
            if (another != null) {
                this.params.putAll(another.params);

                while (!another.objectStack.isEmpty()) {
                    SignUtils.FlattenResult.JsonObjectEntry e = (SignUtils.FlattenResult.JsonObjectEntry) another.objectStack.pop();
                    if (e != null) {
                        this.objectStack.push(e);
                    }
                }

                while (!another.arrayStack.isEmpty()) {
                    SignUtils.FlattenResult.JsonArrayEntry e = (SignUtils.FlattenResult.JsonArrayEntry) another.arrayStack.pop();
                    if (e != null) {
                        this.arrayStack.push(e);
                    }
                }
            }

            return this;
        }

        /**
         * A null name is stored as an empty string, so path concatenation never produces the text
         * null.
         */
        static class JsonArrayEntry {
            String name;

            JSONArray array;

            public JsonArrayEntry(String name, JSONArray array) {
                this.name = name == null ? "" : name;
                this.array = array;
            }

            public JSONArray getArray() {
                return this.array;
            }

            public String getName() {
                return this.name;
            }
        }

        /**
         * Same null-name rule as JsonArrayEntry, applied to pending objects.
         */
        static class JsonObjectEntry {
            String name;

            JSONObject object;

            public JsonObjectEntry(String name, JSONObject object) {
                this.name = name == null ? "" : name;
                this.object = object;
            }

            public JSONObject getObject() {
                return this.object;
            }

            public String getName() {
                return this.name;
            }
        }
    }
}
