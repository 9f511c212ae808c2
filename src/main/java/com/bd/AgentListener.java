package com.bd;

import com.bd.entity.TeamLocaton;

import java.util.ArrayList;

// 库回调接口
public interface AgentListener {

    /** Channel通道连接成功
     */
    void onBDTConnectSuccess();

    /** Channel断开连接
     */
    void onBDTDisconnectSuccess();

    /**
     * gpscnt gps卫星颗数
     * rdsscnt 北斗颗数
     * qiangdu 平均信号强度
     * @param gpscnt
     * @param rdsscnt
     * @param qiangdu
     */
    void onZdSatState(int gpscnt,int rdsscnt,int qiangdu);


    /**
     * @param alarmtype 0x0000：无报警
     * 0x0001：求救报警
     * 0x0002：一键式摔倒检测报警
     * 0x0003：被盗报警
     * 0x0004：拔出电池报警
     * @param card
     */
    void onZdStateInfo(int alarmtype,String card,int pindu,int[] bosu,int power,int wordmode);


    /**
     * type==1非加密
     type==2加密
     * @param type
     * @param toimei
     */
    void onZdRecMsgLoc(int type,String toimei,double lng,double lat,double high);

    /**
     * type==1非加密
     type==2加密
     * @param type
     * @param toimei
     * @param msg
     */
    void onZdRecMsg(int type,String toimei,String msg);

    /**
     * 收到报平安
     */
    void onZdRecMsgSafe(String number,String text,double lng,double lat,double high);

    /**
     * 收到求救
     */
    void onZdRecMsgSos(String number,String text,double lng,double lat,double high);

    /**
     * ret==0成功，ret==1发送失败
     * @param ret
     */
    void onZdFk(int ret,int wait);

    /**
     * 求救回执
     * @param value
     */
    void onZdSosText(String toimei,String value);

    /**
     * 用户信息
     * @param value
     */
    void onZdUserInfo(String value);

    /**
     * 队员位置信息
     * @param teamLocatons
     */
    void onZdTeamLocation(ArrayList<TeamLocaton> teamLocatons);



    /**
     * type位置类型 1=GPS 2=BD 3=GL 4=AGPS 5=LBS 6=Wifi 7=离线工具 8=历史位置
     * date时间 距离1970年的时间秒
     * lng 经度
     * lat 纬度
     * high 海拔高度
     * speed 速度
     * angle 角度
     */
    void onZdLocationInfo(int type,long date,double lng,double lat,double high,double speed,double angle);

    /**
     * card 固件版本号
     * h_v 字板硬件版本
     * s_v字板软件版本
     */
    void onZdVersion(String card,String h_v,String s_v);

    /**
     * type 升级类型 1=硬件版本 2=软件版本 3APN 4pubkey
     * ret 1=成功 -1=失败 -2=没有升级包 0正在升级中
     * @param type
     * @param ret
     */
    void onZdUpdate(int type,int ret);

    /**
     *
     * @param mode 语音模式 0=后台模式  1=前台播报模式（播发接收的对讲消息）
     * @param value 音量(1-5)
     */
    void onZdSpeakerModeAndVolume(int mode,int value);

    /**
     *  * @param t1 远程传送设置(1-60)
     * @param cnt 移动判定次数(1-120)
     * @param t2 静止回传设置(1-60)
     * @param t3 预警时序设置(1-10)
     * @param t4 抽稀时序设置(1-10)
     * @param center 中心
     * @param blue 蓝牙名称
     */
    void onZdParamInfo(int t1, int cnt, int t2, int t3, int t4, String center, String blue, int mode,int value);

    /**
     * @param blue 蓝牙名称
     */
    void onZdBluetoothName(String blue);

    /**
     * @param center 中心号码
     */
    void onZdCenterNumber(String center);

    /**
     *  * @param t1 远程传送设置(1-60)
     * @param cnt 移动判定次数(1-120)
     * @param t2 静止回传设置(1-60)
     * @param t3 预警时序设置(1-10)
     * @param t4 抽稀时序设置(1-10)
     */
    void onZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4);

}
