// Stand-in for AdColony's legacy AdColonyAdListener: told when an ad starts and when its attempt ends.
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
