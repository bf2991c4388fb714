/*
 * Carries one vehicle query's inputs, session values and outcome between the http calls, as
 * strings that default to empty plus an int state.
 */
package com.landerex;

public class vehicle {
	public String Qid="";
	public String imageNoid="";
	public String cookie="";
	public String imageID="";
	public String info="";
	public String cols="";
	public String sf="";
	public String hpzl="";
	public String hphm="";
	public String engine="";
	public String yzm="";
	public String 号牌号码="";
	public int state=0;
}
