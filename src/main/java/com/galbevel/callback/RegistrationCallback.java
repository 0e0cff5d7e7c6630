package com.galbevel.callback;

/*
 RegistrationCallback is the type APNPPush keeps for a registration's caller
 */
public interface RegistrationCallback {

}
