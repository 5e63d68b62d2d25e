package com.vallavan.lib.leto.mgc.bean;

/** One daily task of the game centre (MGCApiUtil.getGameTaskList). */
public class GameTaskResultBean {
}
