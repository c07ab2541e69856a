package com.torverex.qmlm.response;

import java.util.List;

public class SignListResult {

    String need_sign_in;
    String show_action;
    List<SignUser> result;
    String totalNum;
    String signInCount;
    String queqin;

    public String getWeiqiandao() {
        return weiqiandao;
    }

    public void setWeiqiandao(String weiqiandao) {
        this.weiqiandao = weiqiandao;
    }

    String weiqiandao;

    public String getChidao() {
        return chidao;
    }

    public void setChidao(String chidao) {
        this.chidao = chidao;
    }

    String chidao;

    public String getQingjia() {
        return qingjia;
    }

    public void setQingjia(String qingjia) {
        this.qingjia = qingjia;
    }

    String qingjia;

    public String getQueqin() {
        return queqin;
    }

    public void setQueqin(String queqin) {
        this.queqin = queqin;
    }



    public String getSignInCount() {
        return signInCount;
    }

    public void setSignInCount(String signInCount) {
        this.signInCount = signInCount;
    }

    public String getNeed_sign_in() {
        return need_sign_in;
    }

    public void setNeed_sign_in(String need_sign_in) {
        this.need_sign_in = need_sign_in;
    }

    public String getShow_action() {
        return show_action;
    }

    public void setShow_action(String show_action) {
        this.show_action = show_action;
    }

    public List<SignUser> getResult() {
        return result;
    }

    public void setResult(List<SignUser> result) {
        this.result = result;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }
}
