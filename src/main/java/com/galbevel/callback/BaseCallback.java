package com.galbevel.callback;

/*
 Base Interface class is for common interface

 */
public interface BaseCallback {

}
