// Stands in for SafeWebViewBridge's JsCallJava: exposes a class's public static methods to page JavaScript through prompt().
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each public static method whose first parameter is a WebView becomes window[name].method(...) in the page.
 * A call arrives as prompt(JSON {method, types, args}); the answer is JSON {code, result}.
 * Type letters: S string, N number, B boolean, O object (JSONObject).
 */
public class JsCallJava {
    private final Map<String, Method> methods = new HashMap<>();
    private final String preloadJs;

    public JsCallJava(String injectedName, Class injectedCls) {
        Set<String> names = new LinkedHashSet<>();
        for (Method m : injectedCls.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers()) || !Modifier.isPublic(m.getModifiers())
                    || p.length == 0 || p[0] != WebView.class) {
                continue;
            }
            StringBuilder sig = new StringBuilder(m.getName()).append('_');
            boolean ok = true;
            for (int i = 1; i < p.length; i++) {
                char c = typeLetter(p[i]);
                if (c == 0) {
                    ok = false;
                    break;
                }
                sig.append(c);
            }
            if (ok) {
                methods.put(sig.toString(), m);
                names.add(m.getName());
            }
        }
        StringBuilder list = new StringBuilder("[");
        for (String n : names) {
            if (list.length() > 1) {
                list.append(',');
            }
            list.append('"').append(n).append('"');
        }
        list.append(']');
        preloadJs = "javascript:(function(){var n=" + JSONObject.quote(injectedName) + ";"
                + "if(window[n]&&window[n].__bridge)return;var o={__bridge:true};"
                + list + ".forEach(function(m){o[m]=function(){var t=[],a=[];"
                + "for(var i=0;i<arguments.length;i++){var v=arguments[i],k=typeof v;"
                + "if(k==='number'){t.push('N');a.push(v);}else if(k==='boolean'){t.push('B');a.push(v);}"
                + "else if(k==='object'&&v!==null){t.push('O');a.push(JSON.stringify(v));}"
                + "else{t.push('S');a.push(v==null?null:String(v));}}"
                + "var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:a}))||'{}');"
                + "if(r.code!==200)throw new Error(r.result);return r.result;};});"
                + "window[n]=o;})()";
    }

    /**
     * Only String, number, boolean and JSONObject parameters are accepted here, and a method with
     * any other parameter type is left out of the bridge. The library also takes JsCallback
     * parameters, so that page JavaScript can pass a function and Java can call it back later.
     */
    private static char typeLetter(Class<?> c) {
        if (c == String.class) {
            return 'S';
        }
        if (c == int.class || c == long.class || c == double.class || c == float.class
                || c == Integer.class || c == Long.class || c == Double.class || c == Float.class) {
            return 'N';
        }
        if (c == boolean.class || c == Boolean.class) {
            return 'B';
        }
        if (c == JSONObject.class) {
            return 'O';
        }
        return 0;
    }

    public String getPreloadInterfaceJS() {
        return preloadJs;
    }

    /** Runs one call sent from the page and returns the JSON answer. */
    public String call(WebView webView, String json) {
        try {
            JSONObject req = new JSONObject(json);
            String name = req.getString("method");
            JSONArray types = req.optJSONArray("types");
            JSONArray args = req.optJSONArray("args");
            StringBuilder sig = new StringBuilder(name).append('_');
            int n = types == null ? 0 : types.length();
            for (int i = 0; i < n; i++) {
                sig.append(types.getString(i));
            }
            Method m = methods.get(sig.toString());
            if (m == null) {
                return answer(500, "method " + sig + " not found");
            }
            Class<?>[] p = m.getParameterTypes();
            Object[] values = new Object[p.length];
            values[0] = webView;
            for (int i = 1; i < p.length; i++) {
                values[i] = convert(p[i], args.isNull(i - 1) ? null : args.get(i - 1));
            }
            Object result = m.invoke(null, values);
            return answer(200, result);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return answer(500, "call failed: " + cause);
        }
    }

    private static Object convert(Class<?> type, Object v) throws Exception {
        if (v == null) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : (Object) 0) : null;
        }
        if (type == String.class) {
            return String.valueOf(v);
        }
        if (type == JSONObject.class) {
            return new JSONObject(String.valueOf(v));
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(String.valueOf(v));
        }
        Number num = v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
        if (type == int.class || type == Integer.class) {
            return num.intValue();
        }
        if (type == long.class || type == Long.class) {
            return num.longValue();
        }
        if (type == float.class || type == Float.class) {
            return num.floatValue();
        }
        return num.doubleValue();
    }

    private static String answer(int code, Object result) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("result", result == null ? JSONObject.NULL : result);
            return o.toString();
        } catch (Exception e) {
            return "{\"code\":500,\"result\":\"\"}";
        }
    }
}
