// Stand-in for Branch's BranchError: why a session failed (it never fails here, so none is made).
package io.branch.referral;

public class BranchError {

    public String getMessage() {
        return null;
    }
}
