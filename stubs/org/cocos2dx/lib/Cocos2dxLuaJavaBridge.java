// Stand-in for the Cocos2d-x Lua bridge: there is no Lua VM, so each call is logged and kept for a run to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what Lua would have received. {@link #calls()} holds one entry per
 * callLuaFunctionWithString, in order: {@code "cb=<luaFunctionId> <value>"}; {@link #released()}
 * holds the ids given to releaseLuaFunction. Both are live lists a run may read or clear.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Integer> sReleased = Collections.synchronizedList(new ArrayList<Integer>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        String call = "cb=" + luaFunctionId + " " + value;
        Log.i(TAG, call);
        sCalls.add(call);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release=" + luaFunctionId);
        sReleased.add(luaFunctionId);
        return 0;
    }

    public static List<String> calls() {
        return sCalls;
    }

    public static List<Integer> released() {
        return sReleased;
    }
}
