// Stand-in for AdColony's legacy AdColonyAd: the outcome of an ad attempt, here always "no fill".
package com.jirbo.adcolony;

public abstract class AdColonyAd {

    public boolean shown() {
        return false;
    }

    public boolean notShown() {
        return true;
    }

    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return true;
    }
}
