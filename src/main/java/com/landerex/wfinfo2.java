package com.landerex;

// a driver's violation: the same record layout as wfinfo, with the licence number in hphm
public class wfinfo2 extends wfinfo {
}
