/*
 * Reads and writes the logged-in user's id, nickname, category and push-message switch through
 * SharedPreferencesUtil, each under its own fixed key. The String getters fall back to an empty
 * string and the switch falls back to true when nothing has been saved.
 */
package com.evvotec.rili.util;

import android.content.Context;

public class UserUtil {
    //保存平台用户id
    public static void saveObjectId(Context context,String objectId){
        SharedPreferencesUtil.saveData(context,"objectId",objectId);
    }

    //取出平台用户id
    public static String getObjectId(Context context){
        // The empty default is what PushIntentService checks before binding the push alias.
        return (String) SharedPreferencesUtil.getData(context,"objectId","");
    }

    //保存用户昵称
    public static void saveNickname(Context context,String nickname){
        SharedPreferencesUtil.saveData(context,"nickname",nickname);
    }

    //取出用户昵称
    public static String getNickname(Context context){
        return (String) SharedPreferencesUtil.getData(context,"nickname","");
    }

    //取出用户类别
    public static String getCategory(Context context){
        return (String) SharedPreferencesUtil.getData(context,"category","");
    }

    //保存用户类别
    public static void saveCategory(Context context,String category){
        SharedPreferencesUtil.saveData(context,"category",category);
    }

    /**
     * 推送消息开关
     * true:开  false:关
     * */

    //取出推送消息开关
    public static boolean getPushMsgSwitchStatus(Context context){
        Boolean isOpen = (Boolean) SharedPreferencesUtil.getData(context,"push_switch_status",true);
        // A null result is also treated as open, matching the true default.
        return isOpen!=null?isOpen:true;
    }

    //保存推送消息开关
    public static void putPushMsgSwitchStatus(Context context,Boolean switchStatus){
        SharedPreferencesUtil.saveData(context,"push_switch_status",switchStatus);
    }
}
