package com.bd;

import com.bd.data.MapPoint;
import com.bd.data.ZdMessage;
import com.bd.entity.TeamLocaton;
import com.braleria.DateHelper;

import java.util.ArrayList;

public class TellListener {

    public static void BDTConnectSuccess(){
        BDApp.getInstance().mConnected = true;
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onBDTConnectSuccess();
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.bleConnected();
        }
    }
    public static void BDTDisconnectSuccess(){
        BDApp.getInstance().mConnected = false;
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onBDTDisconnectSuccess();
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.bleDisconnected();
        }
    }

    public static void recZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdTimegapInfo(t1, cnt, t2 ,t3, t4);
        }
    }

    public static void recZdCenterNumber(String center){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdCenterNumber( center);
        }
    }

    public static void recZdBluetoothName(String blue){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdBluetoothName(blue);
        }
    }

    public static void recZdSpeakerModeAndVolume(int speaker, int volume){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdSpeakerModeAndVolume( speaker, volume);
        }
    }

    public static void recZdParamInfo(int t1, int cnt, int t2, int t3, int t4, String center, String blue, int speaker, int volume){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdParamInfo( t1, cnt, t2, t3, t4, center, blue, speaker, volume);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showTimegapInfo(t1, cnt, t2, t3, t4, center, blue, speaker, volume);
        }
    }
    public static void recZdVersion(String version,String h_v,String s_v){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdVersion(version, h_v,s_v);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showVersion(version, h_v, s_v);
        }
    }

    public static void recZdUpdate(int type,int ret){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdUpdate(type, ret);
        }
    }

    public static void recZdLocationInfo(int type,long date,double lng,double lat,double high,double speed,double angle){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdLocationInfo( type, date, lng, lat, high, speed, angle);
        }
        for(ZdEventListener listener : BDApp.listeners){
            // date为距1970年的秒数
            listener.showLocationInfo(new MapPoint(null, DateHelper.getDateCurrent(), null, null, type, lng, lat, date * 1000, high, speed, angle, 0));
        }
    }

    public static void recZdTeamLocation(ArrayList<TeamLocaton> teamLocatons){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdTeamLocation( teamLocatons);
        }
    }

    public static void recZdUserInfo(String value){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdUserInfo( value);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showUserInfo(value);
        }
    }

    public static void recZdSosText(String toimei,String value){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdSosText( toimei, value);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showSosText(toimei, value);
        }
    }

    public static void recZdFk(int ret,int wait){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdFk( ret, wait);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showFkStatus(ret, wait);
        }
    }

    public static void recZdRecMsg(int type,String toimei,String msg){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdRecMsg( type, toimei, msg);
        }
        for(ZdEventListener listener : BDApp.listeners){
            ZdMessage message = new ZdMessage();
            message.number = toimei;
            message.body = msg;
            message.receiveTime = DateHelper.getDateCurrent();
            listener.showRecMsg(message);
        }
    }

    public static void recZdRecMsgLoc(int type,String toimei,double lng,double lat,double high){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdRecMsgLoc( type, toimei, lng, lat, high);
        }
        for(ZdEventListener listener : BDApp.listeners){
            ZdMessage message = new ZdMessage();
            message.number = toimei;
            message.body = BDApp.getInstance().getStringFromLoc(lng, lat, high);
            message.longitude = lng;
            message.latitude = lat;
            message.receiveTime = DateHelper.getDateCurrent();
            listener.showRecMsgLoc(message);
        }
    }

    public static void recZdStateInfo(int alarmtype,String card,int pindu,int [] bosu,int power,int wordmode){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdStateInfo( alarmtype, card, pindu, bosu, power, wordmode);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showStateInfo(alarmtype, card, pindu, bosu, power, wordmode);
        }
    }

    public static void recZdSatState(int gpscnt,int rdsscnt,int qiangdu){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdSatState( gpscnt, rdsscnt, qiangdu);
        }
        for(ZdEventListener listener : BDApp.listeners){
            listener.showSatState(gpscnt, rdsscnt, qiangdu);
        }
    }

}
