package com.bd;

import com.bd.entity.TeamLocaton;

import java.util.ArrayList;

public class TellListener {

    public static void BDTConnectSuccess(){
        BDApp.getInstance().mConnected = true;
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onBDTConnectSuccess();
        }
    }
    public static void BDTDisconnectSuccess(){
        BDApp.getInstance().mConnected = false;
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onBDTDisconnectSuccess();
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
    }
    public static void recZdVersion(String version,String h_v,String s_v){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdVersion(version, h_v,s_v);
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
    }

    public static void recZdSosText(String toimei,String value){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdSosText( toimei, value);
        }
    }

    public static void recZdFk(int ret,int wait){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdFk( ret, wait);
        }
    }

    public static void recZdRecMsg(int type,String toimei,String msg){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdRecMsg( type, toimei, msg);
        }
    }

    public static void recZdRecMsgLoc(int type,String toimei,double lng,double lat,double high){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdRecMsgLoc( type, toimei, lng, lat, high);
        }
    }

    public static void recZdStateInfo(int alarmtype,String card,int pindu,int [] bosu,int power,int wordmode){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdStateInfo( alarmtype, card, pindu, bosu, power, wordmode);
        }
    }

    public static void recZdSatState(int gpscnt,int rdsscnt,int qiangdu){
        for(AgentListener agentListener : BDApp.agentListeners){
            agentListener.onZdSatState( gpscnt, rdsscnt, qiangdu);
        }
    }

}
