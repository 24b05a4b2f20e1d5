/*
 * Lets page script open a door over BLE or run a scan, and sends the results back as script calls.
 * init sets up the SGCBleManager. call dispatches on the function name and gives the manager a new
 * SgcBleScanCallback, whose events become calls of a named script function with an escaped,
 * single-quoted message. set and get expose only the name of the function that receives the final
 * open result, and call always returns null.
 */
package com.zenvinex.uartBleComponent;

import android.content.Context;
import android.view.View;

import com.zenvinex.uartBleComponent.sgc.SgcBleScanCallback;
import com.zenvinex.uartBleComponent.stub.Component;
import com.zenvinex.uartBleComponent.utils.LogHelper;

public class uartBleComponent extends Component {

    private Context context;
    SGCBleManager sgcBleManager;
    /**
     * Script function that receives "OK,<address>" after a successful open; this is the only field
     * that set and get can change.
     */
    private String openResult = "InitOpenResult";
    /**
     * Script function for open progress and errors, each sent as "code:<n> msg:<text>".
     */
    private String openInfo = "OPEN_INFO";
    private String scanResult = "ScanResult";
    private String openTheDoor = "InitConnectOpen";
    private String scan = "Scan";
    private String bestBle="";


    @Override
    public void init() {
        super.init();
        context = helper_getAndroidContext();

        // Until this runs, sgcBleManager is null, and both actions report code 002 asking for
        // initialisation first.
        sgcBleManager = SGCBleManager.getInstance().
                init(context).
                enableLog(true);
        sgcBleManager.setOpenType(1);
    }

    @Override
    public void release() {
        if (sgcBleManager != null) {
            sgcBleManager.release();
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void set(String name, String value) {
        // Other names are ignored; a null or empty value turns off open results, because
        // callJsScript skips an empty function name.
        if ("openResult".equals(name)) {
            this.openResult = value;
        }
    }

    @Override
    public String get(String name) {
        String value = null;
        if ("openResult".equals(name)) {
            value = this.openResult;
        }
        return value;
    }

    //接收 JS 调用的接口
    @Override
    public String call(String funName, String param1, String param2, String param3, String param4, String param5, String param6, String param7) {
        // Only the open and scan names do anything; other names are ignored, and a null funName
        // throws NullPointerException.
        if (funName.equals(openTheDoor))
        {
            if (param1 != null)
            {
                doOpenByAllAuthority(param1);
                // START here and END in onOpenSuccess log timestamps that measure how long an open
                // takes.
                LogHelper.e("SGC_MANAGER","START "+System.currentTimeMillis());
            }
            else
            {
                callJsScript(this.openResult, "authority(param1) can not be null");
            }
        } else if (funName.equals(scan)){
            doScan();
        }

        return null;
    }


    /**
     * 三权限开锁
     * @param authority 开锁码;
     */
    private void doOpenByAllAuthority(String authority) {
        if (sgcBleManager != null){
            sgcBleManager.doOpenByAllAuthority(new SgcBleScanCallback() {
                @Override
                public void onBleInfo(int code, String msg) {
                    callJsScript(openInfo,"code:"+code+" "+"msg:"+msg);
                }

                @Override
                public void onScanStart() {
                    callJsScript(openInfo,"code:"+"001"+" "+"msg:"+"开始扫描");
                }

                @Override
                public void onScanFinish(int code, String msg) {
                    callJsScript(openInfo,"code:"+code+" "+"msg:"+msg);
                }

                @Override
                public void onScanFailed(int code, String msg) {
                    callJsScript(openInfo,"code:"+code+" "+"msg:"+msg);
                }

                @Override
                public void onOpenSuccess(String addr) {
                    // Example: the address "AA:BB:CC:DD:EE:FF" is sent as "OK,AABBCCDDEEFF".
                    callJsScript(openResult,"OK,"+addr.replace(":","").trim());
                    LogHelper.e("SGC_MANAGER","END "+System.currentTimeMillis());
                }

                @Override
                public void onDisConnected(String msg) {
                    // Sends the fixed code 667 and ignores the message it is given.
                    callJsScript(openInfo,"code:"+"667"+" "+"msg:"+"断开连接");
                }

                @Override
                public void onOpenFailed(int code, String msg) {
                    callJsScript(openInfo,"code:"+code+" "+"msg:"+msg);
                }
            },authority);
        }else {
            callJsScript(openInfo, "code:" + "002" + " " + "msg:" + "请先初始化");
        }
    }


    private void doScan(){
        if (sgcBleManager != null){
            sgcBleManager.doScan(new SgcBleScanCallback() {
                // During a scan only finish and failure are reported; the other events are
                // ignored.
                @Override
                public void onBleInfo(int code, String msg) {

                }

                @Override
                public void onScanStart() {

                }

                @Override
                public void onScanFinish(int code, String msg) {
                    // Addresses are sent without colons, as open results are; other messages pass
                    // through unchanged.
                    if (msg.contains(":")){
                        bestBle = msg.replace(":", "").trim();
                    }else{
                        bestBle = msg;
                    }
                    callJsScript(scanResult, bestBle);
                }

                @Override
                public void onScanFailed(int code, String msg) {
                    callJsScript(scanResult,"code:"+code+" "+"msg:"+msg);
                }

                @Override
                public void onOpenSuccess(String addr) {

                }

                @Override
                public void onDisConnected(String msg) {

                }

                @Override
                public void onOpenFailed(int code, String msg) {

                }
            });
        }else {
            callJsScript(scanResult,"code:"+"002"+" "+"msg:"+"请先初始化");
        }

    }

    /**
     * JS 中回调方法名
     * @param des 回调方法名
     * @param msg 回调参数
     */
    private void callJsScript(String des,String msg)
    {
        // Example: des "ScanResult" and msg "it's" give ScanResult( 'it\'s' ); a null msg is
        // formatted as 'null', and a null or empty des sends nothing.
        if (des != null && des.length()>0)
        {
            // 转义，防止参数破坏 JS 字符串字面量
            if (msg != null)
            {
                // Backslashes are escaped first, so the backslashes added later for quotes and
                // line breaks are not doubled.
                msg = msg.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            String script = String.format("%s( '%s' )",des,msg);
            helper_callJsScript(script);
        }
    }

}
