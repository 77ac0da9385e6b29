/*
 * Connects Lua to the SMSSDK verification-code service and sends each result back to one of two
 * Lua callbacks. Call init first: it starts MobSDK, keeps the activity and registers one shared
 * event handler. getCode and verifyCode save the Lua success and failure handles in static fields,
 * then start the request. The handler picks a handle from the event and result and queues the Lua
 * call on the GL thread.
 */
package org.cocos2dx.lua;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VerifyHelper
{
    static Cocos2dxActivity mContext = null;
    /**
     * Lua function handles for the pending request; each getCode or verifyCode call overwrites
     * them, so only the latest request's callbacks are kept.
     */
    static int luaFuncOk = 0;
    static int luaFuncFail = 0;
    static int luaFunc = 0;
    static EventHandler eventHandler = null;

    public static void init(Cocos2dxActivity context)
    {
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        mContext = context;

        eventHandler = new EventHandler()
        {
            @Override
            public void afterEvent(int event, int result, Object data)
            {
                // Starts as failure; only a completed submit or get event switches to success, so
                // any other completed event still calls the failure callback.
                luaFunc = luaFuncFail;

                if (result == SMSSDK.RESULT_COMPLETE)
                {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
                    {//校验验证码成功
                        luaFunc = luaFuncOk;
                    }
                    else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
                    {//发送验证码成功了
                        luaFunc = luaFuncOk;
                    }
                }
                else
                {
                    ((Throwable) data).printStackTrace();
                }

                // 调用到lua
                final int func = luaFunc;
                // The handle that is not called; the check in run stops one handle from being
                // released twice when success and failure share it.
                final int other = func == luaFuncOk ? luaFuncFail : luaFuncOk;
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Runs on the GL thread through queueEvent; both Lua handles of the request are
                    // released right after this single call.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, "MobSDK cb");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(func);
                    if (other != func) Cocos2dxLuaJavaBridge.releaseLuaFunction(other);
                }});
            }//end afterEvent
        };

        SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
    }

    public static void getCode(String phoneNum,int luaFunctionOk , int luaFunctionFail)
    {
        VerifyHelper.luaFuncOk = luaFunctionOk;
        VerifyHelper.luaFuncFail = luaFunctionFail;
        // The fixed "86" is passed as the SDK's country-code argument, and trim removes whitespace
        // around the number.
        SMSSDK.getVerificationCode("86", phoneNum.trim());

    }

    public static void verifyCode(String phoneNum, String code,int luaFunctionOk , int luaFunctionFail)
    {
        VerifyHelper.luaFuncOk = luaFunctionOk;
        VerifyHelper.luaFuncFail = luaFunctionFail;
        SMSSDK.submitVerificationCode("86",phoneNum.trim() , code);
    }

    public static void onDestory()
    {
        // Stops the shared handler from getting further SDK events; init registers it again.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

}
