package com.galbevel.gcm;

/*
 GCMRegistrationListener is the type APNPPush.registerGCM takes for its caller
 */
public interface GCMRegistrationListener {

}
