/*
 * Runs the app's server calls through MAsyncTask and turns each reply into either a listener
 * callback or a dialog. Every public method follows one pattern: build a task for the given
 * context, choose POST or not, and run it against a Urls endpoint with the caller's parameter
 * table. The task's success goes to processJSON and its failure goes to processError. processJSON
 * treats response code "00000" as success. Code "10024" with a context clears the stored login,
 * closes all tracked activities and opens Login, and any other code is shown to the user as a
 * message.
 */
package cn.quaritix.cartech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.utils.IAsyncTask;
import cn.quaritix.cartech.utils.MAsyncTask;

import java.util.Hashtable;

import org.json.JSONObject;

public class Biz
{
    /**
     * onSuccess receives the whole reply object, and only when its responseCode is "00000".
     * onError is called only when handling a reply throws. Server error codes and task failures
     * are shown as dialogs and never reach onError.
     */
    static public interface Listener
    {
        void onSuccess(JSONObject json);
        void onError(String strErr);
    }

    /**
     * Sends the login parameters as a POST to Urls.login.
     */
    public static void login(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).setPost(true).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.login, htPost);
    }

    /**
     * Calls setPost(false), unlike login, so the request is not sent as a POST.
     */
    public static void getWuliaoInfo(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).setPost(false).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.getWuliaoInfo, htPost);
    }

    /**
     * Sends a POST to Urls.sendauthcode with the caller's table.
     */
    public static void sendAuthCode(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).setPost(true).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.sendauthcode, htPost);
    }

    /**
     * Sends a POST to Urls.resetpwd with the caller's table.
     */
    public static void resetPwd(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).setPost(true).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.resetpwd, htPost);
    }

    /**
     * This is the only call that builds MAsyncTask with an extra false argument; it also calls
     * setPost(false).
     */
    public static void orderlist(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context, false).setPost(false).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.orderList, htPost);
    }

    /**
     * Sends a POST to Urls.updateWorkTime with the caller's table.
     */
    public static void updateWorkTime(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).setPost(true).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.updateWorkTime, htPost);
    }

    /**
     * Makes no setPost call, so the request method is whatever MAsyncTask uses by default. The
     * same holds for the three methods below.
     */
    public static void updateStatus(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.updateStatus, htPost);
    }

    public static void getReportTemplate(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.getReportTemplate, htPost);
    }

    public static void addUserCarReport(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.addUserCarReport, htPost);
    }

    public static void getTechnicianProfit(final Context context, final Listener listener, Hashtable<String, String> htPost)
    {
        new MAsyncTask(context).run(new IAsyncTask(){
            @Override
            public void onSuccess(JSONObject json)
            {
                processJSON(context, json, listener);
            }
            @Override
            public void onError(boolean bErr, String strErr, JSONObject json2)
            {
                processError(context, listener, strErr);
            }
        }, Urls.getTechnicianProfit, htPost);
    }

    /**
     * Shows the error text in a dialog only when a listener was given. The listener itself is
     * never called, and the task's flag and extra JSON are dropped by every caller.
     */
    protected static void processError(Context context, Listener listener, String strErr){
        if(listener!=null)new AlertDialog.Builder(context).setTitle(null).
                setMessage("遇见错误："+strErr).
                setPositiveButton(android.R.string.ok, null).
                create().
                show();
    }

    protected static void processJSON(Context context, JSONObject json, Listener listener)
    {
        boolean bOK = false;
        try
        {
            String strMsg = "";
            // A missing responseCode defaults to "", so it falls into the error branch rather than
            // counting as success.
            String responseCode = json.optString("responseCode", "");
            if ("00000".equals(responseCode))
                bOK = true;
            else
            {
                // If the reply has no responseMsg, the text falls back to one that includes the
                // code, for example code "20001" with no message gives a message ending in 20001.
                strMsg = json.optString("responseMsg", null);
                if (strMsg == null)
                    strMsg = "遇到了错误，代码为：" + responseCode;

                // session expired: drop login state and return to the login screen
                if ("10024".equals(responseCode) && context != null){
                    // Finishes every tracked activity first, then marks the token as expired (-1
                    // makes Config.tokenExpire true) and clears the user. It saves this before
                    // starting Login, so the new screen sees the logged-out state. The return
                    // skips both the listener and the dialog.
                    GApp.getInstance().closeall();
                    Config conf = Config.getInstance(context);
                    conf.setToken_expire(-1);
                    conf.setUser(null);
                    conf.saveConfig();
                    context.startActivity(new Intent(context, Login.class));
                    return;
                }
            }

            // With no listener nothing is shown, even for an error message from the server.
            if (listener == null)
                return;
            if (bOK)
                listener.onSuccess(json);
            else if(context instanceof GActivity){
                ((GActivity) context).showDlg(strMsg);
            }
            else
            {
                new AlertDialog.Builder(context).
                        setTitle(null).
                        setMessage(""+strMsg).
                        setPositiveButton(android.R.string.ok, null).
                        create().
                        show();
            }
        }
        catch (Exception ex)
        {
            // A null reply, for example, throws at optString and lands here. The user sees a
            // parse-error dialog, and the listener gets the exception message.
            Log.i("", ex.toString());

            new AlertDialog.Builder(context).
                    setTitle(null).
                    setMessage("解析JSON出错！").
                    setPositiveButton(android.R.string.ok, null).
                    create().
                    show();
            if(listener!=null)
                listener.onError(ex.getMessage());
        }
    }


}
